/*
 * Drives the step-counting services with Robolectric's sensor, power, notification and
 * package-manager shadows. Results are checked on screens, in the status-bar notification, and in
 * the backend's replies to call(). walk and step build sensor events and both pass through send,
 * which advances one timestamp in sampleTime so the detectors see real gaps between samples.
 * serverUser and field reach by reflection into the server object's user store, to read or plant
 * state that no request reports. Sensors are added before a service is created.
 */
package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.main.account.LoginActivity;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.main.home.SensitivityActivity;
import com.rallerel.microstep.main.mine.SettingActivity;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.sysService.ServiceHandle;
import com.rallerel.microstep.sysService.StepService;
import com.rallerel.microstep.sysService.SystemStepService;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Background step counting: the step services fed by Robolectric's sensor shadows, the uploads to the backend
 * stand-in, the step notification and its taps, the restart and stop broadcasts, the server's reset, location and
 * the sensitivity screen (jobs 48, 50, 53-56, 58, 60, 62-64).
 */
public class StepJobsTest extends JobTestBase {

    /** Rise above gravity of a brisk step (counted at the default sensitivity) and of a gentle one (not). */
    private static final float BRISK = 3f, GENTLE = 1.8f;

    /**
     * Robolectric's application, used for system services, broadcasts and the started-activity and
     * started-service queues.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Nanosecond timestamp shared by all events a test sends. JUnit creates a new instance for
     * each test method, so it starts at 0 in every test.
     */
    private long sampleTime;

    /** Jobs 53 and 55: accelerometer steps reach home and the notification; every 100th step is uploaded. */
    @Test
    public void walkingShowsOnHomeAndInNotificationAndIsUploadedEveryHundredSteps() throws Exception {
        String token = loginAs("13800000051").optString("token");
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        // create() and then startCommand(flags 0, startId 1) runs onStartCommand, as a real start
        // would.
        Robolectric.buildService(StepService.class).create().startCommand(0, 1);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        // 99 steps stays one short of the upload point: home shows 99 while the server still
        // reports 0, proving no upload has happened yet.
        walk(accelerometer, 99, BRISK);
        settle();
        assertEquals("99", text(home, R.id.tv_my_stpes));
        assertEquals(0, call("info", Map.of("token", token)).getJSONObject("data").getInt("walk_count"));

        // The 100th step crosses the threshold, so the screen, the notification title, the
        // server's walk_count and the ranking's first entry must all read 100.
        walk(accelerometer, 1, BRISK);
        settle();
        assertEquals("100", text(home, R.id.tv_my_stpes));
        assertEquals("今日步数：100", notificationTitle());
        assertEquals(100, call("info", Map.of("token", token)).getJSONObject("data").getInt("walk_count"));
        JSONArray rank = call("rank_sport", Map.of("token", token, "page", 1)).getJSONArray("data");
        assertEquals(100, rank.getJSONObject(0).getInt("count"));
    }

    /** Job 54 and the logged-out guard: the step-detector service counts one step per event, only while logged in. */
    @Test
    public void stepDetectorServiceCountsOnlyWhileLoggedIn() throws Exception {
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        Robolectric.buildService(SystemStepService.class).create().startCommand(0, 1);
        // This step is sent before any login, so the count must stay at 0.
        step(detector, 1);
        assertEquals(0, global().getTodayStepCount());

        String token = loginAs("13800000054").optString("token");
        // 100 detector events after login give exactly 100 steps, one per event, and reach the
        // upload point.
        step(detector, 100);
        settle();
        assertEquals(100, global().getTodayStepCount());
        assertEquals("今日步数：100", notificationTitle());
        assertEquals(100, call("info", Map.of("token", token)).getJSONObject("data").getInt("walk_count"));
    }

    /** The step services keep only the CPU awake while they count, not the screen. */
    @Test
    public void stepServicesHoldAPartialWakeLock() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_STEP_DETECTOR);
        // Both packages hold a StepService and a SystemStepService, and all four are checked.
        for (Class<? extends android.app.Service> service : java.util.List.of(StepService.class, SystemStepService.class,
                com.rallerel.microstep.stepCount.StepService.class, com.rallerel.microstep.stepCount.SystemStepService.class)) {
            Robolectric.buildService(service).create().startCommand(0, 1);
            // getLatestWakeLock returns the most recently created lock, so each iteration inspects
            // the lock of the service it just started.
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(service.getName(), lock.isHeld());
            // The exact match with PARTIAL_WAKE_LOCK also rules out extra level or flag bits such
            // as a screen level or ACQUIRE_CAUSES_WAKEUP.
            assertEquals(service.getName(), PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
        }
    }

    /** Job 58 and the server's reset: info brings the day's count, an upload answered with clear=1 zeroes it. */
    @Test
    public void userInfoBringsServerStepsAndClearZeroesThem() throws Exception {
        JSONObject user = loginAs("13800000058");
        // The server is given 300 steps before the app asks for them, so the value can only have
        // arrived through the info reply.
        call("position_update", Map.of("token", user.optString("token"), "count", 300));
        // Posting this model on the default bus triggers the user-info re-query; settle() lets the
        // reply arrive before the asserts.
        EventBus.getDefault().post(new UpdateTypeModel(true, UpdateType.REQUEST_RE_QUERY_USER_INFO));
        settle();
        assertEquals(300, global().getTodayStepCount());
        assertEquals("今日步数：300", notificationTitle());

        // Backdating lastUploadDay to yesterday makes the next upload come back with clear=1, as
        // this test's description says.
        serverUser(user.getInt("uid"), "lastUploadDay", LocalDate.now().minusDays(1).toString());
        // ServiceHandle is built directly with the app, the application object and the default
        // bus, so an upload runs without any service.
        new ServiceHandle(app, global(), EventBus.getDefault()).uploadStepCount();
        settle();
        assertEquals(0, global().getTodayStepCount());
    }

    /** Jobs 48 and 62: the Settings switch shows or removes the notification; its taps reach the receiver (home,
     *  settings, or login when logged out). */
    @Test
    public void notificationFollowsSettingsSwitchAndItsTapsReachTheReceiver() throws Exception {
        loginAs("13800000062");
        // The count is planted directly, so the title can be checked without walking.
        global().setTodayStepCount(42);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // Row 1 is off: the notification must be gone and the label must flip.
        pickSwitch(settings.get(), 1);
        assertNull(notification());
        assertEquals("关", text(settings.get(), R.id.tv_switch));
        assertFalse(global().isStayInStatusBar());
        pickSwitch(settings.get(), 0);
        assertEquals("开", text(settings.get(), R.id.tv_switch));
        assertEquals("今日步数：42", notificationTitle());

        Notification shown = notification();
        // send() fires the PendingIntent; while logged in, the tap must lead to MainActivity.
        shown.contentIntent.send();
        idleFor(200);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.pause();
        // apply() inflates the RemoteViews into real views, so the image's click PendingIntent can
        // be fired with performClick.
        shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_img).performClick();
        idleFor(200);
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The same notification tapped after logout must lead to the login screen instead.
        global().setLogin(false);
        shown.contentIntent.send();
        idleFor(200);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Jobs 63 and 56: the app and unlock start the accelerometer service; boot (both step sensors) starts both. */
    @Test
    public void appStartUnlockAndBootStartTheStepServices() {
        // The app's own start already queued exactly one StepService start before the test body
        // ran; the null check proves there was no second one.
        assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(global().isNeedCallback());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idleFor(100);
        assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        // With both step-sensor features reported, boot must start SystemStepService and then
        // StepService; the queue is read in start order.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(100);
        assertEquals(SystemStepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Job 64: the close broadcast stops both services. */
    @Test
    public void closeBroadcastStopsTheServices() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_STEP_DETECTOR);
        ServiceController<StepService> steps = Robolectric.buildService(StepService.class).create().startCommand(0, 1);
        // SystemStepService is only created, not started, and the close broadcast must still stop
        // it.
        ServiceController<SystemStepService> system = Robolectric.buildService(SystemStepService.class).create();
        app.sendBroadcast(new Intent("com.rallerel.microstep.util.ACTION_CLOSE_SERVICE"));
        idleFor(100);
        // isStoppedBySelf is true only once the service has called stopSelf.
        assertTrue(shadowOf(steps.get()).isStoppedBySelf());
        assertTrue(shadowOf(system.get()).isStoppedBySelf());
    }

    /** Job 60: no fix is taken before the permission; once granted the fix is stored and sent with the next upload. */
    @Test
    public void locationIsTakenAfterPermissionAndSentWithTheUpload() throws Exception {
        JSONObject user = loginAs("13800000060");
        // Plants a fix of latitude 31.25 and longitude 121.5; the finally block clears it so later
        // tests see no fix.
        LocationClient.setDeviceLocation(31.25, 121.5, "上海");
        try {
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            idleFor(500);
            // Before the permission is granted no fix is stored, so the preference still returns
            // its default "".
            assertEquals("", SharePreManager.getString("longitude", ""));

            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // The activity's callback is called directly with request code 6 and a granted result,
            // as if the user had accepted the prompt.
            home.get().onRequestPermissionsResult(6, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            idleFor(200);
            assertEquals("121.5", SharePreManager.getString("longitude", ""));
            assertEquals("31.25", SharePreManager.getString("latitude", ""));

            // Pausing home starts the upload, and the server's "x" field must then hold the stored
            // longitude.
            home.pause();
            settle();
            assertEquals("121.5", serverUser(user.getInt("uid"), "x"));
        } finally {
            LocationClient.clearDeviceLocation();
        }
    }

    /** Job 50 and the detector's threshold: a higher rate on the seek bar lets gentle steps count, shown live. */
    @Test
    public void sensitivitySeekBarLetsTheRunningDetectorCountGentlerSteps() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Robolectric.buildService(StepService.class).create().startCommand(0, 1);
        Activity screen = Robolectric.buildActivity(SensitivityActivity.class).setup().get();
        idleFor(100);
        walk(accelerometer, 1, GENTLE);
        assertEquals("0", text(screen, R.id.tv_my_stpes));

        View seekbar = screen.findViewById(R.id.seekbar);
        // The radius is half the width less 8 dp, so the touch lands on the ring. 270° points to
        // the top (y grows downward); adding 0.9 × 360 = 324 gives 594°, the same as 234°. cos ≈
        // −0.59 and sin ≈ −0.81 place the touch up and to the left of the centre, 90% of the way
        // round clockwise.
        float r = seekbar.getWidth() / 2f - 8 * app.getResources().getDisplayMetrics().density;
        double angle = Math.toRadians(270 + 360 * 0.9);
        float x = seekbar.getWidth() / 2f + r * (float) Math.cos(angle), y = seekbar.getHeight() / 2f + r * (float) Math.sin(angle);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, form a tap that sets the value at that spot.
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("敏感度：6.50", text(screen, R.id.tv_value));
        assertEquals(6.5f, global().getSensitivity(), 0.001f);

        // The same gentle amplitude that gave 0 before must now count as one step.
        walk(accelerometer, 1, GENTLE);
        assertEquals("1", text(screen, R.id.tv_my_stpes));
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /** Accelerometer samples: per step a peak rise above gravity and a fall as far below, 0.5 s apart. */
    private void walk(Sensor accelerometer, int steps, float rise) {
        for (int i = 0; i < steps * 2; i++) {
            float z = SensorManager.GRAVITY_EARTH + (i % 2 == 0 ? rise : -rise);
            send(accelerometer, new float[]{0, 0, z}, 250_000_000L);
        }
    }

    /** Step-detector events, one a step. */
    private void step(Sensor detector, int steps) {
        for (int i = 0; i < steps; i++) {
            send(detector, new float[]{1f}, 500_000_000L);
        }
    }

    /**
     * sampleTime keeps growing across walk and step calls within one test, so event timestamps
     * never go backwards.
     */
    private void send(Sensor sensor, float[] values, long gapNs) {
        sampleTime += gapNs;
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(sampleTime).build());
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        // 1001 is the id the step notification is read under; the shadow returns null when none is
        // posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
    }

    private String notificationTitle() {
        // Inflates the notification's RemoteViews so the title TextView can be read like any view.
        View view = notification().contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.notification_title)).getText().toString();
    }

    /** Opens the status-bar switch's list and picks a row (0 开, 1 关). */
    private void pickSwitch(Activity settings, int row) {
        // The click opens a list dialog; performItemClick with a null view still delivers the
        // position to the listener.
        settings.findViewById(R.id.view_status_bar).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
        list.performItemClick(null, row, row);
    }

    /** Reads or (with a value) sets a field of the backend stand-in's user: state no action reports. */
    private Object serverUser(int uid, String name, Object... value) throws Exception {
        // server is a field of the base class. users is read from the store's map keyed by uid,
        // and get() returns null for an unknown uid.
        Object user = field(field(server, "store"), "users", Map.class).get(uid);
        // getDeclaredField looks only at the runtime class, so a field declared on a superclass
        // throws NoSuchFieldException.
        Field f = user.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // With no value the call only reads; with one, the field is set first and the new value is
        // returned.
        if (value.length > 0) {
            f.set(user, value[0]);
        }
        return f.get(user);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static <T> T field(Object owner, String name, Class<T> type) throws Exception {
        // cast() throws ClassCastException if the field holds something other than type.
        return type.cast(field(owner, name));
    }
}
