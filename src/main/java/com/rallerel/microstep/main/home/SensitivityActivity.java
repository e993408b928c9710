/*
 * Lets the user set pedometer sensitivity on a circular seek bar while today's step count updates
 * live. Each progress step adds 1/20 to Const.SENSITIVITY_START_RATE, and the label shows the
 * result to two decimals. On release the rate is posted as a SENSITIVITY notice and saved in
 * global together with the raw progress.
 */
package com.rallerel.microstep.main.home;

import android.os.Bundle;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.enums.NoticeType;
import com.rallerel.microstep.main.mine.model.NoticeModel;
import com.rallerel.microstep.thirdparty.CircularSeekBar;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.Subscribe;

import java.text.DecimalFormat;

/**
 * 计步器灵敏度调节
 * 
 * */
public class SensitivityActivity extends BaseActivity {

	private TextView tv_value;
	private TextView tv_my_stpes;

	private CircularSeekBar seekbar;

	/**
	 * Replaced by the stored sensitivity once data loads.
	 */
	private float currentRate = Const.SENSITIVITY_START_RATE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_sensitivity_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_value = findById(R.id.tv_value);
		tv_my_stpes = findById(R.id.tv_my_stpes);
		seekbar = findById(R.id.seekbar);

		seekbar.setOnSeekBarChangeListener(new CircleSeekBarListener());

		getLeftTV().setOnClickListener(this);
		setTitleStr("设置计步器敏感度");
	}

	@Override
	public void initDataAfterOnCreate() {

		eventBus.register(this);

		seekbar.setLayoutParams(Utils.getParamL_WH(seekbar, screen_width,
				0.72, 1.0));

		tv_my_stpes.setText(global.getTodayStepCount() + "");

		tv_value.setText("敏感度：" + new DecimalFormat("#.00").format(global.getSensitivity()));

		// The stored progress restores the knob exactly, since the rate is never converted back
		// into a progress.
		seekbar.setProgress(global.getSensitivityProgress());

		// Read again after setProgress, so the field holds the saved value even if setProgress
		// fired onProgressChanged.
		currentRate = global.getSensitivity();
	}

	@Subscribe
	public void onEvent(NoticeModel noticeModel) {
		// Only STEP_COUNT notices change the screen; others are ignored.
		if (noticeModel.noticeType == NoticeType.STEP_COUNT) {
			tv_my_stpes.setText(String.valueOf(noticeModel.count));
		}
	}

	@Override
	protected void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}

	public class CircleSeekBarListener implements
			CircularSeekBar.OnCircularSeekBarChangeListener {

		@Override
		public void onProgressChanged(CircularSeekBar circularSeekBar,
				int progress, boolean fromUser) {
			// Linear map: progress 0 gives SENSITIVITY_START_RATE and progress 10 gives it plus
			// 0.5.
			currentRate = (float) (Const.SENSITIVITY_START_RATE + progress / 20.0);

			tv_value.setText("敏感度：" + new DecimalFormat("#.00").format(currentRate));
		}

		@Override
		public void onStopTrackingTouch(CircularSeekBar seekBar) {
			// 通知敏感度变化并保存
			eventBus.post(new NoticeModel(NoticeType.SENSITIVITY, currentRate));

			// Rate and progress are saved together, so the next visit shows the same knob position
			// and label.
			global.setSensitivity(currentRate);
			global.setSensitivityProgress(seekBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(CircularSeekBar seekBar) {
		}
	}
}
