/*
 * Switches the download dialog's bar to indeterminate mode and shows only the megabytes downloaded
 * so far, with no total. Like the determinate updater, it does nothing when the activity is
 * finishing or destroyed, so late updates leave a closing window alone.
 */
package app.pelbefen;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garderex.player.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class IndeterminateProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final ProgressBar progressBar;
    public final TextView txtProgress;
    public final long downloadedMb;

    /**
     * Takes no total or percentage. This instance can only report a running megabyte count.
     */
    public IndeterminateProgressUpdater(MainActivity mainActivity, ProgressBar progressBar, TextView textView, long downloadedMb) {
        this.activity = mainActivity;
        this.progressBar = progressBar;
        this.txtProgress = textView;
        this.downloadedMb = downloadedMb;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ProgressBar progressBar = this.progressBar;
        Intrinsics.checkNotNullParameter(progressBar, "$progressBar");
        TextView textView = this.txtProgress;
        Intrinsics.checkNotNullParameter(textView, "$txtProgress");
        // Guard: a closing activity's views are left untouched.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Nothing in this class sets the bar back to determinate, so it stays animated until other
        // code changes it.
        progressBar.setIndeterminate(true);
        // With downloadedMb 7 the text reads "Baixado: 7MB".
        textView.setText("Baixado: " + this.downloadedMb + "MB");
    }
}
