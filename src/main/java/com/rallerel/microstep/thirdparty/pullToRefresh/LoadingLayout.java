/*
 * Builds the loading view that sits above or below pulled content and switches it between three
 * looks driven by PullToRefreshBase: onPull while the finger moves, refreshing once a refresh
 * starts, and reset when it ends or the pull is dropped. The arrow image and the label are its
 * only state. reset runs at the end of construction, so a new layout starts with the pull label
 * and an unrotated arrow.
 */
package com.rallerel.microstep.thirdparty.pullToRefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirix.weibuyundong.R;

/**
 * The header or footer of a PullToRefreshBase: an arrow that turns while pulling and spins while
 * refreshing, next to a label for the current state.
 */
class LoadingLayout extends LinearLayout {

    private final ImageView image;
    private final TextView text;
    private final Animation spin;

    private final CharSequence pullLabel;
    private final CharSequence releaseLabel;
    private final CharSequence refreshingLabel;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10 dp in pixels, rounded: at density 2.0 this is 20 px on every side.
        int padding = Math.round(10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
        image = findViewById(R.id.pull_to_refresh_image);
        text = findViewById(R.id.pull_to_refresh_text);
        pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        // Two full turns about the image centre every 1200 ms, at a steady speed, repeated until
        // reset clears it.
        spin = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setInterpolator(new LinearInterpolator());
        spin.setDuration(1200);
        spin.setRepeatCount(Animation.INFINITE);
        reset();
    }

    /**
     * scale is the pulled distance over this layout's height: 1 or more means releasing refreshes.
     */
    void onPull(float scale) {
        // The arrow turns with the pull: scale 0.5 gives 45°, scale 1 (the release point) gives
        // 90°, and it keeps turning past that.
        image.setRotation(scale * 90);
        CharSequence label = scale >= 1 ? releaseLabel : pullLabel;
        // onPull runs on every move event, so the label is set only when it actually changes
        // between the pull and release texts.
        if (!TextUtils.equals(label, text.getText())) {
            text.setText(label);
        }
    }

    void refreshing() {
        text.setText(refreshingLabel);
        image.startAnimation(spin);
    }

    void reset() {
        text.setText(pullLabel);
        image.clearAnimation();
        image.setRotation(0);
    }
}
