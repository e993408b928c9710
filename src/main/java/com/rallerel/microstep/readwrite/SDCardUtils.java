/*
 * Resolves per-purpose folders under a "microstep" root, preferring external storage and otherwise
 * the app's internal files directory, and creates them on demand. Every public method goes through
 * getDir, so each call checks the storage state again and can land under a different root if
 * external storage is mounted or removed between calls.
 */
package com.rallerel.microstep.readwrite;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * App folders on shared storage (the camera and crop apps write portraits there), falling back to
 * the app's own storage when shared storage is not writable.
 */
public class SDCardUtils {

    private static final String ROOT = "microstep";
    private static final String PORTRAIT = "portrait";
    private static final String LOGS = "logs";

    /**
     * Creates the app folders.
     */
    public static void initPath(Context context) {
        getDir(context, PORTRAIT);
        getDir(context, LOGS);
    }

    /**
     * Absolute path of a portrait image named name (a millisecond timestamp), with its folder
     * created.
     */
    public static String getHeadPortraitPath(Context context, String name) {
        return new File(getDir(context, PORTRAIT), name + ".jpg").getAbsolutePath();
    }

    /**
     * Writes content to the log file fileName, replacing it.
     */
    public static void writeLogs(String fileName, String content, Context context) {
        // The stream is opened without append, so an existing file of that name is truncated. A
        // failure to open or write is only printed, and the caller gets no result.
        try (FileOutputStream out = new FileOutputStream(new File(getDir(context, LOGS), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the external root when storage reports MEDIA_MOUNTED and the folder exists or can be
     * made, otherwise the internal files directory. The subfolder is then created if it is
     * missing.
     */
    private static File getDir(Context context, String name) {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStorageDirectory(), ROOT);
            // If the folder can't be created even though storage is mounted, root is cleared so
            // that the internal fallback below is used.
            if (!root.isDirectory() && !root.mkdirs()) {
                root = null;
            }
        }
        if (root == null) {
            root = new File(context.getFilesDir(), ROOT);
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }
}
