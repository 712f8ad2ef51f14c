package app.pelbefen;

import java.io.File;
import java.io.FilenameFilter;

public final class StateFileFilter implements FilenameFilter {
    public final String hash;
    public final x2.l_2 exactFilename;

    public StateFileFilter(String hash, x2.l_2 exactFilename) {
        this.hash = hash;
        this.exactFilename = exactFilename;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        String hash = this.hash;
        x2.g.e(hash, "$hash");
        x2.l_2 exactFilename = this.exactFilename;
        x2.g.e(exactFilename, "$exactFilename");
        x2.g.b(str);
        // Files matching the hash or the exact filename, excluding save states
        return (E2.m_2.n0(str, hash, false) || (((CharSequence) exactFilename.e).length() > 0 && str.equals(exactFilename.e))) && !E2.m_2.h0(str, ".state", false);
    }
}
