// Stand-in for the Umeng update SDK (com.umeng.update): app self-update. Umeng's update server is gone: the
// check answers what a run set with setUpdateResponse, and "no update" when nothing is set. There is no
// package to download, so an update is installed only from a package already at downloadedFile's place.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Checks for a newer version of the app and installs it.
 */
public final class UmengUpdateAgent {

    private static final String PREFS = "umeng_update";

    private static UmengUpdateListener listener;

    private static UpdateResponse serverResponse;

    /**
     * Sets the newer version the update server offers; null (the default) means no update.
     */
    public static synchronized void setUpdateResponse(UpdateResponse response) {
        serverResponse = response;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** When true the SDK would show its own prompt; this stand-in has none. */
    public static void setUpdateAutoPopup(boolean popup) {
    }

    /**
     * Checks for an update; the listener gets {@link UpdateStatus#Yes} with the offered version,
     * or {@link UpdateStatus#No} with an empty response, on the main thread.
     */
    public static void update(Context context) {
        // The context is unused here. The SDK's check reads the app key from the app's manifest
        // through it and asks Umeng's server over the network.
        final UpdateResponse response;
        synchronized (UmengUpdateAgent.class) {
            response = serverResponse;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (response != null) {
                        listener.onUpdateReturned(UpdateStatus.Yes, response);
                    } else {
                        listener.onUpdateReturned(UpdateStatus.No, new UpdateResponse());
                    }
                }
            }
        });
    }

    /** True when the user chose to ignore this version. */
    public static boolean isIgnore(Context context, UpdateResponse response) {
        return response.version != null && response.version.equals(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("ignore_version", null));
    }

    public static void ignoreUpdate(Context context, UpdateResponse response) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("ignore_version", response.version).apply();
    }

    /** The downloaded package of this version, or null when there is none. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        File file = new File(context.getCacheDir(), "update_" + response.version + ".apk");
        return file.exists() ? file : null;
    }

    /** Would download the package; the server is gone, so nothing is fetched. */
    public static void startDownload(Context context, UpdateResponse response) {
    }

    /** Opens the system installer for the package. */
    public static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
