/*
 * Media3 player listener that shows a long toast with the playback error's message. Every other
 * Player.Listener callback keeps its empty default.
 */
package app.pelbefen;

import android.widget.Toast;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.garderex.player.ExoPlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerErrorListener implements Player.Listener {
    public final ExoPlayerActivity activity;

    public PlayerErrorListener(ExoPlayerActivity exoPlayerActivity) {
        this.activity = exoPlayerActivity;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        String message = error.getMessage();
        // getMessage can be null, and string concatenation then shows "null". Duration 1 is
        // Toast.LENGTH_LONG.
        Toast.makeText(this.activity, "Erro ao reproduzir: " + message, 1).show();
    }
}
