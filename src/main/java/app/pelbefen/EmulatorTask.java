/*
 * Carries out one of four jobs for the emulator screen, chosen by kind. Kind 0 makes the
 * pause-menu views match menuOpen. Kind 1 hides the system bars. Kind 2 runs the emulation loop.
 * Any other value refreshes the aspect ratio. The loop runs until emulationRunning turns false.
 * Between frames it serves the saveStateRequested and loadStateRequested flags, which
 * MenuClickListener sets, and passes each result to a UiTask (code 6 for save, 7 for load) through
 * runOnUiThread. Kind 2 blocks until emulation stops, so it needs its own thread. The other kinds
 * touch views.
 */
package app.pelbefen;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.garderex.player.EmulatorActivity;
import com.garderex.player.LibretroEngine;

import java.io.File;

import kotlin.io.FilesKt;

import tasks.UiTask;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class EmulatorTask implements Runnable {
    /**
     * Picks the branch taken in run. It is fixed at construction, so each instance always does the
     * same job.
     */
    public final int kind;
    public final EmulatorActivity activity;

    public EmulatorTask(EmulatorActivity emulatorActivity, int kind) {
        this.kind = kind;
        this.activity = emulatorActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        EmulatorActivity emulatorActivity = this.activity;
        // Checked exceptions (Thread.sleep) are rethrown unchanged
        try {
            switch (kind) {
                case 0: {
                    int defaultMode = EmulatorActivity.DEFAULT_MODE;
                    Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                    // Menu open: show the overlay with the main pause menu, hide the config
                    // submenu, and move focus to the overlay so key input reaches the menu.
                    if (emulatorActivity.menuOpen) {
                        View view = emulatorActivity.menuOverlay;
                        if (view == null) {
                            // throwUninitializedPropertyAccessException always throws, so an unset
                            // lateinit view fails here and the null assignment below it is never
                            // reached.
                            Intrinsics.throwUninitializedPropertyAccessException("menuOverlay");
                            view = null;
                        }
                        view.setVisibility(0);
                        View view2 = emulatorActivity.mainPauseMenu;
                        if (view2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mainPauseMenu");
                            view2 = null;
                        }
                        view2.setVisibility(0);
                        View view3 = emulatorActivity.configMenu;
                        if (view3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("configMenu");
                            view3 = null;
                        }
                        view3.setVisibility(8);
                        View view4 = emulatorActivity.menuOverlay;
                        if (view4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("menuOverlay");
                            view4 = null;
                        }
                        view4.requestFocus();
                    } else {
                        View view5 = emulatorActivity.menuOverlay;
                        if (view5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("menuOverlay");
                            view5 = null;
                        }
                        view5.setVisibility(8);
                        View view6 = emulatorActivity.surfaceView;
                        if (view6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                            view6 = null;
                        }
                        view6.requestFocus();
                    }
                    break;
                }
                case 1: {
                    int defaultMode = EmulatorActivity.DEFAULT_MODE;
                    Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                    Window window = emulatorActivity.getWindow();
                    WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
                    insetsController.hide(WindowInsetsCompat.Type.systemBars());
                    // With this behavior a swipe brings the bars back only temporarily, and they
                    // hide again on their own.
                    insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    break;
                }
                case 2: {
                    int defaultMode = EmulatorActivity.DEFAULT_MODE;
                    Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                    // The two request flags are checked once per iteration. A request is therefore
                    // served before the next frame or sleep, on this thread and not on the UI
                    // thread.
                    while (emulatorActivity.emulationRunning) {
                        if (emulatorActivity.saveStateRequested) {
                            LibretroEngine libretroEngine = emulatorActivity.engine;
                            byte[] stateBytes = libretroEngine.saveState();
                            emulatorActivity.runOnUiThread(new UiTask(stateBytes, 6, emulatorActivity));
                            // The flag is cleared only after the state bytes are handed to the UI
                            // thread, so the request stays set while saveState runs.
                            emulatorActivity.saveStateRequested = false;
                        }
                        if (emulatorActivity.loadStateRequested) {
                            File stateFile = emulatorActivity.getStateFile();
                            // BooleanRef starts false. A missing state file therefore reaches
                            // UiTask code 7 as a failed load, and the engine is not called.
                            Ref.BooleanRef loadResult = new Ref.BooleanRef();
                            if (stateFile.exists()) {
                                byte[] loadedBytes = FilesKt.readBytes(stateFile);
                                LibretroEngine libretroEngine = emulatorActivity.engine;
                                loadResult.element = libretroEngine.loadState(loadedBytes);
                            }
                            emulatorActivity.runOnUiThread(new UiTask(loadResult, 7, emulatorActivity));
                            emulatorActivity.loadStateRequested = false;
                        }
                        // While the menu is open the loop sleeps 50 ms instead of running a frame.
                        // The game stays paused, but requests and emulationRunning are still
                        // polled about 20 times a second.
                        if (emulatorActivity.menuOpen) {
                            Thread.sleep(50L);
                        } else {
                            emulatorActivity.engine.runFrame();
                        }
                    }
                    break;
                }
                default: {
                    int defaultMode = EmulatorActivity.DEFAULT_MODE;
                    Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                    emulatorActivity.updateAspectRatio();
                    break;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows any Throwable as it is, including checked ones such as InterruptedException
            // from Thread.sleep, because run cannot declare checked exceptions.
            throw rethrow(throwable);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original exception object is thrown unwrapped.
     * The RuntimeException return type only lets callers write "throw rethrow(...)"; the method
     * never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
