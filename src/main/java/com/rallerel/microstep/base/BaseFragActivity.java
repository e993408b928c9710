/*
 * Keeps only mContext, global and the launch intent, plus the title-bar helpers; there is no
 * status bar colouring, no paging and no hook calls. A subclass calls super.onCreate first, then
 * setContentView, then its own setup.
 */
package com.rallerel.microstep.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

/**
 * Base of the screens hosting SDK fragments. Unlike BaseActivity, onCreate only sets up the fields:
 * the subclass sets its layout and runs its own init afterwards.
 */
public class BaseFragActivity extends FragmentActivity implements View.OnClickListener {

    protected Context mContext;
    protected Global global;
    protected Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        global = Global.getInstance(this);
        intent = getIntent();
    }

    /** The title bar's back view, shown. */
    public TextView getLeftTV() {
        // Needs the layout to be set first; before setContentView, findViewById gives null and
        // setVisibility throws.
        TextView tv = findViewById(R.id.iv_left);
        tv.setVisibility(View.VISIBLE);
        return tv;
    }

    public void setTitleStr(String title) {
        TextView tv = findViewById(R.id.tv_title);
        tv.setText(title);
    }

    /**
     * Default: the title bar's back view (iv_left) goes back.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            Utils.toRightAnim(mContext);
        }
    }
}
