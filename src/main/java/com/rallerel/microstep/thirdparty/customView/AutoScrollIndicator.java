/*
 * Builds a row of dot indicators inside an inflated layout and marks one of them as selected. The
 * owner calls init with a page count to rebuild the dots, which leaves the first one selected. It
 * then calls resetView with the current index whenever the page changes. The list keeps the dots
 * in the order they were added, so an index maps directly to a dot's position in the row.
 */
package com.rallerel.microstep.thirdparty.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollIndicator extends LinearLayout {
	private View contentView;
	private LinearLayout linear_parent;
	private Context mContext;
	
	private List<TextView> list=new ArrayList<TextView>();
	
	public AutoScrollIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_indicator, this);
		linear_parent = (LinearLayout) contentView.findViewById(R.id.linear_parent);
	}

	public void init(int count){
		// Clearing both the container and the list first lets init be called again with a new
		// count without leaving the old dots in place.
		linear_parent.removeAllViews();
		list.clear();
		for (int i = 0; i < count; i++) {
			TextView tv_item = new TextView(mContext);
			LayoutParams paramsItem = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsItem.width = getResources().getDimensionPixelSize(R.dimen.scroll_point);
			paramsItem.height = getResources().getDimensionPixelSize(R.dimen.scroll_point);
			paramsItem.leftMargin=10;
			paramsItem.rightMargin=10;
			tv_item.setLayoutParams(paramsItem);
			tv_item.setBackgroundResource(R.drawable.auto_scroll_view_indicator);
			linear_parent.addView(tv_item);
			list.add(tv_item);
			// Only the first dot starts selected, so a fresh row shows page 0 until resetView is
			// called.
			if(i==0){
				tv_item.setSelected(true);
			}
		}
	}
	
	/**
	 * Selects only the dot at index and deselects every other one; an index outside 0 to size-1
	 * leaves all dots deselected.
	 */
	public void resetView(int index,int count){
		for (int i = 0; i < list.size(); i++) {
			if(i==index){
				list.get(i).setSelected(true);
			}else{
				list.get(i).setSelected(false);
			}
		}
	}
}
