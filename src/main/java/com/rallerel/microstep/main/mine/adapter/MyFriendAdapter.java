/*
 * Shows friends with portrait, nickname and coin count. It also implements SectionIndexer so a
 * "#A–Z" index can jump to the first friend under a letter. Tapping a portrait opens the user's
 * detail page unless the entry is marked isKF. Tapping the row starts a RongIM private chat, and a
 * long press opens a delete dialog only for entries flagged isFriend. getItem returns each entry's
 * prefixChar so that the section lookup can match on its first character.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.dialog.DeleteContactDialog;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.main.mine.UserInfoDetailActivity;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.thirdparty.indexListview.StringMatcher;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import io.rong.imkit.RongIM;

import java.util.List;

/**
 * 微友
 * @ClassName:   MyFriendAdapter 
 * 
 */
public class MyFriendAdapter extends TBaseAdapter<FriendModel> implements SectionIndexer{

	/**
	 * Created once per adapter and shared by every row; the SelectInterface given to the
	 * constructor receives its result.
	 */
	private DeleteContactDialog deleteContactDialog;
	/**
	 * Index 0 is '#', which stands for names starting with a digit, and indexes 1–26 are A–Z.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	public MyFriendAdapter(Context mContext, List<FriendModel> list, SelectInterface callbackInterface) {
		super(mContext, list);
		deleteContactDialog = new DeleteContactDialog(mContext, callbackInterface);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FriendModel model = list.get(position);
		ViewHolder holder;

		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_my_friend, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null entry skips all binding, so its recycled row keeps the previous listeners but is
		// hidden by the visibility line below.
		if (model != null) {
			convertView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(model.icon_url, holder.iv_img, Utils.getRoundPortrait(mContext, 0));
			holder.tv_name.setText(model.nickname);
			holder.tv_count.setText(String.valueOf(model.coin_count));
			
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Entries marked isKF ignore portrait taps, so no detail page opens for them.
					if(!model.isKF){
						Intent intent = new Intent(mContext, UserInfoDetailActivity.class);
						intent.putExtra("userId", model.userId);
						Utils.toLeftAnim(mContext, intent, false);
					}
				}
			});
			holder.view_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RongIM.getInstance().startPrivateChat(mContext, model.userId, model.nickname);
				}
			});
			// The userId travels in the view tag and is read back in the listener as the id for
			// the delete dialog.
			if(model.isFriend){//只有好友可删除
				holder.view_info.setTag(model.userId);
				holder.view_info.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						deleteContactDialog.showDialog(v.getTag().toString());
						return true;
					}
				});
			} else {
				// 复用的条目不能保留上一个好友的删除入口
				holder.view_info.setOnLongClickListener(null);
			}
		}
		// INVISIBLE rather than GONE keeps a null entry's row height while showing nothing.
		convertView.setVisibility(model == null?View.INVISIBLE:View.VISIBLE);
		return convertView;
	}

	class ViewHolder{
		TextView tv_name,tv_count;
		ImageView iv_img;
		View view_info;

		public ViewHolder(View convertView){
			view_info = convertView.findViewById(R.id.view_info);
			iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_count = (TextView) convertView.findViewById(R.id.tv_count);
		}
	}

	/**
	 * Returns the model's prefixChar instead of the model itself, or null for a null model.
	 * getPositionForSection skips null and calls charAt(0) on the rest, so every friend needs a
	 * non-empty prefixChar.
	 */
	@Override
	public String getItem(int position) {
		return list.get(position) == null ? null : list.get(position).prefixChar;
	}

	/**
	 * Builds 27 one-character strings, one per character of mSections, each time it is called.
	 */
	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Works back from the requested section to earlier ones: asking for section 3 ('C') with
		// no C names but a B name at row 4 reaches i = 2 and returns 4. If no section up to the
		// requested one matches, it returns 0.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (getItem(j) == null)
					continue;
				// Section 0 ('#') matches an entry whose first character matches any digit from 0
				// to 9.
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(getItem(j).charAt(0)),
								String.valueOf(k)))
							return j;
					}
				} else {
					if (StringMatcher.match(
							String.valueOf(getItem(j).charAt(0)),
							String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		// Also reached for an empty list, so the index then scrolls to the top.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, whatever its letter.
		return 0;
	}
}
