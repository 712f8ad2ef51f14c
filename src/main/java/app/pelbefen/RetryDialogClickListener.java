/*
 * Handles the retry button of the offline dialog that MainTask builds. It dismisses the dialog,
 * then reloads startUrl in the activity's WebView. The which argument is ignored, so any button
 * wired to this listener does the same.
 */
package app.pelbefen;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.garderex.player.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RetryDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RetryDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int defaultFlags = MainActivity.defaultFlags;
        final MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // Dismissing first closes the dialog before loadUrl is called.
        dialogInterface.dismiss();
        WebView webView = mainActivity.webView;
        if (webView == null) {
            // An unset lateinit webView throws here, after the dialog is already gone, so no
            // reload happens.
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView = null;
        }
        webView.loadUrl(mainActivity.startUrl);
    }
}
