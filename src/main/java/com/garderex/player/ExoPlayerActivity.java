package com.garderex.player;

import A1.b_2;
import A1.p_2;

import B.j_2;

import E2.e_2;
import E2.m_2;

import F1.i_2;

import H.f_2;

import K.G0_2;

import android.content.Context;
import android.media.AudioTrack;
import android.media.Spatializer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.ui.PlayerView;

import app.pelbefen.PlayerErrorListener;

import c0.C_2;
import c0.D_2;
import c0.H_2;
import c0.I_2;
import c0.K_2;
import c0.m0_2;
import c0.t_2;
import c0.v_2;
import c0.x_2;
import c0.y_2;
import c0.z_2;

import coil.target.ImageViewTarget;

import com.google.android.material.datepicker.k_2;

import f.h;

import f0.u_2;

import h2.G_2;
import h2.V_2;

import j0.A_2;
import j0.B_2;
import j0.W_2;
import j0.b0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import l2.g;

import m2.o_2;

import r1.a_2;
import r1.c;
import r1.d_2;

import s0.X_2;
import s0.l_2;
import s0.s_2;

public final class ExoPlayerActivity extends h {
    public PlayerView playerView;
    public B_2 player;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exoplayer);
        hideSystemUi();
        getWindow().addFlags(128);

        this.playerView = (PlayerView) findViewById(R.id.player_view);
        View backButton = findViewById(R.id.btn_back);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        ImageView imageView = (ImageView) findViewById(R.id.iv_player_background);

        if (backButton != null) {
            backButton.setOnClickListener(new k_2(9, this));
        }

        String videoUrl = getIntent().getStringExtra("VIDEO_URL");
        if (videoUrl == null) {
            videoUrl = "";
        }
        String videoTitle = getIntent().getStringExtra("VIDEO_TITLE");
        if (videoTitle == null) {
            videoTitle = "Sem Título";
        }
        String posterUrl = getIntent().getStringExtra("VIDEO_POSTER");
        if (posterUrl == null) {
            posterUrl = "";
        }
        if (textView != null) {
            textView.setText(videoTitle);
        }
        z_2 drmConfiguration = null;
        if (imageView != null) {
            if (!m_2.j0(posterUrl)) {
                p_2 loaderBuilder = new p_2(this);
                c firstInitializer = new c(0, loaderBuilder);
                g firstLazy = new g(firstInitializer);
                c secondInitializer = new c(1, loaderBuilder);
                g secondLazy = new g(secondInitializer);
                d_2 defaultInitializer = d_2.f;
                g defaultLazy = new g(defaultInitializer);
                o_2 emptyEntries = o_2.e;
                a_2 registry = new a_2(emptyEntries, emptyEntries, emptyEntries, emptyEntries, emptyEntries);
                Context context = (Context) loaderBuilder.f;
                b_2 defaults = (b_2) loaderBuilder.g_2;
                i_2 options = (i_2) loaderBuilder.h_2;
                r1.i_2 imageLoader = new r1.i_2(context, defaults, firstLazy, secondLazy, defaultLazy, registry, options);
                A1.g request = new A1.g(this);
                request.c_2 = posterUrl;
                request.d = new ImageViewTarget(imageView);
                request.M = null;
                request.N = null;
                request.O = null;
                request.m = android.support.v4.media.session.b_2.b0(g2.i_2.l((new D1.a_2[]{new D1.a_2()})[0]));
                imageLoader.b(request.a());
            } else {
                imageView.setVisibility(8);
            }
        }
        if (m_2.j0(videoUrl)) {
            Toast.makeText(this, "URL Inválida ou Vazia", 1).show();
            finish();
            return;
        }
        String cookie = CookieManager.getInstance().getCookie(videoUrl);
        String cookieHeader = cookie == null ? "" : cookie;
        d2.m_2 dataSourceFactory = new d2.m_2(3);
        dataSourceFactory.h = "Mozilla/5.0 (Linux; Android 11; TV Box) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.0.0 Safari/537.36";
        Map singletonMap = Collections.singletonMap("Cookie", cookieHeader);
        x2.g.d(singletonMap, "singletonMap(...)");
        j_2 requestProperties = (j_2) dataSourceFactory.g;
        synchronized (requestProperties) {
            requestProperties.g_2 = null;
            ((HashMap) requestProperties.f).clear();
            ((HashMap) requestProperties.f).putAll(singletonMap);
        }
        z0.k_2 extractorsFactory = new z0.k_2();
        synchronized (extractorsFactory) {
            extractorsFactory.e = true;
        }
        l_2 mediaSourceFactory = new l_2(this, extractorsFactory);
        mediaSourceFactory.b = dataSourceFactory;
        f_2 delegate = mediaSourceFactory.a;
        if (dataSourceFactory != (h0.g) delegate.j) {
            delegate.j = dataSourceFactory;
            ((HashMap) delegate.g_2).clear();
            ((HashMap) delegate.i).clear();
        }
        j0.o_2 playerBuilder = new j0.o_2(this);
        f0.a_2.k(!playerBuilder.t);
        playerBuilder.d = new j0.l_2(0, mediaSourceFactory);
        f0.a_2.k(!playerBuilder.t);
        playerBuilder.t = true;
        B_2 exoPlayer = new B_2(playerBuilder);
        PlayerView playerView = this.playerView;
        if (playerView != null) {
            playerView.setPlayer(exoPlayer);
        }
        exoPlayer.l.a(new PlayerErrorListener(this));
        if (!e_2.p0(videoUrl, "type=live") && !e_2.p0(videoUrl, "m3u8")) {
            m_2.h0(videoUrl, ".ts", false);
        }

        // Build the single media item for the URL
        v_2 clippingBuilder = new v_2();
        y_2 drmBuilder = new y_2();
        List streamKeys = Collections.emptyList();
        V_2 subtitles = V_2.i;
        D_2 requestMetadata = D_2.g;
        Uri uri = Uri.parse(videoUrl);
        f0.a_2.k((Uri) drmBuilder.e == null || (UUID) drmBuilder.d != null);
        C_2 localConfiguration;
        if (uri != null) {
            localConfiguration = new C_2(uri, null, (UUID) drmBuilder.d != null ? new z_2(drmBuilder) : drmConfiguration, null,
                    streamKeys, null, subtitles, null, -9223372036854775807L);
        } else {
            localConfiguration = null;
        }
        V_2 mediaItems = G_2.n(new H_2("", new x_2(clippingBuilder), localConfiguration,
                new c0.B_2(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L, -3.4028235E38F,
                        -3.4028235E38F), K_2.M, requestMetadata));

        // Replace the player's playlist with the new media sources
        exoPlayer.S();
        ArrayList mediaSources = new ArrayList<>();
        for (int i = 0; i < mediaItems.h; i++) {
            H_2 mediaItem = (H_2) mediaItems.get(i);
            mediaSources.add(exoPlayer.q.c(mediaItem));
        }
        exoPlayer.S();
        exoPlayer.v(exoPlayer.g0);
        exoPlayer.r();
        exoPlayer.G++;
        ArrayList holders = exoPlayer.o;
        if (!holders.isEmpty()) {
            int size = holders.size();
            for (int i = size - 1; i >= 0; i--) {
                holders.remove(i);
            }
            X_2 shuffleOrder = exoPlayer.L;
            int[] shuffled = shuffleOrder.b;
            int[] remaining = new int[shuffled.length - size];
            int removedCount = 0;
            for (int i = 0; i < shuffled.length; i++) {
                int index = shuffled[i];
                if (index >= 0 && index < size) {
                    removedCount++;
                } else {
                    int target = i - removedCount;
                    if (index >= 0) {
                        index -= size;
                    }
                    remaining[target] = index;
                }
            }
            long seed = shuffleOrder.a.nextLong();
            Random random = new Random(seed);
            exoPlayer.L = new X_2(remaining, random);
        }
        ArrayList newHolders = new ArrayList<>();
        for (int i = 0; i < mediaSources.size(); i++) {
            s0.a_2 mediaSource = (s0.a_2) mediaSources.get(i);
            boolean lazyPreparation = exoPlayer.p;
            W_2 holder = new W_2(mediaSource, lazyPreparation);
            newHolders.add(holder);
            Object uid = holder.b;
            s_2 holderSource = holder.a;
            holders.add(i, new A_2(uid, holderSource));
        }
        exoPlayer.L = exoPlayer.L.a(newHolders.size());
        b0_2 timeline = new b0_2(holders, exoPlayer.L);
        boolean timelineEmpty = timeline.q();
        int windowCount = timeline.h;
        if (!timelineEmpty && -1 >= windowCount) {
            throw new t_2();
        }
        int firstWindow = timeline.a(exoPlayer.F);
        j0.X_2 playbackInfo = exoPlayer.B(exoPlayer.g0, timeline, exoPlayer.C(timeline, firstWindow, -9223372036854775807L));
        int state = playbackInfo.e;
        if (firstWindow != -1 && state != 1) {
            if (!timeline.q() && firstWindow < windowCount) {
                state = 2;
            } else {
                state = 4;
            }
        }
        j0.X_2 newPlaybackInfo = playbackInfo.g(state);
        long startPosition = f0.x_2.L(-9223372036854775807L);
        X_2 currentShuffleOrder = exoPlayer.L;
        exoPlayer.k.l.a(17, new j0.D_2(newHolders, currentShuffleOrder, firstWindow, startPosition)).b();
        exoPlayer.P(newPlaybackInfo, 0, 1, !exoPlayer.g0.b.a.equals(newPlaybackInfo.b.a) && !exoPlayer.g0.a.q(), 4,
                exoPlayer.s(newPlaybackInfo), -1, false);
        exoPlayer.E();
        exoPlayer.J(true);
        this.player = exoPlayer;
    }

    @Override
    public final void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        if (z) {
            hideSystemUi();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public final void onPause() {
        super.onPause();
        B_2 b_2 = this.player;
        if (b_2 != null) {
            b_2.J(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    public final void releasePlayer() {
        B_2 exoPlayer = this.player;
        if (exoPlayer != null) {
            StringBuilder builder = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(exoPlayer))).append(" [AndroidXMedia3/1.2.0] [")
                    .append(f0.x_2.e).append("] [");
            HashSet registeredModules = I_2.a;
            String modules;
            synchronized (I_2.class) {
                modules = I_2.b;
            }
            f0.a_2.v("ExoPlayerImpl", builder.append(modules).append("]").toString());
            exoPlayer.S();
            int sdkInt = f0.x_2.a;
            if (sdkInt < 21) {
                AudioTrack track = exoPlayer.O;
                if (track != null) {
                    track.release();
                    exoPlayer.O = null;
                }
            }
            exoPlayer.z.d();
            exoPlayer.B.getClass();
            exoPlayer.C.getClass();
            j0.c audioFocus = exoPlayer.A;
            audioFocus.c = null;
            audioFocus.a();
            j0.H_2 internalPlayer = exoPlayer.k;
            boolean released;
            synchronized (internalPlayer) {
                if (!internalPlayer.C_3 && internalPlayer.n.getThread().isAlive()) {
                    internalPlayer.l.d(7);
                    internalPlayer.f0(new j0.l_2(1, internalPlayer), internalPlayer.y);
                    released = internalPlayer.C_3;
                } else {
                    released = true;
                }
            }
            if (!released) {
                exoPlayer.l.e(10, new m0_2(10));
            }
            exoPlayer.l.d();
            exoPlayer.i.a.removeCallbacksAndMessages(null);
            w0.c bandwidthMeter = exoPlayer.t;
            k0.f_2 analytics = exoPlayer.r;
            CopyOnWriteArrayList meterListeners = ((w0.g) bandwidthMeter).b.a;
            for (w0.b_2 entry : (CopyOnWriteArrayList<w0.b_2>) meterListeners) {
                if (entry.b == analytics) {
                    entry.c = true;
                    meterListeners.remove(entry);
                }
            }
            j0.X_2 playbackInfo = exoPlayer.g0;
            if (playbackInfo.o) {
                exoPlayer.g0 = playbackInfo.a();
            }
            j0.X_2 idleInfo = exoPlayer.g0.g(1);
            exoPlayer.g0 = idleInfo;
            j0.X_2 resetInfo = idleInfo.b(idleInfo.b);
            exoPlayer.g0 = resetInfo;
            resetInfo.p = resetInfo.r;
            exoPlayer.g0.q = 0L;
            k0.f_2 analyticsCollector = exoPlayer.r;
            u_2 analyticsHandler = analyticsCollector.l;
            f0.a_2.l(analyticsHandler);
            analyticsHandler.c(new K.x_2(14, analyticsCollector));
            v0.p_2 trackSelector = (v0.p_2) exoPlayer.h;
            Object lock = trackSelector.c;
            synchronized (lock) {
                if (sdkInt >= 32) {
                    m0.C_2 spatializerWrapper = trackSelector.h;
                    if (spatializerWrapper != null) {
                        v0.k_2 stateListener = (v0.k_2) spatializerWrapper.d;
                        if (stateListener != null && (Handler) spatializerWrapper.c != null) {
                            ((Spatializer) spatializerWrapper.b).removeOnSpatializerStateChangedListener(stateListener);
                            ((Handler) spatializerWrapper.c).removeCallbacksAndMessages(null);
                            spatializerWrapper.c = null;
                            spatializerWrapper.d = null;
                        }
                    }
                }
            }
            trackSelector.a = null;
            trackSelector.b = null;
            exoPlayer.G();
            Surface surface = exoPlayer.Q;
            if (surface != null) {
                surface.release();
                exoPlayer.Q = null;
            }
            exoPlayer.b0 = e0.c.f;
            this.player = null;
        }
    }

    public final void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 30) {
            G0_2.e(getWindow());
            getWindow().getDecorView().post(new K.x_2(15, this));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
