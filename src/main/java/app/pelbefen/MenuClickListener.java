/*
 * One click listener shared by the emulator menu buttons, with kind choosing the action. Kinds 1
 * and 2 switch between the main pause menu and the config submenu. Most key-remap kinds call
 * startKeyMapping with a label and a button index. Kind 9 resets stored bindings. Kinds 21 and 22
 * cycle the shader and aspect modes and store them in prefs. Kind 23 and the default set the save
 * or load flag that the EmulatorTask loop serves, then toggle the menu. Kinds 3 and 19 only toggle
 * the menu, and kind 20 resets the core first.
 */
package app.pelbefen;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garderex.player.EmulatorActivity;
import com.garderex.player.LibretroEngine;

import kotlin.jvm.internal.Intrinsics;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * Kinds 0 to 23 each have their own branch. Every other value, including negative ones, falls
     * through to the load-state request.
     */
    public final int kind;
    public final EmulatorActivity activity;

    public MenuClickListener(EmulatorActivity emulatorActivity, int kind) {
        this.kind = kind;
        this.activity = emulatorActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        final EmulatorActivity emulatorActivity = this.activity;
        switch (kind) {
            case 0: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.finish();
                break;
            }
            case 1: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                View mainPauseMenu = emulatorActivity.mainPauseMenu;
                if (mainPauseMenu == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mainPauseMenu");
                    mainPauseMenu = null;
                }
                // Hiding the main menu before showing the config submenu means only one of the two
                // panels is visible at a time.
                mainPauseMenu.setVisibility(8);
                View configMenu = emulatorActivity.configMenu;
                if (configMenu == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("configMenu");
                    configMenu = null;
                }
                configMenu.setVisibility(0);
                break;
            }
            case 2: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                View configMenu = emulatorActivity.configMenu;
                if (configMenu == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("configMenu");
                    configMenu = null;
                }
                configMenu.setVisibility(8);
                View mainPauseMenu = emulatorActivity.mainPauseMenu;
                if (mainPauseMenu == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mainPauseMenu");
                    mainPauseMenu = null;
                }
                // Going back also sets waitingForKey to false and restores the prompt text, so the
                // config panel reopens in its idle state.
                mainPauseMenu.setVisibility(0);
                emulatorActivity.waitingForKey = false;
                TextView textView = emulatorActivity.txtWaitingKey;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtWaitingKey");
                    textView = null;
                }
                textView.setText("CLIQUE EM UM BOTÃO PARA REMAPEAR");
                break;
            }
            case 3: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.toggleMenu();
                break;
            }
            case 4: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                // Each remap case pairs an on-screen label with the button index passed to
                // startKeyMapping. Across the fourteen remap cases, indices 0 to 13 are each used
                // exactly once.
                emulatorActivity.startKeyMapping("Cima", 4);
                break;
            }
            case 5: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("L2", 12);
                break;
            }
            case 6: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("R2", 13);
                break;
            }
            case 7: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("Select", 2);
                break;
            }
            case 8: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("Start", 3);
                break;
            }
            case 9: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                SharedPreferences sharedPreferences = emulatorActivity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    sharedPreferences = null;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Only entries whose key starts with "key_" are removed. Other settings such as
                // shaderMode, aspectRatioMode and virtualControllerEnabled survive the reset.
                for (String key : sharedPreferences.getAll().keySet()) {
                    if (key.startsWith("key_")) {
                        editor.remove(key);
                    }
                }
                editor.apply();
                // apply writes to disk asynchronously, but it updates the in-memory
                // SharedPreferences at once. The reload therefore already sees the removed keys
                // and falls back to defaults.
                emulatorActivity.loadKeyBindings();
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(emulatorActivity, "Controles restaurados para o padrão", 0).show();
                break;
            }
            case 10: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("Baixo", 5);
                break;
            }
            case 11: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("Esquerda", 6);
                break;
            }
            case 12: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("Direita", 7);
                break;
            }
            case 13: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("Botão A", 8);
                break;
            }
            case 14: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("Botão B", 0);
                break;
            }
            case 15: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("Botão X", 9);
                break;
            }
            case 16: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("Botão Y", 1);
                break;
            }
            case 17: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("L1", 10);
                break;
            }
            case 18: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.startKeyMapping("R1", 11);
                break;
            }
            case 19: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.toggleMenu();
                break;
            }
            case 20: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                LibretroEngine.Companion.resetCore();
                emulatorActivity.toggleMenu();
                break;
            }
            case 21: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                // The shader mode cycles through 0 to 5, so 5 wraps to 0. The new value is stored
                // before applyShaderMode runs, so the stored value is the one being applied.
                emulatorActivity.shaderMode = (emulatorActivity.shaderMode + 1) % 6;
                SharedPreferences sharedPreferences = emulatorActivity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    sharedPreferences = null;
                }
                sharedPreferences.edit().putInt("shaderMode", emulatorActivity.shaderMode).apply();
                emulatorActivity.applyShaderMode();
                break;
            }
            case 22: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                // The aspect ratio mode cycles through 0 to 2, so 2 wraps to 0 before it is saved
                // and applied.
                emulatorActivity.aspectRatioMode = (emulatorActivity.aspectRatioMode + 1) % 3;
                SharedPreferences sharedPreferences = emulatorActivity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    sharedPreferences = null;
                }
                sharedPreferences.edit().putInt("aspectRatioMode", emulatorActivity.aspectRatioMode).apply();
                emulatorActivity.updateAspectRatio();
                break;
            }
            case 23: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                // This only raises the flag. The emulation loop performs the save on its own
                // thread before its next frame or sleep, then clears the flag.
                emulatorActivity.saveStateRequested = true;
                emulatorActivity.toggleMenu();
                break;
            }
            default: {
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                // This only raises the flag. The emulation loop reads the state file; if the file
                // is missing, the load is reported as failed.
                emulatorActivity.loadStateRequested = true;
                emulatorActivity.toggleMenu();
                break;
            }
        }
    }
}
