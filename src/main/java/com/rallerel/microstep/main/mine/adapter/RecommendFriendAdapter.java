/*
 * Shows recommended friends as rows of item_weibo_friend with an avatar, a nickname and an invite
 * button. Invite taps are reported to the SelectInterface given at construction, together with the
 * row position and the nickname. Null entries are allowed in the list and produce an invisible row
 * that still keeps its place. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class RecommendFriendAdapter extends TBaseAdapter<FriendModel> {
    /**
     * Receives invite taps; it is called from each row's click listener with that row's position
     * and nickname.
     */
    private SelectInterface selectInterface;
    public RecommendFriendAdapter(Context mContext, List<FriendModel> list, SelectInterface
            selectInterface) {
        super(mContext, list);
        this.selectInterface = selectInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FriendModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_weibo_friend, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A null model hides the row with INVISIBLE rather than GONE, so the row still takes up
        // its height in the list.
        convertView.setVisibility(model == null ? View.INVISIBLE : View.VISIBLE);
        if (model !=null){
            convertView.setVisibility(View.VISIBLE);
            // The avatar is loaded through the inherited imageLoader, using the display options
            // returned by Utils.getRoundPortrait.
            imageLoader.displayImage(model.icon_url, holder.iv_img, Utils.getRoundPortrait(mContext, 0));
            holder.tv_name.setText(model.nickname);
            // A new listener replaces the old one on every bind, so a recycled row always reports
            // its current position and nickname.
            holder.iv_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterface.select(position, model.nickname);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_img;
        TextView tv_name;
        ImageView iv_invite;
        public ViewHolder(View convertView ) {
            iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            iv_invite = (ImageView) convertView.findViewById(R.id.iv_invite);
        }
    }

}
