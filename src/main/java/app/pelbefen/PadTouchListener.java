/*
 * Touch handler for one on-screen pad button. A touch down presses the button on the engine and
 * dims the view to half opacity. An up, cancel or pointer-up releases it and restores full
 * opacity. Every press and release here passes 0 as the first argument to setPadState. The button
 * index is fixed per instance.
 */
package app.pelbefen;

import android.view.MotionEvent;
import android.view.View;

import com.garderex.player.EmulatorActivity;
import com.garderex.player.LibretroEngine;

import kotlin.jvm.internal.Intrinsics;

public final class PadTouchListener implements View.OnTouchListener {
    public final EmulatorActivity activity;
    public final int button;

    public PadTouchListener(EmulatorActivity emulatorActivity, int button) {
        this.activity = emulatorActivity;
        this.button = button;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int defaultMode = EmulatorActivity.DEFAULT_MODE;
        EmulatorActivity emulatorActivity = this.activity;
        Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
        int actionMasked = motionEvent.getActionMasked();
        int button = this.button;
        LibretroEngine libretroEngine = emulatorActivity.engine;
        // Down and pointer-down press the button; up, cancel and pointer-up release it
        if (actionMasked != 0 && actionMasked != 5) {
            if (actionMasked != 1 && actionMasked != 3) {
                if (actionMasked != 6) {
                    // Other actions, such as moves, return false and leave both the button state
                    // and the opacity unchanged.
                    return false;
                }
            }
            // A pointer-up from any finger releases the button, even if another finger is still on
            // the view.
            view.setAlpha(1.0f);
            libretroEngine.setPadState(0, button, false);
            return true;
        }
        view.setAlpha(0.5f);
        libretroEngine.setPadState(0, button, true);
        return true;
    }
}
