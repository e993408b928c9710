/*
 * Task screen holding two TaskFrag pages, daily and special, in a ViewPager. Tapping a tab moves
 * the pager, and Utils.addChangeListener keeps the tab selection and lastFragment in step with
 * swipes.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.base.FragPagerAdapter;
import com.rallerel.microstep.enums.TaskType;
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

/**
 * 功能：任务
 */
public class TaskActivity extends BaseActivity {
    private TextView tv_top_bar;
    private ViewPager viewPager;
    private TextView tv_task_day;
    private TextView tv_task_special;
    private FragPagerAdapter pagerAdapter;
    private TaskFrag taskDayFrag;
    private TaskFrag taskSpecialFrag;
    private BaseFragment[] fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_task);
        // The white status-bar font and the status colour are set before super.onCreate.
        whiteFont = true;
        statusBgColor = R.color.task_status_bar_bg;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_top_bar = findById(R.id.tv_top_bar);
        viewPager = findById(R.id.viewPager);
        tv_task_day = findById(R.id.tv_task_day);
        tv_task_special = findById(R.id.tv_task_special);
        tv_task_day.setOnClickListener(this);
        tv_task_special.setOnClickListener(this);
        getLeftTV().setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        taskDayFrag = new TaskFrag();
        taskSpecialFrag = new TaskFrag();
        fragments = new BaseFragment[]{taskDayFrag,taskSpecialFrag};
        // Arguments are attached before the adapter is built, and each fragment gets the "type" of
        // the TaskType at its index, so the enum's order decides which page is daily; more than
        // two constants would overrun the fragments array.
        addArgs();
        pagerAdapter = new FragPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // Both pages stay alive while the user switches between them.
        viewPager.setOffscreenPageLimit(fragments.length);
        Utils.addChangeListener(viewPager,indexInteface,tv_task_day,tv_task_special);
        // Starts on the daily page, matching its selected tab.
        lastFragment = taskDayFrag;
        tv_task_day.setSelected(true);
        // The top bar is sized from screen_width scaled by the given factor.
        tv_top_bar.setLayoutParams(Utils.getParamL_H(tv_top_bar,screen_width,0.290666));
    }

    private void addArgs(){
        for (int i=0;i<TaskType.values().length;i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", TaskType.values()[i].getValue());
            fragments[i].setArguments(bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_task_day:
                // Index 0 is the daily page and index 1 is the special page.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_task_special:
                viewPager.setCurrentItem(1);
                break;
        }
        super.onClick(v);
    }
    private IndexInteface indexInteface = new IndexInteface() {
        @Override
        public void callBack(int index, String tag) {
            // The pager index maps straight into fragments.
            lastFragment = fragments[index];
        }
    };
}
