package com.ta.utdid2.b.a;

import java.io.File;

/**
 * A folder of key-value files, one file per store name; the copy that c keeps beside
 * SharedPreferences.
 */
public class d {
    private File dir;

    public d(String path) {
        dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Opens the named store; the mode is taken for SharedPreferences parity and not used.
     */
    public b_2 a(String name, int mode) {
        // Each call makes a new b_2 that reads the file again. Copies share no cached state.
        return new b_2(new File(dir, name));
    }
}
