/*
 * Plays one video URL passed in the launching intent in a full-screen media3 ExoPlayer, with a
 * title and an optional circular-cropped poster. onCreate reads the VIDEO_URL, VIDEO_TITLE and
 * VIDEO_POSTER extras, finishes early when the URL is blank, and otherwise builds a player whose
 * HTTP requests carry the WebView cookie for that URL and a fixed user agent. The lifecycle
 * callbacks share the player field: onStart prepares and resumes, onPause clears play-when-ready,
 * onStop stops, and onDestroy releases it and clears the field. hideSystemUi runs at creation and
 * again whenever the window regains focus.
 */
package com.garderex.player;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;

import app.pelbefen.HideSystemBarsTask;
import app.pelbefen.PlayerBackClickListener;
import app.pelbefen.PlayerErrorListener;

import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.target.ImageViewTarget;
import coil.transform.CircleCropTransformation;

import java.util.Collections;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ExoPlayerActivity extends AppCompatActivity {
    public PlayerView playerView;
    /**
     * Null until onCreate finishes building the player and again after releasePlayer, which is why
     * every lifecycle callback null-checks it.
     */
    public ExoPlayer player;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exoplayer);
        hideSystemUi();
        // 128 is FLAG_KEEP_SCREEN_ON, so the display stays awake while this window is showing.
        getWindow().addFlags(128);

        this.playerView = (PlayerView) findViewById(R.id.player_view);
        View backButton = findViewById(R.id.btn_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        ImageView posterView = (ImageView) findViewById(R.id.iv_player_background);

        // Each view is null-checked, so a layout that lacks one of these ids still plays the
        // video.
        if (backButton != null) {
            backButton.setOnClickListener(new PlayerBackClickListener(this));
        }

        // Missing extras become defaults, so the later checks only have to test for blank strings;
        // the title falls back to "Sem Título".
        String videoUrl = getIntent().getStringExtra("VIDEO_URL");
        if (videoUrl == null) {
            videoUrl = "";
        }
        String videoTitle = getIntent().getStringExtra("VIDEO_TITLE");
        if (videoTitle == null) {
            videoTitle = "Sem Título";
        }
        String posterUrl = getIntent().getStringExtra("VIDEO_POSTER");
        if (posterUrl == null) {
            posterUrl = "";
        }
        if (titleView != null) {
            titleView.setText(videoTitle);
        }
        if (posterView != null) {
            if (!StringsKt.isBlank(posterUrl)) {
                // A new Coil ImageLoader is built on every onCreate; the request runs
                // asynchronously and draws the circle-cropped poster into posterView when it
                // arrives.
                ImageLoader imageLoader = new ImageLoader.Builder(this).build();
                ImageRequest.Builder request = new ImageRequest.Builder(this);
                request.data(posterUrl);
                request.target(new ImageViewTarget(posterView));
                request.transformations(new CircleCropTransformation());
                imageLoader.enqueue(request.build());
            } else {
                // 8 is View.GONE, so a blank poster URL removes the image from the layout instead
                // of leaving an empty space.
                posterView.setVisibility(8);
            }
        }
        // A blank URL shows a long toast and finishes before any player is built, so player stays
        // null and onStart, onPause and onStop do nothing.
        if (StringsKt.isBlank(videoUrl)) {
            Toast.makeText(this, "URL Inválida ou Vazia", 1).show();
            finish();
            return;
        }
        // CookieManager is the store the app's WebView writes to, so a stream behind a web login
        // reuses that session; a null cookie becomes "", which means every request still sends a
        // Cookie header, possibly empty.
        String cookie = CookieManager.getInstance().getCookie(videoUrl);
        String cookieHeader = cookie == null ? "" : cookie;
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent("Mozilla/5.0 (Linux; Android 11; TV Box) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.0.0 Safari/537.36");
        Map requestProperties = Collections.singletonMap("Cookie", cookieHeader);
        Intrinsics.checkNotNullExpressionValue(requestProperties, "singletonMap(...)");
        dataSourceFactory.setDefaultRequestProperties(requestProperties);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Lets the extractors seek in streams that carry no seek index by assuming a constant
        // bitrate.
        extractorsFactory.setConstantBitrateSeekingEnabled(true);
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this, extractorsFactory);
        mediaSourceFactory.setDataSourceFactory(dataSourceFactory);
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
        playerBuilder.setMediaSourceFactory(mediaSourceFactory);
        ExoPlayer exoPlayer = playerBuilder.build();
        PlayerView playerView = this.playerView;
        if (playerView != null) {
            playerView.setPlayer(exoPlayer);
        }
        exoPlayer.addListener(new PlayerErrorListener(this));
        if (!StringsKt.contains(videoUrl, "type=live", false) && !StringsKt.contains(videoUrl, "m3u8", false)) {
            StringsKt.endsWith(videoUrl, ".ts", false);
        }

        // Build the single media item for the URL
        Uri uri = Uri.parse(videoUrl);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        exoPlayer.setMediaItem(mediaItem);
        // The player is stored in the field only after it is prepared; when onStart then runs, its
        // prepare call does nothing because the player has already left the idle state.
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        this.player = exoPlayer;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            // After onStop, the player is idle but still holds its media item, so prepare reloads
            // the same URL and playback resumes.
            exoPlayer.prepare();
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            // stop frees loading and decoding resources while keeping the media item, which
            // onStart depends on.
            exoPlayer.stop();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            // Only pauses, so a partly hidden activity keeps its buffered media.
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Clearing the field after release makes repeated calls harmless, and the other callbacks skip
     * the released player.
     */
    public final void releasePlayer() {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.release();
            this.player = null;
        }
    }

    public final void hideSystemUi() {
        // On API 30 and later, the window is made edge-to-edge and HideSystemBarsTask is posted to
        // run once the decor view is attached; older versions use 5894, the immersive-sticky,
        // fullscreen, hide-navigation and stable-layout flags combined.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().getDecorView().post(new HideSystemBarsTask(this));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
