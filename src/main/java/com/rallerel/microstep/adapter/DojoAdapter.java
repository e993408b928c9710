/*
 * Binds each Dojo to a recycled list row showing match name, start time, teams, icons, a count and
 * two scores. It also wires three buttons: one starts ChallengeLetterActivity with the whole
 * model, one opens the live URL in HtmlNormalActivity, and one has no action. resultType picks one
 * of three row states: before the result, in progress, or any other value. Each state sets every
 * state-dependent view, so a recycled row never keeps the previous item's look.
 */
package com.rallerel.microstep.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.main.home.ChallengeLetterActivity;
import com.rallerel.microstep.main.home.HtmlNormalActivity;
import com.rallerel.microstep.model.Dojo;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class DojoAdapter extends TBaseAdapter<Dojo> {

    public DojoAdapter(Context mContext, List<Dojo> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // list, inflater, imageLoader and mContext are inherited from TBaseAdapter.
        final Dojo model = list.get(position);
        ViewHolder holder;
        // Rows are inflated only when no recycled view is offered; the ViewHolder kept in the tag
        // avoids repeating findViewById on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dojo, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only items whose showTitle is set display the match-name header; all others collapse it.
        holder.tv_match_name.setVisibility(model.showTitle ?  View.VISIBLE : View.GONE );
        holder.tv_match_name.setText(model.match_name);
        holder.tv_start_time.setText(Utils.getTimeStrShort(model.start_time));
        holder.tv_team1_name.setText(model.teamA_name);
        holder.tv_team2_name.setText(model.teamB_name);
        imageLoader.displayImage(model.teamA_icon, holder.iv_team1_icon, Utils.getTeamIconOption());
        imageLoader.displayImage(model.teamB_icon, holder.iv_team2_icon, Utils.getTeamIconOption());
        holder.tv_num.setText(String.valueOf(model.letter_num));

        // A missing or empty live_url disables the live button and marks it selected; a non-empty
        // URL restores both flags.
        if (TextUtils.isEmpty(model.live_url)) {
            holder.tv_live_info.setSelected(true);
            holder.tv_live_info.setEnabled(false);
        } else {
            holder.tv_live_info.setSelected(false);
            holder.tv_live_info.setEnabled(true);
        }

        switch (model.resultType) {
            // Before a result both challenge buttons are enabled, the count appears only when
            // letter_num is positive, and the scores show "-".
            case NO_RESULT:
                holder.tv_num.setVisibility(model.letter_num > 0 ? View.VISIBLE : View.GONE);
                holder.tv_layer.setVisibility(View.GONE);

                holder.tv_send_challenge.setEnabled(true);
                holder.tv_send_challenge.setSelected(false);
                holder.tv_accept_challenge.setEnabled(true);
                holder.tv_accept_challenge.setSelected(false);
                holder.tv_score1.setText("-");
                holder.tv_score2.setText("-");
                break;

            // In progress, both challenge buttons are disabled and selected, and the scores from
            // the model are shown.
            case ING:
                holder.tv_num.setVisibility(model.letter_num > 0 ? View.VISIBLE : View.GONE);
                holder.tv_layer.setVisibility(View.GONE);

                holder.tv_send_challenge.setEnabled(false);
                holder.tv_send_challenge.setSelected(true);
                holder.tv_accept_challenge.setEnabled(false);
                holder.tv_accept_challenge.setSelected(true);
                holder.tv_score1.setText(model.score_m);
                holder.tv_score2.setText(model.score_s);
                break;
            // Any other resultType hides the count whatever its value and shows tv_layer over the
            // row.
            default:
                holder.tv_num.setVisibility(View.GONE);
                holder.tv_layer.setVisibility(View.VISIBLE);

                holder.tv_send_challenge.setEnabled(false);
                holder.tv_send_challenge.setSelected(true);
                holder.tv_accept_challenge.setEnabled(false);
                holder.tv_accept_challenge.setSelected(true);

                holder.tv_score1.setText(model.score_m);
                holder.tv_score2.setText(model.score_s);
                break;
        }

        // Listeners are reattached on every bind so they capture this position's model rather than
        // the one a recycled row last showed.
        holder.tv_send_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChallengeLetterActivity.class);
                // Passing the model as an extra requires Dojo to be Serializable or Parcelable.
                intent.putExtra("data", model);
                Utils.toLeftAnim(mContext, intent,false);
            }
        });

        holder.tv_accept_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.tv_live_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HtmlNormalActivity.class);
                // The title joins the two team names with "vs" and no spaces.
                intent.putExtra("title", model.teamA_name + "vs" + model.teamB_name);
                intent.putExtra("url", model.live_url);
                Utils.toLeftAnim(mContext, intent, false);
            }
        });


        return convertView;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class ViewHolder {

        TextView tv_match_name, tv_start_time, tv_num, tv_score1, tv_score2;
        TextView tv_team1_name, tv_team2_name;
        ImageView iv_team1_icon, iv_team2_icon;
        TextView tv_live_info, tv_send_challenge, tv_accept_challenge;
        TextView tv_layer;

        public ViewHolder(View convertView) {
            this.tv_match_name = (TextView) convertView.findViewById(R.id.tv_match_name);
            this.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
            this.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            this.tv_score1 = (TextView) convertView.findViewById(R.id.tv_score1);
            this.tv_score2 = (TextView) convertView.findViewById(R.id.tv_score2);
            this.tv_team1_name = (TextView) convertView.findViewById(R.id.tv_team1_name);
            this.tv_team2_name = (TextView) convertView.findViewById(R.id.tv_team2_name);
            this.iv_team1_icon = (ImageView) convertView.findViewById(R.id.iv_team1_icon);
            this.iv_team2_icon = (ImageView) convertView.findViewById(R.id.iv_team2_icon);
            this.tv_live_info = (TextView) convertView.findViewById(R.id.tv_live_info);
            this.tv_send_challenge = (TextView) convertView.findViewById(R.id.tv_send_challenge);
            this.tv_accept_challenge = (TextView) convertView.findViewById(R.id.tv_accept_challenge);
            this.tv_layer = (TextView) convertView.findViewById(R.id.tv_layer);

        }
    }


}
