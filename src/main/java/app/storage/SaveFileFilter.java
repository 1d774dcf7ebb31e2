package app.storage;

import java.io.File;
import java.io.FilenameFilter;

// Accepts save files named G<digits>.sav.
public final class SaveFileFilter implements FilenameFilter {
    /**
     * matches needs the whole name to fit, so G12.sav.bak is rejected.
     */
    @Override
    public final boolean accept(File dir, String name) {
        // "G", then any number of digits (possibly none), then ".sav".
        return name.matches("G[0-9]*\\.sav");
    }
}
