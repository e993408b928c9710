/*
 * Binds each Rank to an item_rank row: avatar, name, rank badge, optional team icon and step
 * count. The icon to the right of the count comes from the RankType given at construction. Tapping
 * a row opens UserInfoDetailActivity with that entry's userId. Row views are recycled through a
 * ViewHolder kept in the view tag, so each property that varies by row is set again on every call.
 */
package com.rallerel.microstep.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.enums.RankType;
import com.rallerel.microstep.main.mine.UserInfoDetailActivity;
import com.rallerel.microstep.model.Rank;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class RankAdapter extends TBaseAdapter<Rank> {

	private RankType rankType;
	/**
	 * Badge drawables for ranks 1 to 3, indexed by rank_num - 1.
	 */
	private int[] images = { R.drawable.rank_one, R.drawable.rank_two, R.drawable.rank_three };

	public RankAdapter(Context mContext, List<Rank> list, RankType rankType) {
		super(mContext, list);
		this.rankType = rankType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Rank model = list.get(position);

		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_rank, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(model.icon_url, holder.iv_icon, Utils.getRoundPortrait(mContext, 0));
		holder.tv_name.setText(model.name);

		// Ranks 1 to 3 get a medal image and no text; for example, rank_num 2 uses images[1],
		// rank_two. Other ranks show the number, and the background below is chosen by list
		// position, not by rank_num.
		if (model.rank_num == 1 || model.rank_num == 2 || model.rank_num == 3) {
			holder.tv_rank.setBackgroundResource(images[model.rank_num - 1]);
			holder.tv_rank.setText("");
		} else {
			if (position < 100) { // 只有前一百名需要顶个背景
				holder.tv_rank.setBackgroundResource(R.drawable.rank_other);
				holder.tv_rank.setText(String.valueOf(model.rank_num));
				holder.tv_rank.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				// Passing 0 removes any background a recycled view kept from an earlier row.
				holder.tv_rank.setBackgroundResource(0);
				holder.tv_rank.setText(String.valueOf(model.rank_num));
				holder.tv_rank.setTextColor(mContext.getResources().getColor(R.color.text_normal));
			}
		}

		holder.tv_team_name.setText(model.team_name);
		// A null or empty team icon hides the image, so a recycled row does not show the previous
		// entry's team icon.
		if (TextUtils.isEmpty(model.team_icon)) {
			holder.iv_team_icon.setVisibility(View.GONE);
		} else {
			holder.iv_team_icon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(model.team_icon, holder.iv_team_icon, Utils.getTeamIconOption());
		}
		holder.tv_step_count.setText(String.valueOf(model.count));
		holder.tv_step_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, rankType.getResId(), 0);

		// A new listener is set on each bind so it captures this position's model rather than the
		// one the recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoDetailActivity.class);
				intent.putExtra("userId", model.userId);
				Utils.toLeftAnim(mContext, intent, false);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tv_rank, tv_name, tv_team_name;
		ImageView iv_icon, iv_team_icon;
		TextView tv_step_count;

		public ViewHolder(View convertView) {
			tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_team_name = (TextView) convertView.findViewById(R.id.tv_team_name);
			iv_team_icon = (ImageView) convertView.findViewById(R.id.iv_team_icon);
			tv_step_count = (TextView) convertView.findViewById(R.id.tv_step_count);
		}
	}

}
