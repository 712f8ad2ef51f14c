package app.pelbefen;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garderex.player.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ExtractingProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final ProgressBar progressBar;
    public final TextView txtProgress;
    public final int kind;

    public ExtractingProgressUpdater(MainActivity mainActivity, ProgressBar progressBar, TextView textView, int kind) {
        this.activity = mainActivity;
        this.progressBar = progressBar;
        this.txtProgress = textView;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ProgressBar progressBar = this.progressBar;
        Intrinsics.checkNotNullParameter(progressBar, "$progressBar");
        TextView textView = this.txtProgress;
        Intrinsics.checkNotNullParameter(textView, "$txtProgress");
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        progressBar.setIndeterminate(true);
        textView.setText("Extraindo arquivo...");
    }
}
