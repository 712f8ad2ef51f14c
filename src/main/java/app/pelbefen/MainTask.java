/*
 * Carries out one of four jobs on MainActivity, chosen by kind. Kind 0 hides the system bars. Kind
 * 1 invalidates the WebView so it redraws. Kind 2 deletes cache files not modified for more than
 * 60 days. Any other value shows a non-cancelable offline dialog whose only button, through
 * RetryDialogClickListener, reloads the start URL.
 */
package app.pelbefen;

import android.app.AlertDialog;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.garderex.player.MainActivity;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class MainTask implements Runnable {
    /**
     * Picks the branch taken in run. It is fixed at construction.
     */
    public final int kind;
    public final MainActivity activity;

    public MainTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0: {
                int defaultFlags = MainActivity.defaultFlags;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Window window = mainActivity.getWindow();
                WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
                insetsController.hide(WindowInsetsCompat.Type.systemBars());
                insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                break;
            }
            case 1: {
                int defaultFlags = MainActivity.defaultFlags;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                WebView webView = mainActivity.webView;
                // An unset lateinit webView throws here instead of causing a null dereference.
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    webView = null;
                }
                webView.invalidate();
                break;
            }
            case 2: {
                int defaultFlags = MainActivity.defaultFlags;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                try {
                    File cacheDir = mainActivity.getCacheDir();
                    // A null or missing cache directory skips cleanup. listFiles also returns null
                    // for a non-directory or on an I/O error, which is handled the same way.
                    if (cacheDir != null && cacheDir.exists()) {
                        File[] files = cacheDir.listFiles();
                        if (files != null) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // 60 days in milliseconds
                            long maxAge = 5184000000L;
                            for (File file : files) {
                                // Only top-level plain files are checked; subdirectories and their
                                // contents are left alone. A file last modified 61 days ago has an
                                // age of 5,270,400,000 ms, which exceeds maxAge, so it is deleted.
                                // The comparison is strict, so a file exactly 60 days old stays.
                                if (file.isFile() && currentTimeMillis - file.lastModified() > maxAge) {
                                    Log.i("CACHE_CLEANUP", "Deletando arquivo antigo de cache (não jogado há 60+ dias): " + file.getName());
                                    // The delete result is ignored. A file that cannot be deleted
                                    // just stays until the next cleanup.
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception stops the loop at that file. Later files wait for the next
                    // run, and the failure is only logged.
                    Log.e("CACHE_CLEANUP", "Erro ao limpar cache antigo", e);
                }
                break;
            }
            default: {
                int defaultFlags = MainActivity.defaultFlags;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle("Servidor Offline");
                builder.setMessage("Não foi possível conectar ao servidor.\n\nPor favor, verifique sua conexão com a internet ou contate o suporte.");
                // Non-cancelable, so the retry button is the only way to close the dialog.
                builder.setCancelable(false);
                builder.setPositiveButton("Tentar Novamente / Reiniciar", new RetryDialogClickListener(mainActivity));
                builder.create().show();
                break;
            }
        }
    }
}
