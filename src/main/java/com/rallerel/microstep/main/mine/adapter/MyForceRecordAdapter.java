/*
 * Binds challenge records to list rows and reuses each row's ViewHolder from the view tag. Whether
 * the record's resultType is SUCCESS decides the coin sign, the result word and the result icon.
 * Each row also shows the opponent's round portrait, and tapping the portrait opens
 * UserInfoDetailActivity for that user. Date headers and dividers follow the day-grouping rule
 * used by the other record adapters.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.main.mine.UserInfoDetailActivity;
import com.rallerel.microstep.main.mine.model.FroceRecord;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

/**
 * 微动力记录
 * @ClassName:   MyForceRecordAdapter 
 * 
 */
public class MyForceRecordAdapter  extends TBaseAdapter<FroceRecord>{
	/**
	 * Reassigned at the start of every binding before it is read, so it carries nothing from one
	 * row to the next.
	 */
	private String resultStr;
	private int resultImgId;

	public MyForceRecordAdapter(Context mContext, List<FroceRecord> list) {
		super(mContext, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FroceRecord model = list.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_force_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		if(list.size() > position+1 && list.get(position + 1).showDate){//下一条属于下一天
			holder.tv_line.setVisibility(View.INVISIBLE);
		}else{
			holder.tv_line.setVisibility(View.VISIBLE);
		}

		// The image loader fills the portrait asynchronously from icon_url with the round-portrait
		// display options.
		imageLoader.displayImage(model.icon_url, holder.iv_portrait, Utils.getRoundPortrait(mContext, 0));
		holder.view_date.setVisibility(model.showDate ? View.VISIBLE : View.GONE);
		holder.tv_date.setText(model.date);
		holder.tv_time.setText(model.time);
		// Any resultType other than SUCCESS counts as a loss here, so the coin count gets "-".
		holder.tv_coin_count.setText((model.resultType == ResultType.SUCCESS ? "+" : "-") + model.coin_count);

		resultStr = model.resultType == ResultType.SUCCESS?" 获胜":" 失败";
		final String challengeStr = "挑战 ";
		resultImgId = model.resultType == ResultType.SUCCESS?
				R.drawable.challenge_success:R.drawable.challenge_failure;

		// For a win against "X" the text is "挑战 X  获胜"; there are two spaces because resultStr
		// begins with one. The two TextValueObj entries give the lengths of the fragments that
		// getStringSpan styles with R.color.text_orange.
		holder.tv_desc.setText(Utils.getStringSpan(challengeStr + model.userName + " " + resultStr,
				mContext, R.color.text_orange, new TextValueObj(challengeStr, challengeStr.length()),
				new TextValueObj(resultStr, resultStr.length())));

		holder.iv_result.setImageResource(resultImgId);
		// The listener is replaced on each bind, so a recycled portrait opens the fromUserId of
		// the record now shown.
		holder.iv_portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoDetailActivity.class);
				intent.putExtra("userId", model.fromUserId);
				Utils.toLeftAnim(mContext, intent, false);
			}
		});
		return convertView;
	}

	class ViewHolder{
		TextView tv_line,tv_date,tv_time,tv_coin_count,tv_desc;
		ImageView iv_portrait,iv_result;
		View view_date;

		public ViewHolder(View convertView){
			view_date = convertView.findViewById(R.id.view_date);
			tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_coin_count = (TextView) convertView.findViewById(R.id.tv_coin_count);
			tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			tv_line = (TextView) convertView.findViewById(R.id.tv_line);
			iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
			iv_result = (ImageView) convertView.findViewById(R.id.iv_result);
		}
	}
}
