/*
 * Binds betting records to list rows and reuses each row's ViewHolder from the view tag. Each row
 * shows the two team names with a styled "VS", the guessed result and the stake. The record's
 * status picks between a waiting label and a win or loss icon with the coin change. Date headers
 * and dividers follow the same day-grouping rule as the other record adapters: a header when
 * showDate is set, and no divider before a record that starts a new day.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.main.mine.model.DojoRecord;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

/**
 * 微道场投注记录
 * @ClassName:   MyDojoRecordAdapter
 * 
 */
public class MyDojoRecordAdapter extends TBaseAdapter<DojoRecord>{

	public MyDojoRecordAdapter(Context mContext, List<DojoRecord> list) {
		super(mContext, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DojoRecord model = list.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_dojo_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// TextValueObj("VS", 2) names the two-character "VS" for Utils.getStringSpan to style with
		// R.color.normal_green inside "team1 VS team2".
		holder.tv_vs_info.setText(Utils.getStringSpan(model.teamName1 + " VS " + model.teamName2,
				mContext, R.color.normal_green, new TextValueObj("VS", 2)));
		// resutType.getText supplies the guessed outcome, so a stake of 50 reads "我猜：" plus that
		// text, two spaces, then "投注：50".
		holder.tv_guess.setText("我猜：" + model.resutType.getText() + "  投注：" + model.invest_coin);

		// With no next record, the size check fails and the divider stays visible.
		if(list.size() > position+1 && list.get(position + 1).showDate){//下一条属于下一天
			holder.tv_line.setVisibility(View.INVISIBLE);
		}else{
			holder.tv_line.setVisibility(View.VISIBLE);
		}

		// Each case sets the visibility of all three result views, because a recycled row may
		// still show the state of the record it displayed before.
		switch (model.status){
			case 0://等待结果
				holder.iv_result.setVisibility(View.INVISIBLE);
				holder.tv_coin_change.setVisibility(View.GONE);
				holder.tv_has_guess.setVisibility(View.VISIBLE);
				break;
			case 1://猜输
				holder.iv_result.setVisibility(View.VISIBLE);
				holder.tv_coin_change.setVisibility(View.VISIBLE);
				holder.tv_has_guess.setVisibility(View.GONE);
				// The minus sign is part of the literal, so coin_change is shown as stored; 20
				// reads "损失金币：-20".
				holder.tv_coin_change.setText("损失金币：-" + model.coin_change);
				holder.iv_result.setImageResource(R.drawable.guess_failure);
				break;
			case 2://猜中
				holder.iv_result.setVisibility(View.VISIBLE);
				holder.tv_coin_change.setVisibility(View.VISIBLE);
				holder.tv_has_guess.setVisibility(View.GONE);
				holder.tv_coin_change.setText("获得金币：+" + model.coin_change);
				holder.iv_result.setImageResource(R.drawable.guess_success);
				break;
		}
		// The header and time are bound after the status views, independent of status.
		holder.view_date.setVisibility(model.showDate ? View.VISIBLE : View.GONE);
		holder.tv_date.setText(model.date);
		holder.tv_time.setText(model.time);
		return convertView;
	}

	/**
	 * tv_coin_count is looked up here along with the other views.
	 */
	class ViewHolder{
		TextView tv_vs_info,tv_guess,tv_line,tv_date,tv_time,tv_coin_count,tv_coin_change,tv_has_guess;
		View view_date;
		ImageView iv_result;

		public ViewHolder(View convertView){
			tv_vs_info = (TextView) convertView.findViewById(R.id.tv_vs_info);
			tv_guess = (TextView) convertView.findViewById(R.id.tv_guess);
			view_date = convertView.findViewById(R.id.view_date);
			tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_coin_count = (TextView) convertView.findViewById(R.id.tv_coin_count);
			tv_coin_change = (TextView) convertView.findViewById(R.id.tv_coin_change);
			tv_line = (TextView) convertView.findViewById(R.id.tv_line);
			iv_result = (ImageView) convertView.findViewById(R.id.iv_result);
			tv_has_guess = (TextView) convertView.findViewById(R.id.tv_has_guess);
		}
	}
}
