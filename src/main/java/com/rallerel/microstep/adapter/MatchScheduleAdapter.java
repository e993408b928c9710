/*
 * Binds each MatchSchedule in the inherited list to an item_match_schedule row. A row shows either
 * a "vs" label or the two scores, plus match name, team names, team icons, time and date. A row
 * view built here gets a ViewHolder stored as its tag, and a recycled view gets its holder back
 * from that tag, so the child lookups run once per row view.
 */
package com.rallerel.microstep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.model.MatchSchedule;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class MatchScheduleAdapter extends TBaseAdapter<MatchSchedule> {

	public MatchScheduleAdapter(Context mContext, List<MatchSchedule> list) {
		super(mContext, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MatchSchedule model = list.get(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_match_schedule, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set both visibilities because a recycled row may still carry the other
		// state from its last item. Scores are written only when shown, so stale score text stays
		// hidden under NO_RESULT.
		if (model.resultType == ResultType.NO_RESULT) {
			holder.view_score.setVisibility(View.GONE);
			holder.tv_vs.setVisibility(View.VISIBLE);
		} else {
			holder.view_score.setVisibility(View.VISIBLE);
			holder.tv_vs.setVisibility(View.GONE);
			holder.tv_scorem.setText(String.valueOf(model.score_m));
			holder.tv_scores.setText(String.valueOf(model.score_s));
		}

		holder.tv_match_name.setText(model.match_name);

		holder.tv_teamm_name.setText(model.teamNameM);
		holder.tv_teams_name.setText(model.teamNameS);

		// Both icons load through the inherited image loader with the same default display options
		// from Utils.
		imageLoader.displayImage(model.teamIconUrlM, holder.iv_teamm_icon, Utils.getDefaultOption());
		imageLoader.displayImage(model.teamIconUrlS, holder.iv_teams_icon, Utils.getDefaultOption());

		holder.tv_time.setText(model.time);
		// Date and weekday share one TextView, separated by three spaces.
		holder.tv_date.setText(model.date + "   " + model.week);

		return convertView;
	}

	/**
	 * Holds the child views of one row, looked up once in the constructor.
	 */
	class ViewHolder {
		View view_score;
		TextView tv_match_name, tv_date;
		TextView tv_teamm_name, tv_teams_name;
		TextView tv_time, tv_vs;
		TextView tv_scorem, tv_scores;
		ImageView iv_teamm_icon, iv_teams_icon;

		public ViewHolder(View convertView) {
			view_score = convertView.findViewById(R.id.view_score);
			tv_match_name = (TextView) convertView.findViewById(R.id.tv_match_name);
			tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			tv_teamm_name = (TextView) convertView.findViewById(R.id.tv_teamm_name);
			tv_teams_name = (TextView) convertView.findViewById(R.id.tv_teams_name);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_vs = (TextView) convertView.findViewById(R.id.tv_vs);
			tv_scorem = (TextView) convertView.findViewById(R.id.tv_scorem);
			tv_scores = (TextView) convertView.findViewById(R.id.tv_scores);
			iv_teamm_icon = (ImageView) convertView.findViewById(R.id.iv_teamm_icon);
			iv_teams_icon = (ImageView) convertView.findViewById(R.id.iv_teams_icon);
		}
	}
}
