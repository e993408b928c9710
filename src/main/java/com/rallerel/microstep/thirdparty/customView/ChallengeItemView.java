/*
 * Fills a challenge card with a title, a row of description labels and a matching row of clickable
 * coin cells, one cell per entry of desc. Each cell stores its textTag value as its own tag and
 * its description as the tag of its coin text. A click reads both tags back and passes them to the
 * supplied ItemViewInterface. The cell's icon and coin text go with them, along with the title,
 * matchId and type captured at setup.
 */
package com.rallerel.microstep.thirdparty.customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.inteface.ItemViewInterface;
import com.valvirix.weibuyundong.R;

public class ChallengeItemView extends LinearLayout {

	private View contentView;
	private TextView tv_title;
	private Context mContext;
	
	public ChallengeItemView(Context context) {
		super(context);
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.normal_item_challenge_view, this);
		tv_title=(TextView) contentView.findViewById(R.id.tv_title);
		mContext=context;
		
	}
	
	/**
	 * desc and textTag are indexed together, so textTag needs at least desc.length entries; a
	 * second call appends more labels and cells rather than replacing the existing ones.
	 */
	public  void addDataView(final String title,final String matchId,String[] desc,final int[] textTag, final int coin_count, final int type, final  ItemViewInterface itemViewInterface){
		tv_title.setText(title);
		
		LinearLayout linearLayoutDesc=(LinearLayout) contentView.findViewById(R.id.view_desc);
	    for (int i = 0; i < desc.length; i++) {
	    	TextView textView=(TextView) LayoutInflater.from(mContext).inflate(R.layout.sub_item_desc, null);
			// A width of 0 with weight 1 splits the row equally, so three descriptions each get a
			// third of the width.
			LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textView.setLayoutParams(params);
			textView.setText(desc[i]);
			
			linearLayoutDesc.addView(textView);
		}
	    final LinearLayout linearLayoutContent=(LinearLayout) contentView.findViewById(R.id.view_content);
	    for (int i = 0; i < desc.length; i++) {
	    	View contentV=LayoutInflater.from(mContext).inflate(R.layout.sub_item_content, null);
	    	final ImageView iv_icon=(ImageView) contentV.findViewById(R.id.iv_icon);
	    	final TextView tv_coin_count=(TextView) contentV.findViewById(R.id.tv_coin_count);
	    	tv_coin_count.setText(String.valueOf(coin_count));
			LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			contentV.setLayoutParams(params);
			contentV.setTag(textTag[i]);
			tv_coin_count.setTag(desc[i]);
			linearLayoutContent.addView(contentV);
			
			contentV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tags stored at setup are read back here; the int tag round-trips through
					// toString and Integer.valueOf.
					String desc=((TextView) v.findViewById(R.id.tv_coin_count)).getTag().toString();
					itemViewInterface.click(iv_icon,tv_coin_count,title,desc,matchId,type,Integer.valueOf(v.getTag().toString()));
				}
			});
		}
	}
}
