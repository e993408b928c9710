/*
 * Shows three pages of match guesses, for yesterday, today and tomorrow, in a ViewPager whose tabs
 * carry each date as a Chinese month-day. initDataAfterOnCreate labels the tabs, builds three
 * GuessFrag pages, hands each its date through arguments, and wires the tab clicks and the swipe
 * indicator. It then opens on today at index 1. The tag on linear_line and lastFragment track the
 * page on screen, and the page-change callback updates both.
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
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.Calendar;

/**
 * 竞猜界面
 * 
 * */
public class GuessActivity extends BaseActivity {

	private FragPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private BaseFragment[] fragments;
	private LinearLayout linear_line;

	private GuessFrag yesterdayFrag, todayFrag, tomorrowFrag;

	private TextView tv_yesterday, tv_today, tv_tomorrow;

	// 设置头部固定高度
	private View view_top;

	/**
	 * Shifted while the tabs are labelled, so after initDataAfterOnCreate it points at tomorrow,
	 * not at now.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and whiteFont are set before super.onCreate so they are already in place when the
		// base class's onCreate runs.
		setContentView(R.layout.act_guess);
		whiteFont = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		view_top = findById(R.id.view_top);
		viewPager = findById(R.id.viewPager);
		linear_line = findById(R.id.linear_line);
		tv_yesterday = findById(R.id.tv_yesterday);
		tv_today = findById(R.id.tv_today);
		tv_tomorrow = findById(R.id.tv_tomorrow);

		tv_yesterday.setOnClickListener(this);
		tv_today.setOnClickListener(this);
		tv_tomorrow.setOnClickListener(this);
		getLeftTV().setOnClickListener(this);

	}

	@Override
	public void initDataAfterOnCreate() {
		view_top.setLayoutParams(Utils.getParamL_H(view_top, screen_width,
				0.493333));

		// 初始日期标题
		tv_today.setText(Utils.getDateMonthDayCnStr(calendar.getTimeInMillis()));
		// Steps back one day from today to get yesterday, then forward two to reach tomorrow; e.g.
		// today 5 March gives tabs for 4, 5 and 6 March.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		tv_yesterday.setText(Utils.getDateMonthDayCnStr(calendar
				.getTimeInMillis()));
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		tv_tomorrow.setText(Utils.getDateMonthDayCnStr(calendar
				.getTimeInMillis()));

		yesterdayFrag = new GuessFrag();
		todayFrag = new GuessFrag();
		tomorrowFrag = new GuessFrag();

		fragments = new BaseFragment[] { yesterdayFrag, todayFrag,
				tomorrowFrag };

		// Must run after fragments is filled, since addArgs walks that array.
		addArgs();

		pagerAdapter = new FragPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		// A limit of three keeps every page alive, so swiping never recreates a page and reloads
		// its list.
		viewPager.setOffscreenPageLimit(fragments.length);

		// The indicator line is one third of the screen width and moves across the three tab views
		// on each page change.
		Utils.addChangeListener(viewPager, indexInteface, linear_line,
				screen_width / fragments.length, new View[] { tv_yesterday,
						tv_today, tv_tomorrow });
		// Starting state for today, matching what indexInteface sets when a page is selected.
		lastFragment = todayFrag;
		linear_line.setTag(1);
		tv_today.setSelected(true);

		viewPager.setCurrentItem(1);
	}

	/**
	 * Gives each fragment, in array order, a date string starting one day before now, so page 0
	 * gets yesterday, 1 today and 2 tomorrow. Its own local Calendar keeps the shifted field value
	 * from leaking in.
	 */
	private void addArgs() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		for (BaseFragment fragment : fragments) {
			Bundle bundle = new Bundle();
			bundle.putString("date", Utils.getDateStr(calendar
					.getTimeInMillis()));
			fragment.setArguments(bundle);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Tab positions 0 to 2 follow the order of the fragments array.
		case R.id.tv_yesterday:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_today:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_tomorrow:
			viewPager.setCurrentItem(2);
			break;
		}
		super.onClick(v);
	}

	/**
	 * Called on page change with the new index; stores it in the indicator's tag and records that
	 * page as lastFragment.
	 */
	private IndexInteface indexInteface = new IndexInteface() {

		@Override
		public void callBack(int index, String val) {
			linear_line.setTag(index);
			lastFragment = fragments[index];
		}
	};
}
