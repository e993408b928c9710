/*
 * Supplies a new ImageView for each page, added to the container on instantiate and removed on
 * destroy. The views themselves are the keys ViewPager matches pages by.
 */
package com.rallerel.microstep.thirdparty.autoviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of full-size images from drawable ids. In an infinite loop the page count is huge and
 * page n shows image n % count.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final int[] imageIds;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages make the pager effectively endless. Position % length then
        // cycles the images: with 3 images, page 7 shows image 1.
        return isInfiniteLoop ? Integer.MAX_VALUE : imageIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An empty imageIds array makes this modulo throw ArithmeticException.
        imageView.setImageResource(imageIds[position % imageIds.length]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
