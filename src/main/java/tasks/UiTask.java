package tasks;

import android.widget.Toast;

import com.garderex.player.EmulatorActivity;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class UiTask implements Runnable {
    public final Object value;
    public final int kind;
    public final EmulatorActivity activity;

    public UiTask(Object value, int kind, EmulatorActivity emulatorActivity) {
        this.value = value;
        this.kind = kind;
        this.activity = emulatorActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        EmulatorActivity emulatorActivity = this.activity;
        switch (kind) {
            case 6: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                byte[] stateBytes = (byte[]) this.value;
                if (stateBytes == null) {
                    Toast.makeText(emulatorActivity, "Falha ao salvar estado", Toast.LENGTH_SHORT).show();
                    break;
                }
                try {
                    FilesKt.writeBytes(emulatorActivity.getStateFile(), stateBytes);
                    Toast.makeText(emulatorActivity, "Estado salvo", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(emulatorActivity, "Falha ao salvar estado", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                Ref.BooleanRef loadResult = (Ref.BooleanRef) this.value;
                Toast.makeText(emulatorActivity, loadResult.element ? "Estado carregado" : "Nenhum estado salvo para carregar", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
