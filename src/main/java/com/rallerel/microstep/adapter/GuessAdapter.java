/*
 * Binds each Guess to a recycled row showing a shortened match name, a status tag, team names and
 * icons, and either the start time or the score ratio. A row click opens a shared result dialog
 * for items the user already guessed. Otherwise it opens the first-guess dialog, but only while
 * the current time is before the guessing cutoff. The cutoff length comes from global settings
 * when the adapter is built.
 */
package com.rallerel.microstep.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.dialog.GuessFirstDialog;
import com.rallerel.microstep.dialog.GuessResultDialog;
import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.model.Guess;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class GuessAdapter extends TBaseAdapter<Guess> {

    private GuessFirstDialog guessFirstDialog;
    private GuessResultDialog guessResultDialog;
    /**
     * Defaults to 30 min = 1,800,000 ms but is replaced in every constructor. Because it is
     * static, the most recently built adapter's setting applies to all instances.
     */
    private static long guessLimitTime = 30 * 60 * 1000;

    public GuessAdapter(Context mContext, List<Guess> list) {
        super(mContext, list);
        // Both dialogs are created once per adapter and reused for every row; showDialog receives
        // the clicked model.
        guessResultDialog = new GuessResultDialog(mContext);
        guessFirstDialog = new GuessFirstDialog(mContext);
        guessLimitTime = global.settingModel().guessLimittime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Guess model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_guess, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Names of three characters are shown as is, two get two leading spaces, one gets five,
        // and longer names are cut to three plus "..", so "ABCDE" becomes "ABC..". An empty or
        // null name clears the text.
        if(!TextUtils.isEmpty(model.match_name)) {

            if(model.match_name.length() <= 3) {
                if (model.match_name.length() == 3) {
                    holder.tv_game_name_raw.setText(model.match_name);
                } else if (model.match_name.length() == 2) {
                    holder.tv_game_name_raw.setText("  " + model.match_name);
                } else {
                    holder.tv_game_name_raw.setText("     " + model.match_name);
                }
            } else {
                holder.tv_game_name_raw.setText(model.match_name.substring(0, 3) + "..");
            }
        } else {
            holder.tv_game_name_raw.setText("");
        }

        // Before a result, the tag reads 已竞猜 on green, and the line shows the short date at
        // large_text size with the vs drawable on top. Otherwise the tag reads 已开奖 on red, and the
        // line shows scoreRatio at big_text size with the drawable removed.
        if (model.resultType == ResultType.NO_RESULT) {

            if(model.userHasGuess) {
                holder.tv_guess_status_raw.setVisibility(View.VISIBLE);
                holder.tv_guess_status_raw.setText("已竞猜");
                holder.tv_guess_status_raw.setBackgroundResource(R.drawable.top_tag_green);
            } else {
                // INVISIBLE rather than GONE keeps the tag's space, so the row layout does not
                // shift between guessed and unguessed items.
                holder.tv_guess_status_raw.setVisibility(View.INVISIBLE);
            }

            holder.tv_time_rate_raw.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.large_text));
            holder.tv_time_rate_raw.setText(Utils.getDateCnShortStr(model.start_time));
            holder.tv_time_rate_raw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vs_tag, 0, 0);
        } else {

            if(model.userHasGuess) {
                holder.tv_guess_status_raw.setVisibility(View.VISIBLE);
                holder.tv_guess_status_raw.setText("已开奖");
                holder.tv_guess_status_raw.setBackgroundResource(R.drawable.top_tag_red);
            } else {
                holder.tv_guess_status_raw.setVisibility(View.INVISIBLE);
            }

            holder.tv_time_rate_raw.setText(model.scoreRatio);
            holder.tv_time_rate_raw.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tv_time_rate_raw.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.big_text));
        }

        holder.tv_teamA_name_raw.setText(model.teamA_name);
        holder.tv_teamB_name_raw.setText(model.teamB_name);
        imageLoader.displayImage(model.teamA_icon, holder.iv_teama_icon_raw, Utils.getBigImgOption());
        imageLoader.displayImage(model.teamB_icon, holder.iv_teamb_icon_raw, Utils.getBigImgOption());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.userHasGuess) {
                    guessResultDialog.showDialog(model);
                } else {

                    // Guessing closes guessLimitTime before start. With a 10:00 start and a
                    // 30-minute limit, any click after 09:30 only shows the toast.
                    if (System.currentTimeMillis() > model.start_time - guessLimitTime) {
                        toshow("竞猜时间已过");
                        return;
                    }

                    // The model is stored globally before the dialog opens, so code reached from
                    // the dialog can read it.
                    global.setGuess(model);
                    guessFirstDialog.showDialog(model);
                }

            }
        });

        return convertView;
    }

    /**
     * Caches the row's views, looked up once per inflated row.
     */
    class ViewHolder{

        TextView tv_game_name_raw , tv_guess_status_raw;
        TextView tv_teamA_name_raw , tv_teamB_name_raw;
        ImageView iv_teama_icon_raw , iv_teamb_icon_raw;
        TextView tv_time_rate_raw;

        public ViewHolder(View convertView) {
            this.tv_game_name_raw = (TextView) convertView.findViewById(R.id.tv_game_name_raw);
            this.tv_guess_status_raw = (TextView) convertView.findViewById(R.id.tv_guess_status_raw);
            this.tv_teamA_name_raw = (TextView) convertView.findViewById(R.id.tv_teamA_name_raw);
            this.iv_teama_icon_raw = (ImageView) convertView.findViewById(R.id.iv_teama_icon_raw);
            this.tv_teamB_name_raw = (TextView) convertView.findViewById(R.id.tv_teamB_name_raw);
            this.iv_teamb_icon_raw = (ImageView) convertView.findViewById(R.id.iv_teamb_icon_raw);
            this.tv_time_rate_raw = (TextView) convertView.findViewById(R.id.tv_time_rate_raw);
        }
    }
}
