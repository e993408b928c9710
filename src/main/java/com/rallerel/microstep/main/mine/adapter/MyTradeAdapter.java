/*
 * Binds a list of MyTrade purchase records to rows of item_my_trade. Each record's time is split
 * into a year string and a date string, and a trade line is built from the coin count and the
 * cost. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.main.mine.model.MyTrade;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class MyTradeAdapter extends TBaseAdapter<MyTrade> {

    public MyTradeAdapter(Context mContext, List<MyTrade> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final  MyTrade model = list.get(position);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder cached
        // in the tag is reused, so the findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_trade, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Utils.getDateStrArrays is read at indices 0 and 1 only: the first part fills the year
        // view and the second the date view.
        String[] arrs=Utils.getDateStrArrays(model.occurred_time);
        holder.tv_time_year.setText(arrs[0]);
        holder.tv_time_date.setText(arrs[1]);
        // The length in the TextValueObj is the cost's string length plus four; for a cost of
        // 12.5, String.valueOf gives "12.5", so 8 is passed.
        holder.tv_trade_info.setText(Utils.getStringSpan(mContext.getString(R.string.trade_info_args, model.buy_coin_count, model.cost_amount),
                mContext, R.color.trade_color, new TextValueObj("消", String.valueOf(model.cost_amount).length() + 4)));
        return convertView;
    }

    class ViewHolder{
        TextView tv_time_year;
        TextView tv_time_date;
        TextView tv_trade_info;
        public ViewHolder(View convertView ) {

            tv_time_year = (TextView) convertView.findViewById(R.id.tv_time_year);
            tv_time_date = (TextView) convertView.findViewById(R.id.tv_time_date);
            tv_trade_info = (TextView) convertView.findViewById(R.id.tv_trade_info);
        }
    }

}
