/*
 * Shows TextValueObj items as single-line rows and marks an optional selected row through the
 * TextView's selected state.
 */
package com.rallerel.microstep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.model.TextValueObj;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class TextValueAdapter extends TBaseAdapter<TextValueObj> {

	/**
	 * -1 means no selection; any other value is the list position whose row is marked selected.
	 */
	private int selectedIndex = -1;

	public TextValueAdapter(Context mContext, List<TextValueObj> list) {
		super(mContext, list);
		inflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	public TextValueAdapter(Context mContext, List<TextValueObj> list, int index) {
		super(mContext, list);
		inflater = LayoutInflater.from(mContext);
		this.list = list;
		this.selectedIndex = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TextValueObj item = list.get(position);

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_normal_list, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.textName = (TextView) convertView.findViewById(R.id.text_name);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textName.setText(item.text);
		// The item's value is stored on the TextView as its tag, so code holding the view can read
		// it back.
		holder.textName.setTag(item.value);

		// With no selection, the compound drawables are cleared. With an index of 2, for example,
		// row 2 gets setSelected(true) and every other row gets false, which also resets recycled
		// rows.
		if (selectedIndex == -1) {
			holder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			if (selectedIndex == position) {
				holder.textName.setSelected(true);
			} else {
				holder.textName.setSelected(false);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView textName;
	}
}
