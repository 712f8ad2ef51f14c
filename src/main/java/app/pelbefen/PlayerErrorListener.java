package app.pelbefen;

import android.widget.Toast;

import c0.Q_2;
import c0.V_2;

import com.garderex.player.ExoPlayerActivity;

public final class PlayerErrorListener implements V_2 {
    public final ExoPlayerActivity activity;

    public PlayerErrorListener(ExoPlayerActivity exoPlayerActivity) {
        this.activity = exoPlayerActivity;
    }

    @Override // c0.V_2
    public final void F(Q_2 error) {
        x2.g.e(error, "error");
        String message = error.getMessage();
        Toast.makeText(this.activity, "Erro ao reproduzir: " + message, 1).show();
    }
}
