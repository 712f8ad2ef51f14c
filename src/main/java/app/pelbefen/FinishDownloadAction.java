package app.pelbefen;

import android.app.Activity;
import android.app.AlertDialog;

import com.garderex.player.MainActivity;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class FinishDownloadAction implements Runnable {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final ContextHolder contextHolder;
    public final Ref.ObjectRef<File> rom;
    public final String core;
    public final int kind;

    public FinishDownloadAction(MainActivity mainActivity, AlertDialog dialog, ContextHolder contextHolder, Ref.ObjectRef<File> rom, String core, int kind) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.contextHolder = contextHolder;
        this.rom = rom;
        this.core = core;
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
        Ref.ObjectRef<File> rom = this.rom;
        Intrinsics.checkNotNullParameter(rom, "$rom");
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog.dismiss();
        contextHolder.openEmulator(rom.element.getAbsolutePath(), this.core);
    }
}
