/*
 * Filename filter for one game's files. A name matches when it starts with hash (case-sensitive)
 * or equals exactFilename when that is non-empty, and it is rejected if it ends with ".state".
 * With hash "ab12", "ab12.bin" passes and "ab12.state" is rejected; "x.bin" passes only when
 * exactFilename is "x.bin".
 */
package app.pelbefen;

import java.io.File;
import java.io.FilenameFilter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class StateFileFilter implements FilenameFilter {
    public final String hash;
    /**
     * The holder's element is read on every accept call, so a change made after construction
     * affects later checks. It must be a non-null string, because its length is taken directly.
     */
    public final Ref.ObjectRef exactFilename;

    public StateFileFilter(String hash, Ref.ObjectRef exactFilename) {
        this.hash = hash;
        this.exactFilename = exactFilename;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File dir, String name) {
        String hash = this.hash;
        Intrinsics.checkNotNullParameter(hash, "$hash");
        Ref.ObjectRef exactFilename = this.exactFilename;
        Intrinsics.checkNotNullParameter(exactFilename, "$exactFilename");
        // Throws if the directory listing passes a null name.
        Intrinsics.checkNotNull(name);
        // Files matching the hash or the exact filename, excluding save states
        return (StringsKt.startsWith(name, hash, false) || (((CharSequence) exactFilename.element).length() > 0 && name.equals(exactFilename.element))) && !StringsKt.endsWith(name, ".state", false);
    }
}
