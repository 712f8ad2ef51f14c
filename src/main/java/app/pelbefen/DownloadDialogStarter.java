/*
 * Shows a non-cancelable progress dialog on the ContextHolder's context, then starts a background
 * thread running a PelbeFenTask. That task receives the dialog, its progress bar and status text,
 * plus the download URL, user agent, referer, hash and core. The dialog is built and shown before
 * the thread starts, so the task gets views that are already on screen. Nothing in this class
 * dismisses the dialog. The task receives the dialog object and the views it can update.
 */
package app.pelbefen;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garderex.player.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadDialogStarter implements Runnable {
    public final ContextHolder contextHolder;
    public final MainActivity activity;
    public final String downloadUrl;
    public final String userAgent;
    public final String refererUrl;
    public final String hash;
    public final String core;

    /**
     * Stores the values captured for one download. run null-checks only contextHolder, activity,
     * refererUrl and hash, so downloadUrl, userAgent and core reach the task exactly as given
     * here.
     */
    public DownloadDialogStarter(ContextHolder contextHolder, MainActivity mainActivity, String downloadUrl, String userAgent, String refererUrl, String hash, String core) {
        this.contextHolder = contextHolder;
        this.activity = mainActivity;
        this.downloadUrl = downloadUrl;
        this.userAgent = userAgent;
        this.refererUrl = refererUrl;
        this.hash = hash;
        this.core = core;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ContextHolder contextHolder = this.contextHolder;
        Intrinsics.checkNotNullParameter(contextHolder, "this$0");
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$1");
        String refererUrl = this.refererUrl;
        Intrinsics.checkNotNullParameter(refererUrl, "$refererUrl");
        String hash = this.hash;
        Intrinsics.checkNotNullParameter(hash, "$hash");
        Context context = contextHolder.context;
        LinearLayout linearLayout = new LinearLayout(context);
        // Orientation 1 is vertical, so the bar sits above the status text. Gravity 17 is center.
        linearLayout.setOrientation(1);
        linearLayout.setPadding(60, 60, 60, 60);
        linearLayout.setGravity(17);
        // The horizontal style gives a determinate bar. Its max of 100 means later progress values
        // are read as percentages, where 37 fills 37% of the bar.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        TextView textView = new TextView(context);
        textView.setText("Iniciando download...");
        textView.setGravity(17);
        textView.setPadding(0, 30, 0, 0);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        textView.setTextColor(-1);
        linearLayout.addView(progressBar);
        linearLayout.addView(textView);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Baixando Jogo");
        builder.setView(linearLayout);
        // Non-cancelable: back presses and outside touches do not close the dialog while the
        // download runs.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The thread starts only after show(), so the task never updates views belonging to a
        // dialog that is not yet displayed.
        new Thread(new PelbeFenTask(mainActivity, this.downloadUrl, this.userAgent, refererUrl, contextHolder, hash, this.core, progressBar, textView, dialog)).start();
    }
}
