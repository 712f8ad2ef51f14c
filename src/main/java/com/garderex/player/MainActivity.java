/*
 * Hosts a full-screen WebView: the constructor assembles startUrl, and onCreate builds a
 * FrameLayout with a black WebView under a banner image, configures JavaScript, storage, autoplay
 * and cookies, exposes a JavaScript bridge named AndroidApp, and then loads startUrl. The banner
 * view is passed to MainWebViewClient, and FullscreenChromeClient, BackPressCallback,
 * ContextHolder and the MainTask variants all receive this activity. Immersive mode is applied
 * again on create, resume, focus gain and configuration change by posting MainTask(this, 0) to the
 * decor view. The integer passed to MainTask selects which of its tasks runs: 0 from
 * applyImmersiveMode, 1 after a configuration change, and 2 on a background thread at startup.
 */
package com.garderex.player;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import app.pelbefen.BackPressCallback;
import app.pelbefen.ContextHolder;
import app.pelbefen.FullscreenChromeClient;
import app.pelbefen.MainTask;
import app.MainWebViewClient;

import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class MainActivity extends AppCompatActivity {
    /**
     * Set only in onCreate; every read goes through a null check that throws Kotlin's
     * uninitialized-property exception, so a callback reaching it before onCreate fails
     * immediately instead of with a NullPointerException.
     */
    public WebView webView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public long lastPressTime = 0;
    public static int defaultFlags;
    public String currentUrl = "";

    /**
     * Assigned once in the constructor, so it is ready before onCreate calls loadUrl.
     */
    public final String startUrl;

    public final long timeoutMillis = 2000L;

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        super.onConfigurationChanged(configuration);
        applyImmersiveMode();
        WebView webView = this.webView;
        if (webView != null) {
            // Posting to the WebView defers task 1 until after the view has processed the new
            // configuration.
            webView.post(new MainTask(this, 1));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is FEATURE_NO_TITLE; it has to be requested before setContentView, which comes later
        // in this method.
        getDelegate().requestWindowFeature(1);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // 128 is FLAG_KEEP_SCREEN_ON.
        getWindow().addFlags(128);
        WebView webView = new WebView(this);
        // -1 is MATCH_PARENT; -16777216 is opaque black (0xFF000000), so nothing white flashes
        // before the first page paints.
        webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        webView.setBackgroundColor(-16777216);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        this.webView = webView;
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(-16777216);
        imageView.setImageResource(R.drawable.app_banner);
        imageView.setVisibility(View.VISIBLE);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        WebView webView2 = this.webView;
        if (webView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        frameLayout.addView(webView2);
        // Added after the WebView, so the banner is drawn above it and covers the page while it
        // stays visible.
        frameLayout.addView(imageView);
        setContentView(frameLayout);
        WebView webView3 = this.webView;
        if (webView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // 2 is LAYER_TYPE_HARDWARE, which renders the WebView into a GPU layer.
        webView3.setLayerType(2, null);
        WebView webView4 = this.webView;
        if (webView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        WebSettings settings = webView4.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "getSettings(...)");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Lets page media start without a tap, which remote-driven devices cannot easily give.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setOffscreenPreRaster(true);
        settings.setSafeBrowsingEnabled(false);
        // -1 is LOAD_DEFAULT, so the normal HTTP cache rules apply.
        settings.setCacheMode(-1);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        WebView webView5 = this.webView;
        if (webView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // Cookies go into the process-wide CookieManager, the same store ExoPlayerActivity reads
        // to build its Cookie header, so a web session carries over to the video player.
        cookieManager.setAcceptThirdPartyCookies(webView5, true);
        WebView webView6 = this.webView;
        if (webView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // Page scripts reach ContextHolder as window.AndroidApp; only its methods marked
        // @JavascriptInterface can be called from them.
        webView6.addJavascriptInterface(new ContextHolder(this, this), "AndroidApp");
        WebView webView7 = this.webView;
        if (webView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView7.setWebViewClient(new MainWebViewClient(imageView, this));
        WebView webView8 = this.webView;
        if (webView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView8.setWebChromeClient(new FullscreenChromeClient(this));
        applyImmersiveMode();
        // Task 2 runs on its own thread at the same time as the page load, so any view work it
        // does has to be posted back to the main thread.
        new Thread(new MainTask(this, 2)).start();
        // Registered with this activity as lifecycle owner, so the callback is removed on destroy;
        // while it is enabled it receives back presses in place of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));
        WebView webView9 = this.webView;
        if (webView9 != null) {
            webView9.loadUrl(this.startUrl);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }

    @Override
    public final void onDestroy() {
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // The WebView is stopped and destroyed before super.onDestroy, while the activity is still
        // valid.
        webView.stopLoading();
        WebView webView2 = this.webView;
        if (webView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView2.destroy();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == 4) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyImmersiveMode();
        }
    }

    public final void applyImmersiveMode() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 30) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
        // Posting to the decor view runs task 0 after the window is attached, when the system bars
        // can be hidden.
        getWindow().getDecorView().post(new MainTask(this, 0));
    }

    public MainActivity() {
        // Start URL is assembled from encoded parts
        byte[] firstBytes = Base64.decode("aHR0cDovLw==", 0);
        Intrinsics.checkNotNullExpressionValue(firstBytes, "decode(...)");
        Charset charset = Charsets.UTF_8;
        String firstPart = new String(firstBytes, charset);
        byte[] secondBytes = Base64.decode("cGxheWVy", 0);
        Intrinsics.checkNotNullExpressionValue(secondBytes, "decode(...)");
        String secondPart = new String(secondBytes, charset);
        byte[] thirdBytes = Base64.decode("bXVsdGlhcHA=", 0);
        Intrinsics.checkNotNullExpressionValue(thirdBytes, "decode(...)");
        String thirdPart = new String(thirdBytes, charset);
        byte[] fourthBytes = Base64.decode("Y2M=", 0);
        Intrinsics.checkNotNullExpressionValue(fourthBytes, "decode(...)");
        // The pieces are joined in order as first + second + "." + third + "." + fourth.
        this.startUrl = firstPart + secondPart + "." + thirdPart + "." + new String(fourthBytes, charset);
    }
}
