/*
 * Keeps a named set of preferences in two copies, local SharedPreferences and externalPrefs, and
 * reconciles them. The constructor reads the storage state, opens the external copy, copies one
 * side over the other and may stamp both sides with "t2". Callers then stage changes with
 * putString or remove, which write to the local editor and, when it exists, the external editor.
 * They must call commit to write those changes and stamp "t"; nothing staged locally is persisted
 * before then. getString reads the local copy first and falls back to the external one.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Key-value store kept both in SharedPreferences and in a file store on external storage;
 * the two copies are synchronised using the "t" / "t2" timestamps.
 */
public class c {
    private String name = "";
    private String basePath = "";
    private boolean preferSecondary = false;
    private SharedPreferences localPrefs = null;
    private b_2 externalPrefs = null;
    /**
     * Set only in the constructor, from the storage state; while it is false, prepareEditors
     * creates no externalEditor.
     */
    private boolean externalWritable = false;
    private boolean externalReadable = false;
    /**
     * Created once by prepareEditors and reused across commits, so staged changes build up until
     * the next commit.
     */
    private SharedPreferences.Editor localEditor = null;
    private b_2.a_2 externalEditor = null;
    private Context mContext = null;
    private d externalStore = null;
    /**
     * Chooses the stamp that steers reconciliation: "t" when false and "t2" when true. When true,
     * commit also writes no "t".
     */
    private boolean timestampMode = false;

    /**
     * Example outside timestamp mode: local "t" is 500 and external "t" is 300. Local is newer, so
     * it is copied over external. The local variables still hold 500 and 300, so the final check
     * sees them differ and writes a fresh "t2" to both sides. On a first run both stamps are 0, so
     * local is copied over external and both sides get "t2".
     */
    public c(Context context, String basePath, String name, boolean preferSecondary, boolean timestampMode) {
        long localLastSave = 0, secondLastSave = 0;

        this.preferSecondary = preferSecondary;
        this.timestampMode = timestampMode;

        this.name = name;
        this.basePath = basePath;
        this.mContext = context;
        if (this.mContext != null) {
            this.localPrefs = this.mContext.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            localLastSave = this.localPrefs.getLong("t", 0);
        }

        String sdcard = null;
        try {
            sdcard = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only MEDIA_MOUNTED allows writing, and MEDIA_MOUNTED_READ_ONLY allows reading alone; any
        // other state leaves both flags false.
        if (!f.isEmpty(sdcard)) {
            if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
                this.externalWritable = true;
                this.externalReadable = true;
            } else if (sdcard.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                this.externalReadable = true;
                this.externalWritable = false;
            } else {
                this.externalWritable = false;
                this.externalReadable = false;
            }
        } else {
            this.externalWritable = false;
            this.externalReadable = false;
        }

        // The external copy is opened only when storage is readable or writable, a context exists
        // and basePath passes f.isEmpty; otherwise secondLastSave stays 0.
        if ((this.externalReadable || this.externalWritable) && mContext != null && !f.isEmpty(basePath)) {
            this.externalStore = this.openExternal(basePath);
            if (this.externalStore != null) {
                try {
                    // An exception in this block is swallowed. If it happens before the "t" read,
                    // secondLastSave stays 0, which the final stamp check then treats as a
                    // mismatch or, when local is also 0, as a first run.
                    this.externalPrefs = this.externalStore.a(name, Context.MODE_PRIVATE);
                    secondLastSave = this.externalPrefs.getLong("t", 0);
                    if(!timestampMode) {
                        if (localLastSave > secondLastSave) {
                            // The destination is fetched again after each copy so that the field
                            // reflects what was just written.
                            this.migrateToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.a(name,
                                    Context.MODE_PRIVATE);
                        } else if (localLastSave < secondLastSave) {
                            // External is newer, so local is cleared and refilled from
                            // externalPrefs.
                            this.migrateToLocal(this.externalPrefs, this.localPrefs);
                            this.localPrefs = this.mContext.getSharedPreferences(name,
                                    Context.MODE_PRIVATE);
                        } else if (localLastSave == secondLastSave) {
                            // Equal stamps, including both being 0, are resolved in favour of
                            // local, whose contents are copied over external.
                            this.migrateToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.a(name,
                                    Context.MODE_PRIVATE);
                        }
                    } else {
                        // in timestamp mode the "t2" values decide the direction and the final check below
                        localLastSave = this.localPrefs.getLong("t2", 0);
                        secondLastSave = this.externalPrefs.getLong("t2", 0);

                        if( localLastSave < secondLastSave && localLastSave > 0 ) {
                            this.migrateToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.a(name,
                                    Context.MODE_PRIVATE);
                        } else if( localLastSave > secondLastSave && secondLastSave > 0 ) {
                            this.migrateToLocal(this.externalPrefs, this.localPrefs);
                            this.localPrefs = this.mContext.getSharedPreferences(name,
                                    Context.MODE_PRIVATE);
                        } else if(localLastSave == 0 && secondLastSave > 0) {
                            // Only external has a "t2" stamp, so its contents replace local.
                            this.migrateToLocal(this.externalPrefs, this.localPrefs);
                            this.localPrefs = this.mContext.getSharedPreferences(name,
                                    Context.MODE_PRIVATE);
                        } else if(secondLastSave == 0 && localLastSave > 0) {
                            // Only local has a "t2" stamp, so its contents are copied over
                            // external.
                            this.migrateToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.a(name,
                                    Context.MODE_PRIVATE);
                        } else if(localLastSave == secondLastSave) {
                            // Equal "t2" values, including both being 0, copy local over external.
                            this.migrateToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.a(name,
                                    Context.MODE_PRIVATE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // In timestamp mode the compared values are the "t2" stamps, and "t2" is written only when
        // both are 0, so stamps that merely differ are left as they are. Example: on a first run
        // both are 0, so each side receives the same new "t2" and the next construction finds them
        // equal.
        if (localLastSave != secondLastSave
                || (localLastSave == 0 && secondLastSave == 0)) {
            // One value is used for both writes so that the two "t2" stamps match exactly.
            long t = System.currentTimeMillis();

            if (!this.timestampMode
                    || (this.timestampMode && localLastSave == 0
                    && secondLastSave == 0)) {
                if (this.localPrefs != null) {
                    SharedPreferences.Editor etor = this.localPrefs.edit();
                    etor.putLong("t2", t);
                    etor.commit();
                }

                // Failures while writing the external stamp are swallowed; the local stamp has
                // already been committed.
                try {
                    if (this.externalPrefs != null) {
                        b_2.a_2 editor = this.externalPrefs.a();
                        editor.a("t2", t);
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Besides returning the new store, this method caches it in externalStore. commit depends on
     * that cache when it reloads externalPrefs after opening the store late.
     */
    private d openExternal(String dirName) {
        d es = null;

        File file = this.externalDir(dirName);
        if (file != null) {
            String path = file.getAbsolutePath();
            es = new d(path);
            this.externalStore = es;
        }

        return es;
    }

    /**
     * Joins the external storage root with dirName and creates the directory when it is missing.
     * The File is returned whether or not mkdirs succeeds, and null is returned only when there is
     * no storage root.
     */
    private File externalDir(String dirName) {
        File file = null;
        File sdcardDir = Environment.getExternalStorageDirectory();
        if (sdcardDir != null) {
            file = new File(String.format("%s%s%s",
                    sdcardDir.getAbsolutePath(), File.separator, dirName));
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return file;
    }

    /**
     * Copies entries of type String, Integer, Long, Float and Boolean; other types, such as string
     * sets, are skipped. Nothing happens when either side is null.
     */
    private void migrateToExternal(SharedPreferences localPrefs, b_2 externalPrefs) {
        if (localPrefs == null || externalPrefs == null)
            return;
        b_2.a_2 editor = externalPrefs.a();
        if (editor != null) {
            editor.b();
            Map<String, ?> all = localPrefs.getAll();
            Iterator<?> iterator = all.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> entry = (Map.Entry<String, ?>) iterator
                        .next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    editor.a(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.a(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    editor.a(key, ((Long) value).longValue());
                } else if (value instanceof Float) {
                    editor.a(key, ((Float) value).floatValue());
                } else if (value instanceof Boolean) {
                    editor.a(key, ((Boolean) value).booleanValue());
                }
            }
            editor.commit();
        }
    }

    /**
     * Local is cleared before the copy, so any local entry of a type not handled here, such as a
     * string set, is lost. Editor.commit writes synchronously, and its result is ignored.
     */
    private void migrateToLocal(b_2 externalPrefs, SharedPreferences localPrefs) {
        if (externalPrefs == null || localPrefs == null)
            return;
        SharedPreferences.Editor editor = localPrefs.edit();
        if (editor != null) {
            editor.clear();

            Map<String, ?> all = externalPrefs.getAll();
            Iterator<?> iterator = all.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> entry = (Map.Entry<String, ?>) iterator
                        .next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                }
            }

            editor.commit();
        }
    }

    /**
     * Returns false when there is no external copy. When externalPrefs.a_5() returns false, a full
     * commit runs, which commits and stamps any changes staged by earlier putString or remove
     * calls before the next change is staged.
     */
    private boolean commitExternal() {
        boolean syncState = false;
        if (this.externalPrefs != null) {
            syncState = this.externalPrefs.a_5();
            if (!syncState) {
                this.commit();
            }
        }
        return syncState;
    }

    /**
     * Editors are created lazily and only once. commitExternal runs at the end, so putString and
     * remove both give it a chance to commit before they stage anything.
     */
    private void prepareEditors() {
        if (this.localEditor == null && this.localPrefs != null) {
            this.localEditor = this.localPrefs.edit();
        }

        if (this.externalWritable && this.externalEditor == null
                && this.externalPrefs != null) {
            this.externalEditor = this.externalPrefs.a();
        }

        this.commitExternal();
    }

    public void putString(String key, String value) {
        // The key "t" is refused so that callers cannot overwrite the commit stamp; "t2" is not
        // guarded.
        if (f.isEmpty(key) || key.equals("t")) {
            return;
        }

        prepareEditors();

        // Changes are only staged here; nothing reaches local SharedPreferences until commit()
        // runs.
        if (this.localEditor != null) {
            this.localEditor.putString(key, value);
        }

        if (this.externalEditor != null) {
            this.externalEditor.a(key, value);
        }
    }

    public void remove(String key) {
        if (f.isEmpty(key) || key.equals("t")) {
            return;
        }

        prepareEditors();

        if (this.localEditor != null) {
            this.localEditor.remove(key);
        }

        if (this.externalEditor != null) {
            this.externalEditor.a(key);
        }
    }

    /**
     * Returns false if either editor's commit fails; the "t" stamp is written to both sides, and
     * only outside timestamp mode.
     */
    public boolean commit() {
        // Both sides receive the same timestamp, so the next constructor finds the two "t" stamps
        // equal and copies local over external.
        long t = System.currentTimeMillis();
        boolean result = true;

        if (this.localEditor != null) {
            if( !this.timestampMode  ) {
                if( this.localPrefs != null )
                    this.localEditor.putLong("t", t);
            }
            // Editor.commit is synchronous. A false return marks the whole commit as failed, but
            // the external side is still attempted.
            if (!this.localEditor.commit())
                result = false;
        }
        // The file store carries the same "t", so that the newer side can be told on start.
        if (!this.timestampMode && this.externalEditor != null) {
            this.externalEditor.a("t", t);
        }

        if (this.localPrefs != null && this.mContext != null) {
            this.localPrefs = this.mContext.getSharedPreferences(this.name,
                    Context.MODE_PRIVATE);
        }

        String sdcard = null;
        try {
            sdcard = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!f.isEmpty(sdcard)) {
            if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
                // The external copy was not available until now, for example because storage was
                // unmounted at construction, so it is opened and reconciled here. Outside
                // timestamp mode local is copied over external, and because local already holds
                // the fresh "t", the copy carries it. In timestamp mode external is copied over
                // local.
                if (this.externalPrefs == null) {
                    d es = this.openExternal(this.basePath);
                    if (es != null) {
                        this.externalPrefs = es.a(this.name,
                                Context.MODE_PRIVATE);
                        if( !this.timestampMode )
                            this.migrateToExternal(this.localPrefs,
                                this.externalPrefs);
                        else
                            this.migrateToLocal(this.externalPrefs, this.localPrefs);
                        this.externalEditor = this.externalPrefs.a();
                    }
                } else if (this.externalEditor != null) {
                    // Reached only when the external copy already existed; its staged edits are
                    // committed, and a failure makes the result false. When storage is not
                    // mounted, these edits remain staged.
                    if (!this.externalEditor.commit()) {
                        result = false;
                    }
                }
            }

            if (sdcard.equals(Environment.MEDIA_MOUNTED)
                    || (sdcard.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && this.externalPrefs != null)) {
                try {
                    // Reloads externalPrefs from the cached store; an exception leaves the
                    // previous value in place.
                    if (this.externalStore != null)
                        this.externalPrefs = this.externalStore.a(this.name,
                                Context.MODE_PRIVATE);
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Runs commitExternal first, which may commit staged changes. A local value is returned unless
     * f.isEmpty rejects it; otherwise the external value is returned, and when there is no
     * external copy the result is the empty default.
     */
    public String getString(String key) {
        this.commitExternal();

        if (this.localPrefs != null) {
            String localValue = this.localPrefs.getString(key, "");
            if (!f.isEmpty(localValue)) {
                return localValue;
            }
        }

        if (this.externalPrefs != null) {
            return this.externalPrefs.getString(key, "");
        }
        return "";
    }
}
