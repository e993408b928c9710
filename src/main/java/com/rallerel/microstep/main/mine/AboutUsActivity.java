/*
 * Shows the about screen: a back-enabled title bar, an icon sized from the screen width, and the
 * app name followed by the version name that Utils reads from the context.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

public class AboutUsActivity extends BaseActivity {

    private TextView tv_icon, tv_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_about_us);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_icon = findById(R.id.tv_icon);
        tv_text = findById(R.id.tv_text);
        getLeftTV().setOnClickListener(this);
        setTitleStr("关于我们");
    }

    @Override
    public void initDataAfterOnCreate() {
        // Width, height and margin come from screen_width scaled by the three factors passed to
        // Utils.getParamR_WHT, so the icon keeps its proportions on every screen size.
        tv_icon.setLayoutParams(Utils.getParamR_WHT(tv_icon, screen_width, 0.2, 1.0, 0.3));
        tv_text.setText("微步运动" + Utils.getVersionName(mContext));
    }
}
