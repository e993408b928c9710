/*
 * Lays the team list out as a grid in which each list row shows four consecutive Team entries,
 * with the row count derived from TeamListActivity.COLUNM. Each slot shows an icon and a name,
 * stores its team id in the view tag, and marks itself selected when that id equals
 * global.hostTeam(). The adapter is the click listener for all four slots. onClick reads the id
 * back from the tag and reports a change of team to the SelectInterface, ignoring id 0 and the
 * team already hosted. A row's group header shows only when its first team has showGroupName set.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.main.mine.TeamListActivity;
import com.rallerel.microstep.main.mine.model.Team;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class TeamAdapter extends TBaseAdapter<Team> implements View.OnClickListener {

    /**
     * Receives the id of a newly chosen team; the second argument is always null.
     */
    private SelectInterface selectInterface;
    public TeamAdapter(Context mContext, List<Team> list, SelectInterface selectInterface) {
        super(mContext, list);
        this.selectInterface=selectInterface;
    }


    @Override
    public int getCount() {
        // Rounds list.size() / COLUNM up so a partial last group still gets a row: 7 teams with
        // COLUNM 3 give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, while 6 teams give exactly 2.
        return (this.list.size()%TeamListActivity.COLUNM)==0?(list.size()/TeamListActivity.COLUNM):(list.size()/TeamListActivity.COLUNM+1);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Maps the row position to the list index of the row's first slot. Slots two to four read
        // index+1 to index+3, so the list must hold entries at all four indices for every row.
        int index = position*TeamListActivity.COLUNM;
        Team team = list.get(index);
        final TeamAdapter.ViewHolder holder;
        if (view == null){
            view = inflater.inflate(R.layout.item_team, null);
            holder = new TeamAdapter.ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (TeamAdapter.ViewHolder)view.getTag();
        }

        // Icon layout params are rebuilt from screen_width through Utils.getParamR_WH on every
        // bind, so recycled rows get the same sizing.
        holder.iv_team_icon1.setLayoutParams(Utils.getParamR_WH(holder.iv_team_icon1,screen_width,0.16,1.333333));
        holder.iv_team_icon2.setLayoutParams(Utils.getParamR_WH(holder.iv_team_icon2,screen_width,0.16,1.333333));
        holder.iv_team_icon3.setLayoutParams(Utils.getParamR_WH(holder.iv_team_icon3,screen_width,0.16,1.333333));
        holder.iv_team_icon4.setLayoutParams(Utils.getParamR_WH(holder.iv_team_icon4,screen_width,0.16,1.333333));
        holder.tv_title.setText(team.grou_name);
        // The header text and its divider line turn on and off together, following the first
        // team's showGroupName flag.
        holder.tv_title.setVisibility(team.showGroupName ? View.VISIBLE : View.GONE);
        holder.tv_line.setVisibility(team.showGroupName ? View.VISIBLE : View.GONE);
        imageLoader.displayImage(team.team_icon, holder.iv_team_icon1, Utils.getDefaultOption());
        holder.tv_team_name1.setText(team.team_name);
        // The tag carries the team id to onClick, which parses it back from the tag's string form.
        holder.view_first.setTag(team.team_id);
        // Selection state is set in both branches because a recycled row may still show the
        // previous row's selection.
        if(global.hostTeam().team_id == team.team_id){
            holder.view_first.setSelected(true);
            holder.iv_selected1.setVisibility(View.VISIBLE);
        }else{
            holder.view_first.setSelected(false);
            holder.iv_selected1.setVisibility(View.INVISIBLE);
        }


        Team secondTeam = list.get(index+1);
        imageLoader.displayImage(secondTeam.team_icon, holder.iv_team_icon2, Utils.getDefaultOption());
        holder.tv_team_name2.setText(secondTeam.team_name);
        // A placeholder with empty set turns invisible rather than gone, so the other slots keep
        // their grid positions.
        holder.view_second.setVisibility(secondTeam.empty ? View.INVISIBLE : View.VISIBLE);
        holder.view_second.setTag(secondTeam.team_id);
        if(global.hostTeam().team_id == secondTeam.team_id){
            holder.view_second.setSelected(true);
            holder.iv_selected2.setVisibility(View.VISIBLE);
        }else{
            holder.view_second.setSelected(false);
            holder.iv_selected2.setVisibility(View.INVISIBLE);
        }

        Team thirdTeam = list.get(index+2);
        imageLoader.displayImage(thirdTeam.team_icon, holder.iv_team_icon3, Utils.getDefaultOption());
        holder.tv_team_name3.setText(thirdTeam.team_name);
        holder.view_third.setVisibility(thirdTeam.empty ? View.INVISIBLE : View.VISIBLE);
        holder.view_third.setTag(thirdTeam.team_id);
        if(global.hostTeam().team_id == thirdTeam.team_id){
            holder.view_third.setSelected(true);
            holder.iv_selected3.setVisibility(View.VISIBLE);
        }else{
            holder.view_third.setSelected(false);
            holder.iv_selected3.setVisibility(View.INVISIBLE);
        }

        Team fourthTeam = list.get(index+3);
        imageLoader.displayImage(fourthTeam.team_icon, holder.iv_team_icon4, Utils.getDefaultOption());
        holder.tv_team_name4.setText(fourthTeam.team_name);
        holder.view_fourth.setVisibility(fourthTeam.empty ? View.INVISIBLE : View.VISIBLE);
        if(global.hostTeam().team_id == fourthTeam.team_id){
            holder.view_fourth.setSelected(true);
            holder.iv_selected4.setVisibility(View.VISIBLE);
        }else{
            holder.view_fourth.setSelected(false);
            holder.iv_selected4.setVisibility(View.INVISIBLE);
        }

        holder.view_fourth.setTag(fourthTeam.team_id);

        // One shared listener serves every slot, and the clicked view's tag tells which team was
        // chosen.
        holder.view_first.setOnClickListener(this);
        holder.view_second.setOnClickListener(this);
        holder.view_third.setOnClickListener(this);
        holder.view_fourth.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // toString followed by Integer.valueOf recovers the int id whatever boxed type the tag
        // holds.
        int teamId = Integer.valueOf(view.getTag().toString());
        // Id 0 and the team already hosted both return early, so select fires only for a
        // different, non-zero team.
        if (teamId != 0){
            if (global.hostTeam().team_id == teamId){
                return;
            }
        }else {
            return;
        }
        selectInterface.select(teamId,null);
    }

    class ViewHolder {

        TextView tv_title;
        TextView tv_line;

        View view_first;
        ImageView iv_team_icon1;
        TextView tv_team_name1;
        ImageView iv_selected1;

        View view_second;
        ImageView iv_team_icon2;
        TextView tv_team_name2;
        ImageView iv_selected2;

        View view_third;
        ImageView iv_team_icon3;
        TextView tv_team_name3;
        ImageView iv_selected3;

        View view_fourth;
        ImageView iv_team_icon4;
        TextView tv_team_name4;
        ImageView iv_selected4;

        public ViewHolder(View view) {

            this.tv_title = view.findViewById(R.id.tv_title);
            this.tv_line = view.findViewById(R.id.tv_line);

            this.view_first = view.findViewById(R.id.view_first);
            this.iv_team_icon1 = view.findViewById(R.id.iv_team_icon1);
            this.tv_team_name1 = view.findViewById(R.id.tv_team_name1);
            this.iv_selected1 = view.findViewById(R.id.iv_selected1);

            this.view_second = view.findViewById(R.id.view_second);
            this.iv_team_icon2 = view.findViewById(R.id.iv_team_icon2);
            this.tv_team_name2 = view.findViewById(R.id.tv_team_name2);
            this.iv_selected2 = view.findViewById(R.id.iv_selected2);

            this.view_third = view.findViewById(R.id.view_third);
            this.iv_team_icon3 = view.findViewById(R.id.iv_team_icon3);
            this.tv_team_name3 = view.findViewById(R.id.tv_team_name3);
            this.iv_selected3 = view.findViewById(R.id.iv_selected3);

            this.view_fourth = view.findViewById(R.id.view_fourth);
            this.iv_team_icon4 = view.findViewById(R.id.iv_team_icon4);
            this.tv_team_name4 = view.findViewById(R.id.tv_team_name4);
            this.iv_selected4 = view.findViewById(R.id.iv_selected4);
        }

    }
}
