/*
 * Binds MyCoin records to recycled list rows, each showing the record's date in two parts and one
 * line made of the reason followed by the coin count.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.main.mine.model.MyCoin;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class MyCoinAdapter extends TBaseAdapter<MyCoin> {


    public MyCoinAdapter(Context mContext, List<MyCoin> list) {
        super(mContext, list);
    }


    @Override
            public View getView(int position, View convertView, ViewGroup parent) {
        MyCoin  model=list.get(position);
        ViewHolder holder=null;

        // A null convertView means a new row, which is inflated and gets its ViewHolder in the
        // tag; a recycled row gets its holder back from the tag.
        if (convertView==null){

            convertView=inflater.inflate(R.layout.item_my_coin,null);
            holder=new ViewHolder(convertView);

            convertView.setTag(holder);

        }else{

            holder= (ViewHolder) convertView.getTag();
        }

        // Elements 0 and 1 become the year and date text, so the returned array must hold at least
        // two.
        String[] arrs=Utils.getDateStrArrays(model.occurred_time);

        holder.tv_time_year.setText(arrs[0]);
        holder.tv_time_date.setText(arrs[1]);

        // Joined with no separator: a reason "R" and a count of 5 give "R5".
        holder.tv_coin_count.setText(model.reason+model.coin_count);

        return convertView;
    }

    class ViewHolder {
        TextView tv_time_year;
        TextView tv_time_date;
        TextView tv_coin_count;


        public ViewHolder(View convertView) {
            tv_time_year= (TextView) convertView.findViewById(R.id.tv_time_year);
            tv_time_date= (TextView) convertView.findViewById(R.id.tv_time_date);
            tv_coin_count= (TextView) convertView.findViewById(R.id.tv_coin_count);
        }
    }
}
