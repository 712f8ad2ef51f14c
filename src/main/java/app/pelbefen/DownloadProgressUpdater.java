/*
 * Applies one determinate progress step to the download dialog. It sets the bar to the given value
 * and writes downloaded and total megabytes into the status text. The update is skipped when the
 * activity is finishing or destroyed. This keeps an update that runs late from touching views of a
 * window that is going away.
 */
package app.pelbefen;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garderex.player.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final ProgressBar progressBar;
    public final int progress;
    public final TextView txtProgress;
    public final long downloadedMb;
    public final int totalMb;

    /**
     * Holds one snapshot of progress. A new instance is needed for each step, because every field
     * is final.
     */
    public DownloadProgressUpdater(MainActivity mainActivity, ProgressBar progressBar, int progress, TextView textView, long downloadedMb, int totalMb) {
        this.activity = mainActivity;
        this.progressBar = progressBar;
        this.progress = progress;
        this.txtProgress = textView;
        this.downloadedMb = downloadedMb;
        this.totalMb = totalMb;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ProgressBar progressBar = this.progressBar;
        Intrinsics.checkNotNullParameter(progressBar, "$progressBar");
        TextView textView = this.txtProgress;
        Intrinsics.checkNotNullParameter(textView, "$txtProgress");
        // Guard: once the activity is closing, the update is dropped and neither view is changed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        int progress = this.progress;
        progressBar.setProgress(progress);
        // With downloadedMb 12 and totalMb 40, the text reads "Baixado: 12MB / 40MB". The bar's
        // value comes from progress alone, not from these two numbers.
        textView.setText("Baixado: " + this.downloadedMb + "MB / " + this.totalMb + "MB");
    }
}
