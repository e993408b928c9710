/*
 * Checks where the manifest's launcher intent leads: to the login screen when no one is logged in,
 * and to the home screen, asked to show its launch page, for a logged-in user. launch builds the
 * launcher activity, asserts that it finishes itself, and follows the activity it started. save
 * then draws that screen's window into a 1080x1920 bitmap and writes the picture and the visible
 * texts under target/. Native graphics mode makes the drawing produce real pixels.
 */
package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.microstep.main.account.LoginActivity;
import com.rallerel.microstep.main.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start: the launcher intent of the manifest opens the login screen for a new install and the home
 * screen for a logged-in user. Also the README's start command: it writes target/start-*.png and the
 * screen's visible texts to target/start-*.txt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTestBase {

    private Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(cls, intent).setup().get();
        // The launcher must be finishing after it starts the next screen, which shows it only
        // routes and does not stay as a screen itself.
        assertTrue(launcher.isFinishing());
        return startNext(launcher);
    }

    @Test
    public void newInstallOpensLogin() throws Exception {
        Activity screen = launch();
        assertEquals(LoginActivity.class, screen.getClass());
        save(screen, "login");
    }

    @Test
    public void loggedInUserOpensHomeWithLaunchPage() throws Exception {
        loginAs("13800000001");
        Activity screen = launch();
        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(screen.getIntent().getBooleanExtra("showLaunchPage", false));
        // Two seconds of looper time pass so that timed work posted by the home screen has run
        // before the picture is taken.
        idleFor(2000);
        save(screen, "home");
    }

    /** Writes a picture of the screen and its visible texts under target/. */
    private void save(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // A test window does not lay out its views on its own, so the decor view is measured and
        // laid out at exactly 1080x1920 before drawing. Without this it could draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(new File("target", "start-" + name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void collectTexts(View view, StringBuilder texts) {
        // A hidden view skips its whole subtree, so texts inside a GONE or INVISIBLE parent are
        // left out even when the child itself is visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Every other text gets its own line, in depth-first order of the
        // view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
