/*
 * Binds MyStep records to recycled list rows, each showing the record's date in two parts and its
 * step count.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.main.mine.model.MyStep;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class MyStepAdapter extends TBaseAdapter<MyStep> {


    public MyStepAdapter(Context mContext, List<MyStep> list) {
        super(mContext, list);
    }


    @Override
            public View getView(int position, View convertView, ViewGroup parent) {
        MyStep model=list.get(position);
        ViewHolder holder=null;

        // New rows are inflated and get a ViewHolder in their tag; recycled rows fetch it back, so
        // findViewById runs once per row.
        if (convertView==null){

            convertView=inflater.inflate(R.layout.item_my_step,null);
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
        // If step_count is an int, passing it straight to setText would pick the resource-id
        // overload; String.valueOf makes it text.
        holder.tv_step_count.setText(String.valueOf(model.step_count));

        return convertView;
    }

    class ViewHolder {
        TextView tv_time_year;
        TextView tv_time_date;
        TextView tv_step_count;

        public ViewHolder(View convertView) {
            tv_time_year= (TextView) convertView.findViewById(R.id.tv_time_year);
            tv_time_date= (TextView) convertView.findViewById(R.id.tv_time_date);
            tv_step_count= (TextView) convertView.findViewById(R.id.tv_step_count);
        }
    }
}
