/*
 * Routes a tap on the friend notification: when the main screen exists and is in front it opens
 * the conversation list, when it does not exist it launches the main screen, and when it exists
 * but sits in the background nothing is started.
 */
package com.rallerel.microstep.sysService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.main.mine.ConversationListActivity;
import com.rallerel.microstep.readwrite.Global;

public class NoticeClickReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context mContext, Intent intent) {
		Global global = Global.getInstance(mContext);
		String action = intent.getAction();
		if ("com.rallerel.microstep.util.ACTION_CLICK_NOTIFICATION_FRIEND".equals(action)){
			if (global.isMainExist()){
				if (global.isMainFront()){
					Intent conversationIntent = new Intent(mContext, ConversationListActivity.class);
					conversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					global.getMainActivity().startActivity(conversationIntent);
				}
			}else {
				Intent mainIntent = new Intent(mContext, MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mainIntent);
			}
		}
	}
}
