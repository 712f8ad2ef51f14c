/*
 * Click handler that flips the virtual-controller flag, saves it under "virtualControllerEnabled",
 * relabels the toggle button and shows or hides the controlsMenu view. The label, the stored value
 * and the visibility all come from the same flipped value, so they always agree.
 */
package app.pelbefen;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.garderex.player.EmulatorActivity;
import com.garderex.player.R;

import kotlin.jvm.internal.Intrinsics;

public final class VirtualControllerToggle implements View.OnClickListener {
    public final EmulatorActivity activity;
    public final Button toggleButton;

    public VirtualControllerToggle(EmulatorActivity emulatorActivity, Button button) {
        this.activity = emulatorActivity;
        this.toggleButton = button;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int defaultMode = EmulatorActivity.DEFAULT_MODE;
        EmulatorActivity emulatorActivity = this.activity;
        Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
        // The flag is flipped before it is saved, so prefs always store the new state.
        emulatorActivity.virtualControllerEnabled = !emulatorActivity.virtualControllerEnabled;
        SharedPreferences sharedPreferences = emulatorActivity.prefs;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putBoolean("virtualControllerEnabled", emulatorActivity.virtualControllerEnabled).apply();
        // The label describes the state after this click: LIGADO when the controller is now on,
        // DESLIGADO when it is now off.
        this.toggleButton.setText(emulatorActivity.virtualControllerEnabled ? "CONTROLE VIRTUAL: LIGADO" : "CONTROLE VIRTUAL: DESLIGADO");
        View controlsView = emulatorActivity.findViewById(R.id.controlsMenu);
        // Visibility 0 is VISIBLE and 8 is GONE, so hidden controls take no layout space.
        controlsView.setVisibility(emulatorActivity.virtualControllerEnabled ? 0 : 8);
    }
}
