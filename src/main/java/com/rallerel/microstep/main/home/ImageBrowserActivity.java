/*
 * Full-screen viewer: loads the image with Utils' big-image options, shows a decode_fail toast if
 * loading fails, and closes through Utils.toFadeOut.
 */
package com.rallerel.microstep.main.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

/**
 * Shows the image at the extra "url" full-screen. A tap or back fades the screen out.
 */
public class ImageBrowserActivity extends BaseActivity {

    private ImageView iv_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because the base onCreate runs
        // initViewAfterOnCreate, which needs iv_img to exist.
        setContentView(R.layout.act_image_browser);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        iv_img = findById(R.id.iv_img);
        iv_img.setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        imageLoader.displayImage(intent.getStringExtra("url"), iv_img, Utils.getBigImgOption(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        toShow(R.string.decode_fail);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_img) {
            Utils.toFadeOut(mContext);
        }
    }

    /**
     * super.onBackPressed is not called, so back goes only through Utils.toFadeOut.
     */
    @Override
    public void onBackPressed() {
        Utils.toFadeOut(mContext);
    }
}
