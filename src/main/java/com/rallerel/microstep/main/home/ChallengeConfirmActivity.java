/*
 * Sets the challenge-confirm layout and nothing else; both init hooks are empty, so no views or
 * data are bound.
 */
package com.rallerel.microstep.main.home;

import android.os.Bundle;

import com.rallerel.microstep.base.BaseActivity;
import com.valvirix.weibuyundong.R;

public class ChallengeConfirmActivity extends BaseActivity {

	private boolean hasGold;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_challenge_confirm);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
	}

	@Override
	public void initDataAfterOnCreate() {
	}
}
