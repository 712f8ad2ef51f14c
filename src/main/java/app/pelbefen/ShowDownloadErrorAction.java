package app.pelbefen;

import android.app.Activity;
import android.app.AlertDialog;

import com.garderex.player.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShowDownloadErrorAction implements Runnable {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final ContextHolder contextHolder;
    public final Exception exception;
    public final int kind;

    public ShowDownloadErrorAction(MainActivity mainActivity, AlertDialog dialog, ContextHolder contextHolder, Exception exception, int kind) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.contextHolder = contextHolder;
        this.exception = exception;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        AlertDialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        ContextHolder contextHolder = this.contextHolder;
        Intrinsics.checkNotNullParameter(contextHolder, "this$1");
        Exception exception = this.exception;
        Intrinsics.checkNotNullParameter(exception, "$e");
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(contextHolder.context);
        builder.setTitle("Erro no Download");
        builder.setMessage(exception.getMessage());
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }
}
