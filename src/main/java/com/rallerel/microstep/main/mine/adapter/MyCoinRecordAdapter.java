/*
 * Binds coin records to list rows and reuses each row's ViewHolder from the view tag when the
 * ListView recycles a row. A row shows its date header only when the record's showDate is set. It
 * hides its divider when the next record starts a new day, so each day's group ends without a
 * trailing line.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.main.mine.model.CoinRecord;
import com.valvirix.weibuyundong.R;

import java.util.List;

/**
 * 微币记录
 * @ClassName:   MyCoinRecordAdapter 
 * 
 */
public class MyCoinRecordAdapter extends TBaseAdapter<CoinRecord>{

	public MyCoinRecordAdapter(Context mContext, List<CoinRecord> list) {
		super(mContext, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CoinRecord model = list.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_coin_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// The size check keeps list.get in range: with 3 records, position 2 gives 3 > 3 false, so
		// the last row always keeps its divider.
		if(list.size() > position+1 && list.get(position + 1).showDate){//下一条属于下一天
			holder.tv_line.setVisibility(View.INVISIBLE);
		}else{
			holder.tv_line.setVisibility(View.VISIBLE);
		}

		holder.view_date.setVisibility(model.showDate ? View.VISIBLE : View.GONE);
		holder.tv_date.setText(model.date);
		holder.tv_time.setText(model.time);
		// The sign comes from isAdd; isAdd false with coin_count 5 shows "-5".
		holder.tv_coin_count.setText((model.isAdd?"+":"-")+model.coin_count);
		holder.tv_desc.setText(model.desc);
		return convertView;
	}

	/**
	 * Holds the row's views, found once when the row is inflated, so rebinding skips the
	 * findViewById lookups.
	 */
	class ViewHolder{
		TextView tv_line,tv_date,tv_time,tv_coin_count,tv_desc;
		View view_date;

		public ViewHolder(View convertView){
			view_date = convertView.findViewById(R.id.view_date);
			tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_coin_count = (TextView) convertView.findViewById(R.id.tv_coin_count);
			tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			tv_line = (TextView) convertView.findViewById(R.id.tv_line);
		}
	}
}
