/*
 * Drives EmulatorActivity end to end under Robolectric, opening it with the intent ContextHolder
 * builds from a real MainActivity. The tests then exercise frames, input, the pause menu, save
 * states, key remapping, display toggles and a missing ROM. The engine is a shadow that exposes
 * its frame count, pressed buttons and analog axes, so the assertions read engine state rather
 * than pixels. Frames advance in real time, so tests poll with waitFor, which sleeps and drains
 * the main looper until a condition holds. Every controller is recorded for tearDown, and restart
 * checks what survives a fresh launch.
 */
package com.garderex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.pelbefen.ContextHolder;
import app.pelbefen.FilterPatternDrawable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The emulator screen, opened on a ROM the way the portal's ContextHolder opens it. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorActivityTest {
    /**
     * Every controller that open launches, including the new ones restart makes, so tearDown can
     * destroy any a test left alive.
     */
    private final List<ActivityController<EmulatorActivity>> opened = new ArrayList<>();
    private MainActivity main;
    private File rom;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An eight-byte dummy ROM in MainActivity's cache dir. Its name jogo.sfc is what the SRAM
        // path (saves/jogo.sfc.srm) and the state path (jogo.sfc.state) are checked against later.
        rom = new File(main.getCacheDir(), "jogo.sfc");
        Files.write(rom.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
    }

    @After
    public void tearDown() {
        for (ActivityController<EmulatorActivity> controller : opened) {
            // restart has already destroyed its old controller, so destroying that controller
            // again is skipped.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    private ActivityController<EmulatorActivity> open(File romFile) {
        // ContextHolder builds the launch intent with the core name snes9x, and the intent is then
        // taken from the shadow's started-activity queue rather than built by hand.
        new ContextHolder(main, main).openEmulator(romFile.getAbsolutePath(), "snes9x");
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<EmulatorActivity> controller = Robolectric.buildActivity(EmulatorActivity.class, intent).setup();
        opened.add(controller);
        // Draining the main looper lets work posted during setup run before the test inspects the
        // screen.
        idle();
        return controller;
    }

    private EmulatorActivity restart(ActivityController<EmulatorActivity> controller) {
        // A full pause, stop and destroy, so state written on pause or destroy is on disk before a
        // new instance opens the same ROM.
        controller.pause().stop().destroy();
        return open(rom).get();
    }

    private static ShadowLibretroEngine engine(EmulatorActivity activity) {
        // The engine is a Robolectric shadow, so Shadow.extract reaches its test-side counters and
        // input state.
        return Shadow.extract(activity.engine);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Five-second wall-clock deadline. Each loop sleeps 10 ms and then idles the looper, so
        // posted callbacks such as toasts run before the condition is checked again.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    private static void click(EmulatorActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void key(EmulatorActivity activity, int action, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
        // Idling after each dispatch makes any menu change the key posts visible to the next
        // assertion.
        idle();
    }

    private static void press(EmulatorActivity activity, int keyCode) {
        key(activity, KeyEvent.ACTION_DOWN, keyCode);
        key(activity, KeyEvent.ACTION_UP, keyCode);
    }

    @Test
    public void gameRunsItsFramesTakesPadKeysAndStickAndKeepsItsSram() throws Exception {
        ActivityController<EmulatorActivity> controller = open(rom);
        EmulatorActivity activity = controller.get();
        ShadowLibretroEngine engine = engine(activity);
        // More than three frames shows the loop is running before the shared static AudioTrack is
        // checked for the playing state.
        waitFor(() -> engine.getFrameCount() > 3);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, LibretroEngine.audioTrack.getPlayState());

        View padB = activity.findViewById(R.id.btnPadB);
        // A touch at (5,5) lands inside the on-screen B button, which the engine is expected to
        // report as button index 0 while it is held.
        padB.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(engine.isPressed(0));
        // Waits, with B still held, until the first SRAM byte reaches 3, so the pause step below
        // has non-zero save data to compare.
        waitFor(() -> activity.engine.getSRAM()[0] >= 3);
        padB.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(engine.isPressed(0));

        // A hardware gamepad A key maps to index 8, not to the index that the on-screen B used.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(engine.isPressed(8));
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        assertFalse(engine.isPressed(8));

        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords.setAxisValue(MotionEvent.AXIS_Y, -1f);
        // A joystick-sourced move with X at 0.5 and Y at -1. The values are scaled by 32767 and
        // truncated, so 0.5 gives 16383 and -1 gives -32767 on port 0, axes 0 and 1.
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
        assertEquals(16383, engine.getAnalogState(0, 0));
        assertEquals(-32767, engine.getAnalogState(0, 1));

        // Pausing writes SRAM to files/saves/<rom name>.srm, and those bytes must equal the live
        // SRAM. After resume and restart, the new instance must have loaded the same bytes.
        controller.pause();
        byte[] sram = activity.engine.getSRAM();
        assertArrayEquals(sram, Files.readAllBytes(new File(activity.getFilesDir(), "saves/jogo.sfc.srm").toPath()));
        controller.resume();
        assertArrayEquals(sram, restart(controller).engine.getSRAM());
    }

    @Test
    public void pauseMenuOpensStopsFramesContinuesResetsAndLeaves() throws Exception {
        EmulatorActivity activity = open(rom).get();
        ShadowLibretroEngine engine = engine(activity);
        // Twenty frames give a baseline high enough that the later reset shows up as the count
        // dropping below frozen.
        waitFor(() -> engine.getFrameCount() > 20);

        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, activity.menuOverlay.getVisibility());
        assertEquals(View.VISIBLE, activity.mainPauseMenu.getVisibility());
        // Two 100 ms windows: the first lets the loop stop after the menu opens, and across the
        // second no new frame may appear.
        Thread.sleep(100);
        int frozen = engine.getFrameCount();
        Thread.sleep(100);
        assertEquals(frozen, engine.getFrameCount());

        click(activity, R.id.btnContinue);
        assertEquals(View.GONE, activity.menuOverlay.getVisibility());
        waitFor(() -> engine.getFrameCount() > frozen);

        click(activity, R.id.btnMenu);
        assertEquals(View.VISIBLE, activity.menuOverlay.getVisibility());
        click(activity, R.id.btnReset);
        // Reset restarts the frame counter, so after more than twenty frames it must now be below
        // the paused count.
        assertTrue(engine.getFrameCount() < frozen);
        assertEquals(View.GONE, activity.menuOverlay.getVisibility());

        press(activity, KeyEvent.KEYCODE_BACK);
        click(activity, R.id.btnExit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveThenLoadBringsBackTheSavedFrameCount() throws Exception {
        EmulatorActivity activity = open(rom).get();
        ShadowLibretroEngine engine = engine(activity);
        waitFor(() -> engine.getFrameCount() > 10);

        press(activity, KeyEvent.KEYCODE_BACK);
        // Loading before any save exists must end in the no-state toast.
        click(activity, R.id.btnLoadState);
        waitFor(() -> "Nenhum estado salvo para carregar".equals(ShadowToast.getTextOfLatestToast()));

        press(activity, KeyEvent.KEYCODE_BACK);
        // Waiting with the menu open lets frames stop, so saved matches the frame that the state
        // file captures.
        Thread.sleep(100);
        int saved = engine.getFrameCount();
        click(activity, R.id.btnSaveState);
        waitFor(() -> "Estado salvo".equals(ShadowToast.getTextOfLatestToast()));
        // The state file lives in the cache dir as <rom name>.state and must be non-empty after a
        // save.
        assertEquals(new File(activity.getCacheDir(), "jogo.sfc.state"), activity.getStateFile());
        assertTrue(activity.getStateFile().length() > 0);

        // Running more than 40 frames past the save makes the rollback measurable: after loading,
        // the count must be at least saved but below before.
        waitFor(() -> engine.getFrameCount() > saved + 40);
        int before = engine.getFrameCount();
        press(activity, KeyEvent.KEYCODE_BACK);
        click(activity, R.id.btnLoadState);
        waitFor(() -> "Estado carregado".equals(ShadowToast.getTextOfLatestToast()));
        int after = engine.getFrameCount();
        assertTrue(after >= saved && after < before);
    }

    @Test
    public void remappedKeyIsCapturedKeptAcrossRestartAndRestoreUndoesIt() throws Exception {
        ActivityController<EmulatorActivity> controller = open(rom);
        EmulatorActivity activity = controller.get();
        press(activity, KeyEvent.KEYCODE_BACK);
        click(activity, R.id.btnControls);
        assertEquals(View.VISIBLE, activity.configMenu.getVisibility());
        assertEquals(View.GONE, activity.mainPauseMenu.getVisibility());
        // Choosing Up puts the screen into key capture, with a prompt naming the direction.
        click(activity, R.id.btnMapUp);
        assertEquals("PRESSIONE UMA TECLA PARA: Cima", activity.txtWaitingKey.getText().toString());

        // The captured W is consumed by the remapper: capture ends, and the key does not also
        // press Up (index 4).
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
        assertFalse(activity.waitingForKey);
        assertFalse(engine(activity).isPressed(4));
        assertEquals("CLIQUE EM UM BOTÃO PARA REMAPEAR", activity.txtWaitingKey.getText().toString());
        click(activity, R.id.btnBackConfig);
        click(activity, R.id.btnContinue);
        // Back in the game with the menu closed, W now presses index 4.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
        assertTrue(engine(activity).isPressed(4));

        // After a restart the remap persists: the default DPAD_UP no longer drives index 4, while
        // W still does.
        EmulatorActivity again = restart(controller);
        key(again, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(engine(again).isPressed(4));
        key(again, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
        assertTrue(engine(again).isPressed(4));
        // Releasing W keeps index 4 from staying held into the restore checks.
        key(again, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W);

        press(again, KeyEvent.KEYCODE_BACK);
        click(again, R.id.btnControls);
        // Restore defaults undoes the remap, so W stops pressing index 4 and DPAD_UP presses it
        // again.
        click(again, R.id.btnRestoreDefaults);
        assertEquals("Controles restaurados para o padrão", ShadowToast.getTextOfLatestToast());
        click(again, R.id.btnBackConfig);
        click(again, R.id.btnContinue);
        key(again, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
        assertFalse(engine(again).isPressed(4));
        key(again, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(engine(again).isPressed(4));
    }

    @Test
    public void filterAndAspectCycleShowAndSurviveRestart() {
        ActivityController<EmulatorActivity> controller = open(rom);
        EmulatorActivity activity = controller.get();
        View filter = activity.findViewById(R.id.filterOverlay);
        assertEquals(View.GONE, filter.getVisibility());
        // Five presses step the filter through modes 1 to 5 and a sixth hides it. A seventh brings
        // back mode 1, the state later checked after restart.
        for (int mode = 1; mode <= 5; mode++) {
            click(activity, R.id.btnFilter);
            assertEquals(View.VISIBLE, filter.getVisibility());
            assertEquals(mode, ((FilterPatternDrawable) filter.getBackground()).mode);
        }
        click(activity, R.id.btnFilter);
        assertEquals(View.GONE, filter.getVisibility());
        click(activity, R.id.btnFilter);

        // Aspect cycles from 4:3 to 16:9 to the whole container, and a third press returns to 4:3
        // for the restart check.
        assertRatio(activity, 4f / 3f);
        click(activity, R.id.btnAspect);
        assertRatio(activity, 16f / 9f);
        click(activity, R.id.btnAspect);
        // Whole-container mode sizes the surface to the container's exact width and height instead
        // of keeping a ratio.
        ViewGroup.LayoutParams whole = activity.surfaceView.getLayoutParams();
        assertEquals(activity.gameContainer.getWidth(), whole.width);
        assertEquals(activity.gameContainer.getHeight(), whole.height);
        click(activity, R.id.btnAspect);

        EmulatorActivity again = restart(controller);
        View filterAgain = again.findViewById(R.id.filterOverlay);
        assertEquals(View.VISIBLE, filterAgain.getVisibility());
        assertEquals(1, ((FilterPatternDrawable) filterAgain.getBackground()).mode);
        assertRatio(again, 4f / 3f);
    }

    private static void assertRatio(EmulatorActivity activity, float ratio) {
        ViewGroup.LayoutParams params = activity.surfaceView.getLayoutParams();
        // Width must be positive and fit the container. The ratio has a 0.01 tolerance because the
        // sizes are whole pixels.
        assertTrue(params.width > 0 && params.width <= activity.gameContainer.getWidth());
        assertEquals(ratio, params.width / (float) params.height, 0.01f);
    }

    @Test
    public void onScreenControllerToggleSurvivesRestart() {
        ActivityController<EmulatorActivity> controller = open(rom);
        EmulatorActivity activity = controller.get();
        // The on-screen controller starts out visible. One toggle hides it, and both the hidden
        // state and the button's off label survive a restart.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlsMenu).getVisibility());
        click(activity, R.id.btnToggleVirtual);
        assertEquals(View.GONE, activity.findViewById(R.id.controlsMenu).getVisibility());

        EmulatorActivity again = restart(controller);
        assertEquals(View.GONE, again.findViewById(R.id.controlsMenu).getVisibility());
        Button toggle = again.findViewById(R.id.btnToggleVirtual);
        assertEquals("CONTROLE VIRTUAL: DESLIGADO", toggle.getText().toString());
        click(again, R.id.btnToggleVirtual);
        assertEquals(View.VISIBLE, again.findViewById(R.id.controlsMenu).getVisibility());
    }

    @Test
    public void missingRomEndsInToastAndFinishedScreen() {
        // nada.sfc is never created, so loading fails, the screen finishes itself and the toast
        // names the file.
        EmulatorActivity activity = open(new File(main.getCacheDir(), "nada.sfc")).get();
        assertTrue(activity.isFinishing());
        assertEquals("Erro ao carregar o jogo: nada.sfc", ShadowToast.getTextOfLatestToast());
    }
}
