/*
 * Runs the menu's staggered reveal and hide chains and a falling-image animation. showViewAnim and
 * goneViewAnim animate one item at a time, and each end action calls the same method with the next
 * index. The callback therefore fires only after the last item. showLayerViews and goneLayerViews
 * set the overlay layers around those chains.
 */
package com.rallerel.microstep.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallerel.microstep.inteface.CallBackInterface;

import java.util.List;

/**
 * Menu and overlay animations.
 */
public class AnimationUtils {

    /** Duration of one menu item's animation, ms. */
    private static final int ITEM_DURATION = 80;

    /**
     * Shows the overlay layers and lets them take taps again.
     */
    public static void showLayerViews(View... layers) {
        for (View layer : layers) {
            layer.setVisibility(View.VISIBLE);
            layer.setEnabled(true);
        }
    }

    /**
     * After a menu closed: hides the two layers and enables the menu button again (it stays
     * visible).
     */
    public static void goneLayerViews(View layer1, View layer2, View menuBtn) {
        layer1.setVisibility(View.GONE);
        layer1.setEnabled(true);
        layer2.setVisibility(View.GONE);
        layer2.setEnabled(true);
        menuBtn.setEnabled(true);
    }

    /**
     * Reveals items[index..] one after another (fade and rise), then calls back with true.
     */
    public static void showViewAnim(final int index, final CallBackInterface callBack, final View... items) {
        if (index >= items.length) {
            callBack.callback(true);
            return;
        }
        View item = items[index];
        item.setAlpha(0f);
        // The item starts half its height lower and rises into place; a view not yet laid out has
        // height 0 and only fades in.
        item.setTranslationY(item.getHeight() / 2f);
        item.setVisibility(View.VISIBLE);
        // Each item waits for the one before it: four items take about 4 × 80 = 320 ms before
        // callback(true).
        item.animate().alpha(1f).translationY(0f).setDuration(ITEM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                showViewAnim(index + 1, callBack, items);
            }
        }).start();
    }

    /**
     * Hides items[index..] one after another (fade and sink, then GONE), then calls back with
     * false.
     */
    public static void goneViewAnim(final int index, final CallBackInterface callBack, final View... items) {
        if (index >= items.length) {
            callBack.callback(false);
            return;
        }
        final View item = items[index];
        item.animate().alpha(0f).translationY(item.getHeight() / 2f).setDuration(ITEM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                item.setVisibility(View.GONE);
                // Alpha and translation are restored after hiding, so the view looks normal if it
                // is later shown without showViewAnim.
                item.setAlpha(1f);
                item.setTranslationY(0f);
                goneViewAnim(index + 1, callBack, items);
            }
        }).start();
    }

    /**
     * Lets view fall from its start (above the top edge) to below screen_height over duration ms,
     * then removes it from parent and from its batch list.
     */
    public static void showAnim(final List<ImageView> list, final ViewGroup parent, final ImageView view,
                                int screen_height, int duration) {
        // The top margin is where the view starts; other kinds of layout params count as 0.
        int top = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin : 0;
        view.setVisibility(View.VISIBLE);
        // Moves the view's top to screen_height. Example: a topMargin of -100 and a screen_height
        // of 1920 give a translation of 2020.
        view.animate().translationY(screen_height - top).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The view leaves the list at once; the view itself is removed on a later
                // main-thread pass, outside its own animation callback.
                list.remove(view);
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(view);
                    }
                });
            }
        }).start();
    }
}
