// Stand-in for the native bridge retro_bridge and the libretro cores behind LibretroEngine: those are an
// engine and a renderer for Android devices and are not rebuilt here. This Robolectric shadow loads no
// library; it runs a tiny fake console whose frames, pad, SRAM and saved states behave like a core's.
package com.garderex.player;

import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs a fake console in plain Java in place of the engine's native methods. loadCore accepts a
 * core by its file name alone, and loadGame then needs a nonempty ROM file: it keys the state to
 * the ROM's SHA-256 hash, clears the counters and SRAM, and starts audio. Each runFrame sleeps
 * about one frame, counts it, bumps one SRAM byte per held button, and writes a square tone while
 * any button is held. saveState and loadState pack the magic, hash, frame count, pad bits, analog
 * values and SRAM, and loadState refuses another size, magic or ROM.
 */
@Implements(value = LibretroEngine.class, isInAndroidSdk = false)
public class ShadowLibretroEngine {
    static final int SAMPLE_RATE = 44100;
    static final int FRAME_MILLIS = 16;
    static final int SRAM_SIZE = 8192;
    static final byte[] MAGIC = {'R', 'S', 'T', '1'};

    // The engine whose game is loaded: resetCore is static, as in the bridge
    private static volatile ShadowLibretroEngine current;

    private boolean coreLoaded;
    private byte[] romHash;
    private int frameCount;
    private int padState;
    private final short[] analog = new short[4];
    private final byte[] sram = new byte[SRAM_SIZE];

    @Implementation
    protected static void __staticInitializer__() {
        // The real static block also creates the companion before loading the library
        ReflectionHelpers.setStaticField(LibretroEngine.class, "Companion", new LibretroEngine.Companion());
    }

    @Resetter
    public static void reset() {
        current = null;
    }

    @Implementation
    protected synchronized boolean loadCore(String path) {
        coreLoaded = new File(path).getName().matches("lib.+_libretro_android\\.so");
        return coreLoaded;
    }

    @Implementation
    protected boolean loadGame(String path) {
        File rom = new File(path);
        if (!coreLoaded || !rom.isFile() || rom.length() == 0) {
            return false;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(rom.toPath()));
            synchronized (this) {
                romHash = hash;
                frameCount = 0;
                padState = 0;
                Arrays.fill(sram, (byte) 0);
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
        current = this;
        LibretroEngine.initAudio(SAMPLE_RATE);
        return true;
    }

    @Implementation
    protected void runFrame() {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        short[] samples = new short[SAMPLE_RATE / 60 * 2];
        synchronized (this) {
            frameCount++;
            for (int button = 0; button < 16; button++) {
                if ((padState & (1 << button)) != 0) {
                    sram[button]++;
                }
            }
            // A square tone while a button is held, silence otherwise
            if (padState != 0) {
                for (int i = 0; i < samples.length; i += 2) {
                    samples[i] = samples[i + 1] = (short) ((i / 100) % 2 == 0 ? 2000 : -2000);
                }
            }
        }
        LibretroEngine.writeAudio(samples, samples.length);
    }

    @Implementation
    protected synchronized byte[] saveState() {
        if (romHash == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(MAGIC.length + romHash.length + 4 + 4 + analog.length * 2 + SRAM_SIZE);
        buffer.put(MAGIC).put(romHash).putInt(frameCount).putInt(padState);
        for (short value : analog) {
            buffer.putShort(value);
        }
        buffer.put(sram);
        return buffer.array();
    }

    @Implementation
    protected synchronized boolean loadState(byte[] state) {
        int size = MAGIC.length + 32 + 4 + 4 + analog.length * 2 + SRAM_SIZE;
        if (romHash == null || state.length != size
                || !Arrays.equals(Arrays.copyOfRange(state, 0, MAGIC.length), MAGIC)
                || !Arrays.equals(Arrays.copyOfRange(state, MAGIC.length, MAGIC.length + 32), romHash)) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(state, MAGIC.length + 32, size - MAGIC.length - 32);
        frameCount = buffer.getInt();
        padState = buffer.getInt();
        for (int i = 0; i < analog.length; i++) {
            analog[i] = buffer.getShort();
        }
        buffer.get(sram);
        return true;
    }

    @Implementation
    protected synchronized byte[] getSRAM() {
        return sram.clone();
    }

    @Implementation
    protected synchronized boolean loadSRAM(byte[] data) {
        System.arraycopy(data, 0, sram, 0, Math.min(data.length, SRAM_SIZE));
        return true;
    }

    @Implementation
    protected synchronized void setPadState(int port, int button, boolean pressed) {
        if (port == 0) {
            padState = pressed ? padState | (1 << button) : padState & ~(1 << button);
        }
    }

    @Implementation
    protected synchronized void setAnalogState(int port, int index, int axis, short value) {
        if (port == 0 && index < 2 && axis < 2) {
            analog[index * 2 + axis] = value;
        }
    }

    @Implementation
    protected void setSurface(Surface surface) {
        // Nothing is drawn
    }

    @Implementation
    protected void resetVideoResolution() {
    }

    @Implementation
    protected void setSystemDirectory(String path) {
    }

    @Implementation
    protected void setSaveDirectory(String path) {
    }

    @Implementation
    protected void unloadCore() {
        synchronized (this) {
            coreLoaded = false;
            romHash = null;
        }
        if (current == this) {
            current = null;
        }
        LibretroEngine.stopAudio();
    }

    @Implementation
    protected static void resetCore() {
        ShadowLibretroEngine engine = current;
        if (engine != null) {
            synchronized (engine) {
                engine.frameCount = 0;
            }
        }
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    public synchronized boolean isPressed(int button) {
        return (padState & (1 << button)) != 0;
    }

    public synchronized short getAnalogState(int index, int axis) {
        return analog[index * 2 + axis];
    }
}
