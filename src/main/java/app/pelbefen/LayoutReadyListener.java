/*
 * Runs once, on the first global layout pass of the given frame layout. It unregisters itself,
 * then applies the aspect ratio, shader mode and immersive mode on the activity. This way those
 * three calls run only after the view tree has been laid out.
 */
package app.pelbefen;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.garderex.player.EmulatorActivity;

public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FrameLayout layout;
    public final EmulatorActivity activity;

    public LayoutReadyListener(FrameLayout frameLayout, EmulatorActivity emulatorActivity) {
        this.layout = frameLayout;
        this.activity = emulatorActivity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        FrameLayout frameLayout = this.layout;
        // Removing the listener first keeps later layout passes, including any triggered by the
        // three calls below, from running this again.
        frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int defaultMode = EmulatorActivity.DEFAULT_MODE;
        EmulatorActivity emulatorActivity = this.activity;
        emulatorActivity.updateAspectRatio();
        emulatorActivity.applyShaderMode();
        emulatorActivity.applyImmersiveMode();
    }
}
