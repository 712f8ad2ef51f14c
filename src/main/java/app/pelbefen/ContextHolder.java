package app.pelbefen;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.garderex.player.EmulatorActivity;
import com.garderex.player.ExoPlayerActivity;
import com.garderex.player.MainActivity;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * The object the portal page reaches as "AndroidApp".
 */
public final class ContextHolder {
    public final MainActivity activity;
    public final Context context;

    public ContextHolder(MainActivity mainActivity, Context context) {
        Intrinsics.checkNotNullParameter(mainActivity, "activity");
        Intrinsics.checkNotNullParameter(context, "context");
        this.activity = mainActivity;
        this.context = context;
    }

    @JavascriptInterface
    public final void downloadGame(String url, String core) throws NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(url, "url");
        byte[] bytes = url.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
        String hash = ArraysKt.joinToString(digest, "", "", "", -1, "...", HexByteFormatter.HEX);

        // The name PelbeFenTask saves a download under when the url's last segment has a dot
        Ref.ObjectRef exactFilename = new Ref.ObjectRef();
        exactFilename.element = "";
        try {
            String lastSegment = StringsKt.substringAfterLast(url, "/", url);
            exactFilename.element = URLDecoder.decode(StringsKt.substringBefore(lastSegment, "?", lastSegment), "UTF-8");
        } catch (Exception ignored) {
        }

        File[] cachedFiles = this.context.getCacheDir().listFiles(new StateFileFilter(hash, exactFilename));
        if (cachedFiles != null && cachedFiles.length > 0) {
            // A file named after the hash wins over one with the exact name
            File cachedRom = cachedFiles[0];
            for (File file : cachedFiles) {
                if (StringsKt.startsWith(file.getName(), hash, false)) {
                    cachedRom = file;
                    break;
                }
            }
            // Played now: the cleanup at start keeps it for another 60 days
            cachedRom.setLastModified(System.currentTimeMillis());
            openEmulator(cachedRom.getAbsolutePath(), core);
            return;
        }

        String userAgent = WebSettings.getDefaultUserAgent(this.context);
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new DownloadDialogStarter(this, mainActivity, url, userAgent, mainActivity.currentUrl, hash, core));
    }

    @JavascriptInterface
    public final void playVideo(String url, String title, String poster) {
        Intent intent = new Intent(this.context, ExoPlayerActivity.class);
        intent.putExtra("VIDEO_URL", url);
        intent.putExtra("VIDEO_TITLE", title);
        intent.putExtra("VIDEO_POSTER", poster);
        this.activity.startActivity(intent);
    }

    public final void openEmulator(String romPath, String core) {
        Intrinsics.checkNotNullParameter(romPath, "romPath");
        Intent intent = new Intent(this.context, EmulatorActivity.class);
        intent.putExtra("ROM_PATH", romPath);
        intent.putExtra("CORE", core);
        this.activity.startActivity(intent);
    }
}
