/*
 * Bridges Java to the native library retro_bridge, which is loaded when the class is initialized.
 * The instance methods are native calls that load a core, game and SRAM, run single frames, draw
 * to a Surface, take pad and analog input, and save or restore state. Audio is handled in Java
 * through static methods, exposed as plain statics by @JvmStatic and delegating to Companion,
 * which all share the static audioTrack field. initAudio creates and starts the track, writeAudio
 * queues 16-bit stereo samples only while it plays, and stopAudio tears it down.
 */
package com.garderex.player;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;
import android.view.Surface;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.Intrinsics;

public final class LibretroEngine {
    /**
     * The single track shared by every audio method; null before initAudio and after stopAudio.
     */
    public static AudioTrack audioTrack;
    public static final Companion Companion = new Companion();

    static {
        // Loading in the static initializer binds the native methods before any of them can be
        // called; if the library is missing, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("retro_bridge");
    }

    @JvmStatic
    public static final void initAudio(int sampleRate) {
        Companion.initAudio(sampleRate);
    }

    @JvmStatic
    public static final native void resetCore();

    @JvmStatic
    public static final void stopAudio() {
        Companion.stopAudio();
    }

    @JvmStatic
    public static final void writeAudio(short[] data, int size) {
        Companion.writeAudio(data, size);
    }

    public final native byte[] getSRAM();

    public final native boolean loadCore(String path);

    public final native boolean loadGame(String path);

    public final native boolean loadSRAM(byte[] data);

    public final native boolean loadState(byte[] state);

    public final native void resetVideoResolution();

    public final native void runFrame();

    public final native byte[] saveState();

    public final native void setAnalogState(int port, int index, int axis, short value);

    public final native void setPadState(int port, int button, boolean pressed);

    public final native void setSaveDirectory(String path);

    public final native void setSurface(Surface surface);

    public final native void setSystemDirectory(String path);

    public final native void unloadCore();

    public static final class Companion {
        @JvmStatic
        public final void initAudio(int sampleRate) {
            AudioTrack previous = LibretroEngine.audioTrack;
            // Releasing any earlier track means that calling initAudio again, for example with a
            // new sample rate, does not leave the old track holding resources.
            if (previous != null) {
                previous.release();
            }
            // 12 is CHANNEL_OUT_STEREO and 2 is ENCODING_PCM_16BIT; a failure result is negative,
            // so 4096 bytes is used instead, and the buffer is then made four times larger, e.g.
            // 3840 gives 15360 bytes.
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, 12, 2);
            int bufferSize = minBufferSize <= 0 ? 4096 : minBufferSize;
            // Media usage, music content, low-latency performance mode and stream transfer mode,
            // so samples are pushed with write calls as frames produce them.
            AudioTrack track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(2).build())
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(sampleRate).setEncoding(2).setChannelMask(12).build())
                    .setPerformanceMode(1).setBufferSizeInBytes(bufferSize * 4).setTransferMode(1).build();
            LibretroEngine.audioTrack = track;
            if (track != null) {
                track.play();
            }
        }

        @JvmStatic
        public final void resetCore() {
            LibretroEngine.resetCore();
        }

        @JvmStatic
        public final void stopAudio() {
            AudioTrack audioTrack = LibretroEngine.audioTrack;
            if (audioTrack != null) {
                audioTrack.stop();
            }
            // The field is cleared after release, so later writeAudio calls find no track and
            // return without writing.
            AudioTrack audioTrack2 = LibretroEngine.audioTrack;
            if (audioTrack2 != null) {
                audioTrack2.release();
            }
            LibretroEngine.audioTrack = null;
        }

        @JvmStatic
        public final void writeAudio(short[] data, int size) {
            Intrinsics.checkNotNullParameter(data, "data");
            try {
                AudioTrack audioTrack = LibretroEngine.audioTrack;
                // 3 is PLAYSTATE_PLAYING, so samples that arrive before play or after stop are
                // dropped; size counts shorts, not bytes.
                if (audioTrack != null && audioTrack.getPlayState() == 3) {
                    audioTrack.write(data, 0, size);
                }
            } catch (Exception e) {
                // The exception is logged and swallowed, so an audio failure never reaches the
                // caller.
                Log.e("LibretroEngine", "Erro ao gravar áudio: " + e.getMessage());
            }
        }
    }
}
