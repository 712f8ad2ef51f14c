package app.pelbefen;

import android.view.View;

import com.garderex.player.ExoPlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerBackClickListener implements View.OnClickListener {
    public final ExoPlayerActivity activity;

    public PlayerBackClickListener(ExoPlayerActivity exoPlayerActivity) {
        this.activity = exoPlayerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ExoPlayerActivity exoPlayerActivity = this.activity;
        Intrinsics.checkNotNullParameter(exoPlayerActivity, "this$0");
        exoPlayerActivity.finish();
    }
}
