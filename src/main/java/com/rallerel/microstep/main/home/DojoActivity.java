/*
 * Three-page pager of DojoFrag lists for yesterday, today and tomorrow. Tab labels come from
 * stepping the calendar field, and each fragment gets its own "date" argument through addArgs.
 * Utils.addChangeListener links page changes to the indicator line and the three tabs. Its
 * callback keeps linear_line's tag and lastFragment on the current page. Tapping a tab moves the
 * pager, the right title icon opens the rules dialog, and the screen opens on today at index 1.
 */
package com.rallerel.microstep.main.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.base.FragPagerAdapter;
import com.rallerel.microstep.dialog.DojoRuleDialog;
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.Calendar;

public class DojoActivity extends BaseActivity {

	private ViewPager viewPager;
	private LinearLayout linear_line;
	private TextView tv_yesterday, tv_today, tv_tomorrow;

	private BaseFragment[] fragments;
	private DojoFrag yesterdayFrag, todayFrag, tomorrowFrag;
	private FragPagerAdapter pagerAdapter;
	/**
	 * This field is moved in initDataAfterOnCreate and ends one day ahead of now.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DojoRuleDialog dojoRuleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_dojo);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		viewPager = findById(R.id.viewPager);
		linear_line = findById(R.id.linear_line);

		tv_yesterday = findById(R.id.tv_yesterday);
		tv_today = findById(R.id.tv_today);
		tv_tomorrow = findById(R.id.tv_tomorrow);
		tv_yesterday.setOnClickListener(this);
		tv_today.setOnClickListener(this);
		tv_tomorrow.setOnClickListener(this);
		getLeftTV().setOnClickListener(this);
		getRightIV(R.drawable.img_dojo).setOnClickListener(this);

		setTitleStr("道场");
	}

	@Override
	public void initDataAfterOnCreate() {
		tv_today.setText(Utils.getDateMonthDayCnStr(calendar.getTimeInMillis()));
		// The steps are -1 then +2: on the 10th, today shows the 10th, yesterday the 9th and
		// tomorrow the 11th.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		tv_yesterday.setText(Utils.getDateMonthDayCnStr(calendar.getTimeInMillis()));
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		tv_tomorrow.setText(Utils.getDateMonthDayCnStr(calendar.getTimeInMillis()));

		yesterdayFrag = new DojoFrag();
		todayFrag = new DojoFrag();
		tomorrowFrag = new DojoFrag();
		fragments = new BaseFragment[] { yesterdayFrag, todayFrag, tomorrowFrag };

		// 专门添加参数，区分日期参数
		addArgs();

		// The adapter is built only after addArgs, so every fragment already carries its date.
		pagerAdapter = new FragPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 keeps all three pages alive, so each list loads once and is not rebuilt on
		// swiping.
		viewPager.setOffscreenPageLimit(fragments.length);

		// Each tab gets an indicator width of screen_width / 3.
		Utils.addChangeListener(viewPager, indexInteface, linear_line, screen_width / fragments.length, new View[] { tv_yesterday, tv_today, tv_tomorrow });
		// The tag, lastFragment and selected tab are set by hand for index 1, so they are right
		// even before the listener reports a page.
		lastFragment = todayFrag;
		linear_line.setTag(1);
		tv_today.setSelected(true);
		viewPager.setCurrentItem(1);
		dojoRuleDialog = new DojoRuleDialog(mContext);
	}

	private void addArgs() {
		// A fresh local calendar starts at yesterday and steps one day per fragment, so dates
		// follow the array's order: yesterday, today, tomorrow.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		for (BaseFragment fragment : fragments) {
			Bundle bundle = new Bundle();
			bundle.putString("date", Utils.getDateStr(calendar.getTimeInMillis()));
			fragment.setArguments(bundle);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private IndexInteface indexInteface = new IndexInteface() {

		@Override
		public void callBack(int index, String text) {
			linear_line.setTag(index);
			// index is a pager position from 0 to 2 and picks the matching fragment.
			lastFragment = fragments[index];
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_yesterday:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_today:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_tomorrow:
			viewPager.setCurrentItem(2);
			break;
		case R.id.iv_right:
			dojoRuleDialog.showDialog();
			break;
		}
		super.onClick(v);
	}
}
