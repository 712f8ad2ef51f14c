/*
 * Kotlin Function1 that turns a Number into a two-digit lowercase hex string of its low byte. Both
 * shared instances, HEX and HEX_ALT, give the same output, because their branches format the same
 * way.
 */
package app.pelbefen;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HexByteFormatter extends Lambda implements Function1 {
    public static final HexByteFormatter HEX = new HexByteFormatter(1, 0);
    public static final HexByteFormatter HEX_ALT = new HexByteFormatter(1, 1);
    public final int kind;

    /**
     * arity goes to Kotlin's Lambda base. Both instances use 1, matching Function1's single
     * argument.
     */
    public HexByteFormatter(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // byteValue keeps only the low 8 bits. 300 becomes 44 and formats as "2c". 255
                // becomes -1, and "%02x" prints a negative Byte as its unsigned value, so the
                // result is "ff".
                byte value = ((Number) obj).byteValue();
                // The zero-padded width of 2 turns 10 into "0a" rather than "a", so every result
                // is exactly two characters.
                String str = "%02x";
                Object[] objArr = {Byte.valueOf(value)};
                String str2 = String.format(str, Arrays.copyOf(objArr, 1));
                return str2;
            default:
                byte value2 = ((Number) obj).byteValue();
                String str3 = "%02x";
                Object[] objArr2 = {Byte.valueOf(value2)};
                String str4 = String.format(str3, Arrays.copyOf(objArr2, 1));
                return str4;
        }
    }
}
