/*
 * Binds MyAbuse records to list rows, reusing recycled rows through a ViewHolder kept in each
 * row's tag. Each row shows the date in two parts, a round portrait, the player name with a
 * suffix, the coin count and a success or failure icon. A red dot marks records whose id is above
 * global.getAbuseMaxId(). The list and the inflater, imageLoader, global and mContext fields come
 * from TBaseAdapter.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.main.mine.model.MyAbuse;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class MyAbuseAdapter extends TBaseAdapter<MyAbuse> {


    public MyAbuseAdapter(Context mContext, List<MyAbuse> list) {
        super(mContext, list);
    }


    /**
     * Only a new row is inflated and searched for its views; every field below is then set again,
     * so nothing from a recycled row's earlier item shows through.
     */
    @Override
            public View getView(int position, View convertView, ViewGroup parent) {
        final MyAbuse model=list.get(position);
        ViewHolder holder=null;

        if (convertView==null){

            convertView=inflater.inflate(R.layout.item_my_abuse,null);
            holder=new ViewHolder(convertView);

            convertView.setTag(holder);

        }else{

            holder= (ViewHolder) convertView.getTag();
        }

        // Only elements 0 and 1 of the returned array are used, as the year and the date text, so
        // it must hold at least two.
        String[] arrs=Utils.getDateStrArrays(model.occurred_time);

        holder.tv_time_year.setText(arrs[0]);
        holder.tv_time_date.setText(arrs[1]);
        imageLoader.displayImage(model.icon_url,holder.iv_portrait_icon,Utils.getRoundPortrait(mContext,0));
        holder.tv_player_name.setText(Utils.getStringSpan(model.player_name+" 获胜",mContext, R.color.abuse_color,new TextValueObj("获",2)));
        holder.tv_abuse_coin_count.setText(mContext.getString(R.string.abuse_coin_args,model.coin_count));
        // Any success value other than true picks the challenge_failure drawable.
        holder.iv_abuse_result.setImageResource(model.success?R.drawable.challenge_success:R.drawable.challenge_failure);

        // Both branches set visibility because a recycled row keeps its old state; with a max id
        // of 10, item 10 hides the dot and item 11 shows it.
        if (model.id<=global.getAbuseMaxId()){
            holder.tv_red_dot.setVisibility(View.INVISIBLE);
        }else{
            holder.tv_red_dot.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_time_year;
        TextView tv_time_date;
        ImageView iv_portrait_icon;
        TextView tv_player_name;
        TextView tv_abuse_coin_count;
        ImageView iv_abuse_result;
        TextView tv_red_dot;

        public ViewHolder(View convertView) {
            tv_time_year= (TextView) convertView.findViewById(R.id.tv_time_year);
            tv_time_date= (TextView) convertView.findViewById(R.id.tv_time_date);
            iv_portrait_icon= (ImageView) convertView.findViewById(R.id.iv_portrait_icon);
            tv_player_name= (TextView) convertView.findViewById(R.id.tv_player_name);
            tv_abuse_coin_count= (TextView) convertView.findViewById(R.id.tv_abuse_coin_count);
            iv_abuse_result= (ImageView) convertView.findViewById(R.id.iv_abuse_result);
            tv_red_dot= (TextView) convertView.findViewById(R.id.tv_red_dot);
        }
    }
}
