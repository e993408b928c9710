/*
 * Picks the first real screen from the stored login flag, passing showLaunchPage=true to the home
 * screen, then closes itself.
 */
package com.rallerel.microstep.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallerel.microstep.main.account.LoginActivity;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.readwrite.Global;

/**
 * The launcher: a logged-in user goes to the home screen with its launch page, anyone else to the login screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (Global.getInstance(this).isLogin()) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("showLaunchPage", true);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing here means back from the next screen leaves the app instead of coming back to
        // this empty screen.
        finish();
    }
}
