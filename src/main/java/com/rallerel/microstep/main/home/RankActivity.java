package com.rallerel.microstep.main.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.base.FragPagerAdapter;
import com.rallerel.microstep.enums.RankType;
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.main.home.fragment.RankFrag;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

/**
 * Hosts five ranking lists as RankFrag pages in a ViewPager, one tab each, in the order friend,
 * study, force, dojo, tycoon. Each page gets its RankType value and request url by position. Tab
 * clicks move the pager, and swipes move the indicator line and update lastFragment and the line's
 * tag. It opens on the first page.
 */
public class RankActivity extends BaseActivity {

	private BaseFragment[] fragments;
	private FragPagerAdapter pagerAdapter;
	private ViewPager viewPager;

	private TextView tv_friend;
	private TextView tv_study;
	private TextView tv_force;
	private TextView tv_dojo;
	private TextView tv_tycoon;
	private LinearLayout linear_line;

	private RankFrag friendFrag, studyFrag,
			forceFrag, dojoFrag, tycoonFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_rank);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		viewPager = findById(R.id.viewPager);

		linear_line = findById(R.id.linear_line);

		tv_friend = findById(R.id.tv_friend);
		tv_study = findById(R.id.tv_study);
		tv_force = findById(R.id.tv_force);
		tv_dojo = findById(R.id.tv_dojo);
		tv_tycoon = findById(R.id.tv_tycoon);

		tv_friend.setOnClickListener(this);
		tv_study.setOnClickListener(this);
		tv_force.setOnClickListener(this);
		tv_dojo.setOnClickListener(this);
		tv_tycoon.setOnClickListener(this);

		getLeftTV().setOnClickListener(this);

		setTitleStr("排行榜");

	}

	@Override
	public void initDataAfterOnCreate() {
		friendFrag = new RankFrag();
		studyFrag = new RankFrag();
		forceFrag = new RankFrag();
		dojoFrag = new RankFrag();
		tycoonFrag = new RankFrag();

		// Array order fixes page order and must match the tab order in onClick and the order of
		// RankType.values() and RankType.Urls().
		fragments = new BaseFragment[] { friendFrag, studyFrag, forceFrag,
				dojoFrag, tycoonFrag };

		pagerAdapter = new FragPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);

		// Keeps all five pages alive, so swiping between them never recreates a page.
		viewPager.setOffscreenPageLimit(fragments.length);
		lastFragment = friendFrag;

		addArgs();

		// The indicator is one fifth of the screen wide; e.g. 1080 px gives 216 px per tab.
		Utils.addChangeListener(viewPager, indexInteface, linear_line,
				screen_width / fragments.length, new View[] { tv_friend,
						tv_study, tv_force, tv_dojo, tv_tycoon });
		lastFragment = friendFrag;
		// Starting state for page 0, matching what indexInteface sets when a page is selected.
		linear_line.setTag(0);
		tv_friend.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Positions 0 to 4 follow the fragments array.
		case R.id.tv_friend:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_study:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_force:
			viewPager.setCurrentItem(2);
			break;
		case R.id.tv_dojo:
			viewPager.setCurrentItem(3);
			break;
		case R.id.tv_tycoon:
			viewPager.setCurrentItem(4);
			break;
		}
		super.onClick(v);
	}

	private IndexInteface indexInteface = new IndexInteface() {

		@Override
		public void callBack(int index, String val) {
			// index is the page now shown: the tag keeps it and lastFragment points at that page's
			// fragment.
			linear_line.setTag(index);
			lastFragment = fragments[index];

		}
	};

	/**
	 * Page i gets RankType.values()[i].getValue() as "type" and RankType.Urls().get(i) as "url".
	 * If the enum or the url list has fewer than five entries, the indexing throws.
	 */
	private void addArgs() {
		for (int i = 0; i < fragments.length; i++) {
			BaseFragment fragment = fragments[i];
			Bundle bundle = new Bundle();
			bundle.putInt("type", RankType.values()[i].getValue());
			bundle.putString("url", RankType.Urls().get(i));
			fragment.setArguments(bundle);
		}
	}
}
