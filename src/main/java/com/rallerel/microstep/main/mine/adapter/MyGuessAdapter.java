/*
 * Binds MyGuess records to recycled list rows, each showing the two teams, the date in two parts,
 * and the user's pick with the coins invested. The host team's result picks one of three displays:
 * a pending lottery tag while there is no result, or a success or failure icon with the coins won
 * or lost. A red dot marks records whose id exceeds global.getGuessMaxId().
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.main.mine.model.MyGuess;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class MyGuessAdapter extends TBaseAdapter<MyGuess> {


    public MyGuessAdapter(Context mContext, List<MyGuess> list) {
        super(mContext, list);
    }


    @Override
            public View getView(int position, View convertView, ViewGroup parent) {
        final MyGuess model=list.get(position);
        ViewHolder holder=null;

        if (convertView==null){

            convertView=inflater.inflate(R.layout.item_my_guess,null);
            holder=new ViewHolder(convertView);

            convertView.setTag(holder);

        }else{

            holder= (ViewHolder) convertView.getTag();
        }

        // The two team names around " VS ", e.g. "A VS B".
        holder.tv_title.setText(model.team_m+" VS "+model.team_s);

        String[] arrs=Utils.getDateStrArrays(model.occurred_time);

        holder.tv_time_year.setText(arrs[0]);
        holder.tv_time_date.setText(arrs[1]);
        // The guess_team_args string resource is formatted with the text of the user's guessed
        // result and the invested coin count.
        holder.tv_myguess_team.setText(mContext.getString(R.string.guess_team_args,model.myGuessResult.getText(),model.invest_coin_count));

        // Each branch sets the visibility of all three result views, since a recycled row may come
        // from an item in another state.
        if (model.hostTeamResult== ResultType.NO_RESULT){ //未开奖

            holder.tv_get_coin_count.setVisibility(View.GONE);
            holder.iv_abuse_result.setVisibility(View.GONE);
            holder.tv_lottery.setVisibility(View.VISIBLE);
            holder.tv_lottery.setBackgroundResource(R.drawable.top_tag_green);

        }else if (model.hostTeamResult==ResultType.SUCCESS){ //胜利

            holder.tv_get_coin_count.setVisibility(View.VISIBLE);
            holder.iv_abuse_result.setVisibility(View.VISIBLE);
            holder.tv_lottery.setVisibility(View.GONE);

            holder.iv_abuse_result.setImageResource(R.drawable.guess_success);
            // changeGold is appended after the label as it is; 30 shows as "获得金币 30".
            holder.tv_get_coin_count.setText("获得金币 "+model.changeGold);

        }else{

            // Any result other than NO_RESULT or SUCCESS lands here and is shown with the
            // guess_failure icon and the loss label.
            holder.tv_get_coin_count.setVisibility(View.VISIBLE);
            holder.iv_abuse_result.setVisibility(View.VISIBLE);
            holder.tv_lottery.setVisibility(View.GONE);

            holder.iv_abuse_result.setImageResource(R.drawable.guess_failure);
            holder.tv_get_coin_count.setText("损失金币 "+model.changeGold);
        }

        // Both branches run because rows are recycled; with a max id of 7, item 7 hides the dot
        // and item 8 shows it.
        if (model.id<=global.getGuessMaxId()){
            holder.tv_red_dot.setVisibility(View.INVISIBLE);
        }else{
            holder.tv_red_dot.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_time_year;
        TextView tv_time_date;
        TextView tv_myguess_team;
        TextView tv_get_coin_count;
        ImageView iv_abuse_result;
        TextView tv_lottery,tv_red_dot;

        public ViewHolder(View convertView) {
            tv_title= (TextView) convertView.findViewById(R.id.tv_title);
            tv_time_year= (TextView) convertView.findViewById(R.id.tv_time_year);
            tv_time_date= (TextView) convertView.findViewById(R.id.tv_time_date);
            tv_myguess_team= (TextView) convertView.findViewById(R.id.tv_myguess_team);
            tv_get_coin_count= (TextView) convertView.findViewById(R.id.tv_get_coin_count);
            iv_abuse_result= (ImageView) convertView.findViewById(R.id.iv_abuse_result);
            tv_lottery= (TextView) convertView.findViewById(R.id.tv_lottery);
            tv_red_dot= (TextView) convertView.findViewById(R.id.tv_red_dot);
        }
    }
}
