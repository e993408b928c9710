package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import io.rong.imkit.RongIM;

/**
 * What the job tests share: waiting for the backend's answers by condition (no fixed sleeps, so a loaded
 * machine only makes them slower), the launcher's route, start data for the backend stand-in, and the IM
 * kit's process singletons, cleared after each test.
 */
public abstract class JobTestBase extends AppTestBase {

    /**
     * Counts requests submitted but not yet finished. Raised in execute and lowered in
     * afterExecute, and read by settle. It is shared between the test thread and the pool's
     * threads, so it is atomic.
     */
    private final AtomicInteger inFlight = new AtomicInteger();
    /**
     * Replaced in every countRequests and shut down in stopPool, so each test has its own pool.
     */
    private ThreadPoolExecutor pool;

    /** The app's HTTP client runs its requests on a pool that counts them from submit to the end of their run. */
    @Before
    public void countRequests() throws Exception {
        // Cleared here as well as in stopPool, so a test starts clean even if state was left
        // before this class ran.
        clearProcessState();
        // Core size 0, no upper bound and a SynchronousQueue: every submitted request gets a
        // thread at once instead of waiting in a queue. Idle threads die after 10 s.
        pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable command) {
                // The count goes up before the task is handed on, so it is above zero from the
                // moment of submit. Counting inside the task would leave a gap in which settle
                // sees 0 while a request is pending.
                inFlight.incrementAndGet();
                super.execute(command);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                // Runs on the worker thread after the task ends, whether or not it threw, so every
                // increment gets its decrement.
                inFlight.decrementAndGet();
            }
        };
        // Must happen before any request the test makes. Requests sent earlier run on the client's
        // previous pool and are not counted.
        global().getClient().setThreadPool(pool);
        // On a loaded machine the client now and then finds its connection shut down before the request is sent
        // ("Connection has been shut down"); it then tries again, as it does for a refused connection.
        AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
    }

    @After
    public void stopPool() throws Exception {
        // shutdown lets running requests finish but takes no new ones; the wait then caps this at
        // 30 s.
        pool.shutdown();
        pool.awaitTermination(30, TimeUnit.SECONDS);  // no answer of this test reaches the next one
        clearProcessState();
    }

    /**
     * Process state that outlives a test: the IM kit and its listeners, and the last tap Utils.isFastClick keeps.
     * Each test starts and ends without them.
     */
    private static void clearProcessState() throws Exception {
        RongIM.setUserInfoProvider(null, false);
        RongIM.setConversationBehaviorListener(null);
        setStatic("io.rong.imkit.RongIM", "instance", null);
        setStatic("com.rallerel.microstep.util.RongCloudEvent", "instance", null);
        // Both tap fields go back to zero. The id gets an int 0, because a Long would not narrow
        // into an int field through Field.set.
        setStatic("com.rallerel.microstep.util.Utils", "lastClickTime", 0L);
        setStatic("com.rallerel.microstep.util.Utils", "lastClickId", 0);
    }

    /**
     * Sets a static field by class and field name, private fields included. A missing class or
     * field throws, which fails the setup.
     */
    private static void setStatic(String cls, String name, Object value) throws Exception {
        java.lang.reflect.Field field = Class.forName(cls).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, its clock moving with real time, until done holds; fails after 30 s. */
    protected void until(BooleanSupplier done) {
        // The deadline is in real time, so a condition that never holds fails after 30 s however
        // far the looper's clock has been run.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idleFor(50);
        }
    }

    /** Waits (at most 30 s) until actual gives expected, then asserts it, so a timeout tells what it gave. */
    protected void untilEquals(Object expected, Callable<?> actual) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Unlike until, reaching the deadline does not throw here; the loop just ends and the
        // assertEquals below fails showing both values. actual is called again there, so it must
        // give the same answer on repeated calls.
        while (!expected.equals(actual.call()) && System.currentTimeMillis() < end) {
            idleFor(50);
        }
        assertEquals(expected, actual.call());
    }

    /**
     * Waits until the app has no request in flight, no answer being parsed and its main looper nothing due: the
     * answers are shown.
     */
    protected void settle() {
        // All three must hold at once. A request can finish, so the count is 0, while its answer
        // is still being parsed on a separate thread, and the parsed answer is then posted to the
        // main looper. Checking only the count would return before the screen shows the answer.
        until(() -> inFlight.get() == 0 && !parsing() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The HTTP client's JSON handler parses each answer on a new thread (Thread-n), which then posts it. */
    private static boolean parsing() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Pool workers get names from the default thread factory, which do not match; only the
            // plain Thread constructor's names do.
            if (t.getKey().getName().matches("Thread-\\d+")) {
                // An empty stack means the thread has not begun running code, so it counts as busy
                // and settle keeps waiting.
                if (t.getValue().length == 0) {
                    return true;  // started, not yet running
                }
                for (StackTraceElement frame : t.getValue()) {
                    // Any frame in the HTTP library's package marks the thread as still working on
                    // an answer. Other Thread-n threads are ignored.
                    if (frame.getClassName().startsWith("com.loopj.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The screen the manifest's launcher intent routes to (the launcher only routes on). */
    protected Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            // asSubclass throws ClassCastException if the class the manifest names is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return startNext(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected interface Edit {
        void apply(JSONObject data) throws Exception;
    }

    /** Restarts the backend stand-in on its start data (stubs/backend/data.json) as edit changes it. */
    protected void serverWith(Edit edit) throws Exception {
        // A relative path, so the tests must run with the module root as working directory.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                StandardCharsets.UTF_8));
        edit.apply(data);
        // The edited copy goes to a temp file, leaving the shared start data unchanged for other
        // tests. deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        String before = System.getProperty("microstep.data");
        // The property is set only around the start call and restored in finally, even when start
        // throws.
        System.setProperty("microstep.data", file.getPath());
        try {
            server = BackendServer.start(PORT);
        } finally {
            // System.setProperty rejects a null value, so a property that was absent before is
            // restored by clearing it.
            if (before == null) {
                System.clearProperty("microstep.data");
            } else {
                System.setProperty("microstep.data", before);
            }
        }
    }

    /** Restarts the backend stand-in with these settings of data.json changed (name, value, ...). */
    protected void serverWithSettings(Object... kv) throws Exception {
        serverWith(data -> {
            // kv is read in pairs, name then value: ("a", 1, "b", true) puts a=1 and b=true into
            // the settings object. An odd count throws ArrayIndexOutOfBoundsException, and a
            // non-String name throws ClassCastException.
            for (int i = 0; i < kv.length; i += 2) {
                data.getJSONObject("settings").put((String) kv[i], kv[i + 1]);
            }
        });
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
