/*
 * Supplies a Handler bound to the main looper, whichever thread constructs it.
 */
package com.rallerel.microstep.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, so it can be created on any thread and still touch views.
 */
public class THandler extends Handler {

    public THandler() {
        super(Looper.getMainLooper());
    }
}
