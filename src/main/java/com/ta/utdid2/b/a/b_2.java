package com.ta.utdid2.b.a;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One file-backed store: a JSON object whose values carry a type letter ("s:", "i:", "l:", "f:",
 * "b:"), read when opened and rewritten whole on each commit.
 */
public class b_2 {
    private final File file;
    /**
     * Replaced whole by write after a successful rename, not patched in place.
     */
    private Map<String, Object> values = new HashMap<>();
    /**
     * Stamp of the file at the last read or write. a_5 compares it to the file to spot changes
     * made through another copy.
     */
    private long loadedModified;
    private long loadedLength;

    b_2(File file) {
        this.file = file;
        values = read();
    }

    public long getLong(String key, long defValue) {
        Object v = values.get(key);
        // Only a stored Long matches. An Integer under the key gives defValue, not a widened
        // value.
        return v instanceof Long ? (Long) v : defValue;
    }

    public String getString(String key, String defValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defValue;
    }

    public Map<String, ?> getAll() {
        // A copy, so callers can change it without touching the cache.
        return new HashMap<>(values);
    }

    public a_2 a() {
        return new a_2();
    }

    /**
     * True while the file is as this copy last read or wrote it.
     */
    public boolean a_5() {
        return file.lastModified() == loadedModified && file.length() == loadedLength;
    }

    private Map<String, Object> read() {
        Map<String, Object> map = new HashMap<>();
        // Taken before the exists check. A missing file gives 0 for both, so a_5 stays true until
        // the file appears.
        loadedModified = file.lastModified();
        loadedLength = file.length();
        if (!file.exists()) {
            return map;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The whole file goes into one buffer. The loop covers reads that return fewer bytes
            // than asked.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                // If the file shrinks while being read, only the bytes read are parsed.
                if (n < 0) break;
                off += n;
            }
            JSONObject json = new JSONObject(new String(data, 0, off, "UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String text = json.getString(key);
                // Drops the type letter and colon: "i:7" gives "7".
                String v = text.substring(2);
                switch (text.charAt(0)) {
                    case 'i': map.put(key, Integer.valueOf(v)); break;
                    case 'l': map.put(key, Long.valueOf(v)); break;
                    case 'f': map.put(key, Float.valueOf(v)); break;
                    case 'b': map.put(key, Boolean.valueOf(v)); break;
                    // "s" and any unknown letter keep the text as a String.
                    default: map.put(key, v);
                }
            }
        } catch (Exception e) {
            // Any parse error keeps the entries read so far and drops the rest, without throwing.
            e.printStackTrace();
        }
        return map;
    }

    private boolean write(Map<String, Object> map) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object v = entry.getValue();
                // The letter follows the runtime type. Anything else, such as a Double, is stored
                // as its toString under "s".
                char type = v instanceof Integer ? 'i' : v instanceof Long ? 'l'
                        : v instanceof Float ? 'f' : v instanceof Boolean ? 'b' : 's';
                json.put(entry.getKey(), type + ":" + v);
            }
            // Written beside the target, then renamed, so the old file stays until the rename.
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(json.toString().getBytes("UTF-8"));
            }
            if (!tmp.renameTo(file)) {
                // On a failed rename the cache and stamp keep their old values.
                return false;
            }
            values = map;
            // Stamped after the rename so that a_5 is true for this copy's own write.
            loadedModified = file.lastModified();
            loadedLength = file.length();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Collects changes and writes them on commit, over what the file holds at that moment.
     */
    public class a_2 {
        private final Map<String, Object> changes = new HashMap<>();
        /**
         * Removal marker, compared by identity, so no stored value can match it.
         */
        private final Object removed = new Object();
        private boolean clear = false;

        public a_2 a(String key, String value) { changes.put(key, value); return this; }

        public a_2 a(String key, int value) { changes.put(key, value); return this; }

        public a_2 a(String key, long value) { changes.put(key, value); return this; }

        public a_2 a(String key, float value) { changes.put(key, value); return this; }

        public a_2 a(String key, boolean value) { changes.put(key, value); return this; }

        public a_2 a(String key) { changes.put(key, removed); return this; }

        /**
         * Clear empties the whole file, then this batch's changes apply on top.
         */
        public a_2 b() { clear = true; return this; }

        public boolean commit() {
            // Rereads the file rather than using the cache, so changes made since open by another
            // copy are kept.
            Map<String, Object> map = clear ? new HashMap<String, Object>() : read();
            for (Map.Entry<String, Object> entry : changes.entrySet()) {
                // Putting a null String also removes the key.
                if (entry.getValue() == removed || entry.getValue() == null) {
                    map.remove(entry.getKey());
                } else {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
            // The batch is reset even if the write fails, so a second commit writes the file
            // without these changes.
            changes.clear();
            clear = false;
            return write(map);
        }
    }
}
