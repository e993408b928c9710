/*
 * Robolectric tests that build widgets in a bare activity and drive them with synthetic touch and
 * accelerometer events, checking pull-to-refresh, the A-Z index bar, the step detector and the
 * edit row. The clock does not run by itself: run() advances the main looper so that layout and
 * animations happen, and each test calls it after building views and after each gesture. drag()
 * and complete() make up one pull-to-refresh cycle. steps() feeds a whole sample array to a fresh
 * StepDetector and counts its listener calls.
 */
package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallerel.microstep.main.mine.adapter.MyFriendAdapter;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.sysService.StepDetector;
import com.rallerel.microstep.thirdparty.customView.NormalItemView;
import com.rallerel.microstep.thirdparty.indexListview.IndexableListView;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;

import com.valvirix.weibuyundong.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The widget rules the screens rest on: pull-to-refresh, the friend list's A-Z index and the step detector.
 */
public class WidgetRulesTest extends AppTestBase {

    /** Pull down calls onPullDownToRefresh, pull up onPullUpToRefresh, setRefreshing a pull down, each once per refresh. */
    @Test
    public void pullToRefreshCallsTheListenerOfThePull() {
        // A bare activity is the host, so the widget is measured and laid out only through
        // setContentView and the later run(100).
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView ptr = new PullToRefreshListView(host, null);
        host.setContentView(ptr);
        List<String> calls = new ArrayList<>();
        ptr.setOnRefreshListener(new PullToRefreshBase.OnPullRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        // Until the looper has run, the view has no layout and getHeight() would give 0, making
        // every drag below zero-length.
        run(100);
        int h = ptr.getHeight();
        // With a 400 px view, as an example, this moves 40 px from 200 to 240, which is less than
        // the header, so the listener is not called.
        drag(ptr, h / 2, h / 2 + 40);   // shorter than the header: springs back
        complete(ptr);
        drag(ptr, h / 4, h * 3 / 4);    // down
        // Nothing is recorded for this drag because complete() has not yet ended the previous
        // refresh.
        drag(ptr, h / 4, h * 3 / 4);    // ignored while refreshing
        complete(ptr);
        drag(ptr, h * 3 / 4, h / 4);    // up
        complete(ptr);
        // From here only pulls from the start refresh, so the upward drag below adds nothing, and
        // setRefreshing() starts a refresh as a pull down would.
        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        drag(ptr, h * 3 / 4, h / 4);    // up, not allowed
        ptr.setRefreshing();
        // The second setRefreshing() call, made while already refreshing, must not add another
        // "down".
        ptr.setRefreshing();
        run(100);
        // Trace: the short drag adds nothing, the first full drag adds down, the drag during
        // refresh adds nothing, the upward drag adds up, the blocked upward drag adds nothing, and
        // the two setRefreshing() calls add one down.
        assertEquals(List.of("down", "up", "down"), calls);
    }

    /**
     * One finger gesture: DOWN at fromY, ten MOVEs 10 ms apart along a straight line, then UP at
     * toY. Example: from 100 to 300 moves 20 px per step. The drag runs down the horizontal middle
     * of the view.
     */
    private void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
        // Lets the release animation run before the next gesture or assertion.
        run(50);
    }

    private void complete(PullToRefreshListView ptr) {
        ptr.onRefreshComplete();
        // Gives the reset animation 300 ms, so the next drag starts on a view that has finished
        // refreshing.
        run(300);
    }

    /** Runs the main looper's clock millis on: the widgets' animations and layout, no real time needed. */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touching a letter on the index bar jumps to its first friend (the mapping itself: FriendsChatJobsTest). */
    @Test
    public void indexMapsALetterToItsFirstRow() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IndexableListView list = new IndexableListView(host, null);
        host.setContentView(list);
        // 30 rows, ten each for A, C and D. Userids start at 2, nicknames are the letter plus the
        // row number, and C's first row is position 10.
        List<FriendModel> friends = new ArrayList<>();
        // Rows as get_friend answers them: sorted by index letter.
        for (String letter : "AAAAAAAAAACCCCCCCCCCDDDDDDDDDD".split("")) {
            friends.add(FriendModel.parse(new JSONObject().put("userid", friends.size() + 2)
                    .put("nickname", letter + friends.size()).put("name_ch", letter)));
        }
        MyFriendAdapter adapter = new MyFriendAdapter(host, friends, (i, t) -> { });
        list.setAdapter(adapter);
        list.setFastScrollEnabled(true);
        String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        run(100);
        // The bar runs down the right edge, 5dp in from the edges, one cell a section.
        float d = host.getResources().getDisplayMetrics().density;
        // Each of the 27 sections gets an equal share of the height left after the two 5dp
        // margins.
        float cell = (list.getHeight() - 10 * d) / sections.length();
        long t = SystemClock.uptimeMillis();
        // The touch lands 15dp in from the right edge, in the middle of C's cell: 5dp plus cell ×
        // (3 + 0.5).
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 15 * d,
                5 * d + cell * (sections.indexOf('C') + 0.5f), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, list.getWidth() - 15 * d,
                5 * d + cell * (sections.indexOf('C') + 0.5f), 0));
        run(100);
        assertEquals(10, list.getFirstVisiblePosition());
    }

    /** 10 s of walking at 2 steps/s, 25 samples a swing, gives 20 steps at the default sensitivity: each swing once;
     *  hand tremor of the same length gives none. */
    @Test
    public void stepDetectorCountsStepsAndNotNoise() {
        // The period is 25 samples. At 50 Hz (20 ms a sample) that is 0.5 s, so 500 samples are 10
        // s and contain 20 full swings of amplitude 3 m/s².
        float[] walk = new float[500];
        for (int i = 0; i < 500; i++) {
            walk[i] = (float) (3 * Math.sin(2 * Math.PI * 2 * i / 50.0));
        }
        assertEquals(20, steps(global().getSensitivity(), walk));
        float[] noise = new float[500];
        // The fixed seed 7 makes the noise, and so the result, the same on every run.
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < 500; i++) {
            noise[i] = (float) (0.3 * random.nextGaussian());
        }
        assertEquals(0, steps(global().getSensitivity(), noise));
    }

    /** Steps counted in samples at 50 Hz: vertical acceleration around gravity, phone upright. */
    private int steps(float sensitivity, float[] vertical) {
        StepDetector detector = new StepDetector(global());
        detector.setSensitivity(sensitivity);
        // A one-element array, because the listener lambda cannot assign to a local variable.
        int[] count = {0};
        detector.setListener(() -> count[0]++);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < vertical.length; i++) {
            // Timestamps are in nanoseconds, 20,000,000 ns = 20 ms apart. x and y stay fixed, and
            // z is gravity plus the test signal.
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(i * 20_000_000L)
                    .setValues(new float[]{0.1f, 0.2f, SensorManager.GRAVITY_EARTH + vertical[i]}).build());
        }
        return count[0];
    }

    /** An edit row keeps its digits restriction beside an input type, and an email row gets the email keyboard. */
    @Test
    public void editRowTakesDigitsAndInputTypeTogether() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NormalItemView id = new NormalItemView(host, Robolectric.buildAttributeSet().addAttribute(R.attr.EditView, "true")
                .addAttribute(R.attr.InputType, "phone").addAttribute(R.attr.Digits, "0123456789X").build());
        EditText idText = id.findViewById(R.id.et_content);
        // NumberKeyListener.filter returns null when it keeps the whole input, so "12X" is
        // accepted. The Digits list, with its X, stays in force beside the phone input type.
        assertNull(((NumberKeyListener) idText.getKeyListener()).filter("12X", 0, 3, new SpannableString(""), 0, 0));
        NormalItemView mail = new NormalItemView(host, Robolectric.buildAttributeSet().addAttribute(R.attr.EditView, "true")
                .addAttribute(R.attr.InputType, "email").build());
        // An email row must give the text class with the email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) mail.findViewById(R.id.et_content)).getInputType());
    }
}
