package app;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.pelbefen.MainTask;

import com.garderex.player.MainActivity;

public final class MainWebViewClient extends WebViewClient {
    public final ImageView banner;
    public final MainActivity activity;

    public MainWebViewClient(ImageView banner, MainActivity mainActivity) {
        this.banner = banner;
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        this.banner.setVisibility(View.GONE);
        this.activity.currentUrl = url;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        if (request.isForMainFrame()) {
            this.activity.runOnUiThread(new MainTask(this.activity, 3));
        }
    }
}
