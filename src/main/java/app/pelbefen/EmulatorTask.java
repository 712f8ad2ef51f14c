package app.pelbefen;

import K.F0_2;
import K.H0_2;

import android.os.Build;
import android.view.View;
import android.view.Window;

import com.garderex.player.EmulatorActivity;
import com.garderex.player.LibretroEngine;

import java.io.File;

import tasks.UiTask;

public final class EmulatorTask implements Runnable {
    public final int kind;
    public final EmulatorActivity activity;

    public EmulatorTask(EmulatorActivity emulatorActivity, int i) {
        this.kind = i;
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
                    x2.g.e(emulatorActivity, "this$0");
                    if (emulatorActivity.menuOpen) {
                        View view = emulatorActivity.menuOverlay;
                        if (view == null) {
                            x2.g.h("menuOverlay");
                            view = null;
                        }
                        view.setVisibility(0);
                        View view2 = emulatorActivity.mainPauseMenu;
                        if (view2 == null) {
                            x2.g.h("mainPauseMenu");
                            view2 = null;
                        }
                        view2.setVisibility(0);
                        View view3 = emulatorActivity.configMenu;
                        if (view3 == null) {
                            x2.g.h("configMenu");
                            view3 = null;
                        }
                        view3.setVisibility(8);
                        View view4 = emulatorActivity.menuOverlay;
                        if (view4 == null) {
                            x2.g.h("menuOverlay");
                            view4 = null;
                        }
                        view4.requestFocus();
                    } else {
                        View view5 = emulatorActivity.menuOverlay;
                        if (view5 == null) {
                            x2.g.h("menuOverlay");
                            view5 = null;
                        }
                        view5.setVisibility(8);
                        View view6 = emulatorActivity.surfaceView;
                        if (view6 == null) {
                            x2.g.h("surfaceView");
                            view6 = null;
                        }
                        view6.requestFocus();
                    }
                    break;
                }
                case 1: {
                    int defaultMode = EmulatorActivity.DEFAULT_MODE;
                    x2.g.e(emulatorActivity, "this$0");
                    Window window = emulatorActivity.getWindow();
                    Window window2 = emulatorActivity.getWindow();
                    C.i_2 decorController = new C.i_2(window2.getDecorView());
                    int sdkInt = Build.VERSION.SDK_INT;
                    T2.l_2 insetsController;
                    if (sdkInt >= 30) {
                        H0_2 controller30 = new H0_2(window2.getInsetsController(), decorController);
                        controller30.g = window;
                        insetsController = controller30;
                    } else {
                        insetsController = new F0_2(window2, decorController);
                    }
                    insetsController.F();
                    insetsController.Z();
                    break;
                }
                case 2: {
                    int defaultMode = EmulatorActivity.DEFAULT_MODE;
                    x2.g.e(emulatorActivity, "this$0");
                    while (emulatorActivity.sramEnabled) {
                        if (emulatorActivity.running) {
                            LibretroEngine libretroEngine = emulatorActivity.engine;
                            byte[] stateBytes = libretroEngine.saveState();
                            emulatorActivity.runOnUiThread(new UiTask(stateBytes, 6, emulatorActivity));
                            emulatorActivity.running = false;
                        }
                        if (emulatorActivity.paused) {
                            File stateFile = emulatorActivity.getStateFile();
                            x2.j_2 loadResult = new x2.j_2();
                            if (stateFile.exists()) {
                                byte[] loadedBytes = u2.b_2.s(stateFile);
                                LibretroEngine libretroEngine2 = emulatorActivity.engine;
                                loadResult.e = libretroEngine2.loadState(loadedBytes);
                            }
                            emulatorActivity.runOnUiThread(new UiTask(loadResult, 7, emulatorActivity));
                            emulatorActivity.paused = false;
                        }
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
                    x2.g.e(emulatorActivity, "this$0");
                    emulatorActivity.updateAspectRatio();
                    break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
