/*
 * Hosts phone-and-password login and quick SMS-code login as two ViewPager pages under tabs with a
 * sliding underline. Tapping a tab sets the pager page. Utils.addChangeListener reports page
 * changes back through indexInteface, which stores the index on the underline's tag and updates
 * lastFragment.
 */
package com.rallerel.microstep.main.account;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.base.FragPagerAdapter;
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

public class MainLoginActivity extends BaseActivity {
    private TextView tv_phone_login;
    private TextView tv_quick_login;
    private LinearLayout linear_line;
    private ViewPager viewPager;
    private FragPagerAdapter pagerAdapter;
    private BaseFragment[] fragments;
    private NormalLoginFrag phoneLoginFrag;
    private QuickLoginFrag quickLoginFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_main_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        viewPager = findById(R.id.viewPager);
        linear_line = findById(R.id.linear_line);
        tv_phone_login = findById(R.id.tv_phone_login);
        tv_quick_login = findById(R.id.tv_quick_login);

        tv_phone_login.setOnClickListener(this);
        tv_quick_login.setOnClickListener(this);

        getLeftTV().setOnClickListener(this);
        setTitleStr("登录");
    }

    @Override
    public void initDataAfterOnCreate() {
        phoneLoginFrag = new NormalLoginFrag();
        quickLoginFrag = new QuickLoginFrag();

        fragments = new BaseFragment[]{phoneLoginFrag, quickLoginFrag};
        pagerAdapter = new FragPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps both fragments alive, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.length);
        // Passes one tab's share of the screen width along with the two tab views. For example,
        // 1080 / 2 = 540.
        Utils.addChangeListener(viewPager, indexInteface, linear_line, screen_width / fragments.length, new View[]{tv_phone_login, tv_quick_login});
        // The initial state is set by hand to match page 0, because ViewPager fires no selection
        // callback for the first page.
        lastFragment = phoneLoginFrag;
        linear_line.setTag(0);
        tv_phone_login.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone_login:
                // Page indexes follow the order of fragments: 0 is phone login and 1 is quick
                // login.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_quick_login:
                viewPager.setCurrentItem(1);
                break;
        }
        super.onClick(v);
    }

    private IndexInteface indexInteface = new IndexInteface() {
        @Override
        public void callBack(int index, String checkId) {
            linear_line.setTag(index);
            // index is used directly into fragments, so it must be 0 or 1 for these two pages.
            lastFragment = fragments[index];
        }
    };
}
