/*
 * Binds FriendModel entries into item_friend_weibo rows that show the avatar, nickname and a
 * gender icon, recycling row views through a ViewHolder kept in each view's tag. Tapping a row's
 * invite button passes its position and nickname to the SelectInterface given at construction.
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

/**
 * 好友adapter
 */

public class WeiboFriendAdapter extends TBaseAdapter<FriendModel> {

    private SelectInterface selectInterface;
    public WeiboFriendAdapter(Context mContext, List<FriendModel> list, SelectInterface selectInterface) {
        super(mContext, list);
        this.selectInterface=selectInterface;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Entries are used here without a null check, so every list element must be non-null.
        final FriendModel invite = list.get(position);
        final ViewHolder holder;
        if (view == null){
            view = inflater.inflate(R.layout.item_friend_weibo, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        imageLoader.displayImage(invite.icon_url, holder.iv_img, Utils.getRoundPortrait(mContext,0));
        holder.tv_name.setText(invite.nickname);
        // Set again on each bind because a recycled row may have held another friend. The
        // nickname, not a user id, identifies the person invited.
        holder.iv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectInterface.select(position, invite.nickname);
            }
        });
        // genderType must be non-null, since its getResId supplies the drawable shown.
        holder.iv_gender.setImageResource(invite.genderType.getResId());
        return view;
    }

    class ViewHolder {
        ImageView iv_img;
        TextView tv_name;
        ImageView iv_invite;
        ImageView iv_gender;
        public ViewHolder(View view) {
            this.iv_img = view.findViewById(R.id.iv_img);
            this.tv_name = view.findViewById(R.id.tv_name);
            this.iv_invite = view.findViewById(R.id.iv_invite);
            this.iv_gender = view.findViewById(R.id.iv_gender);
        }
    }

}
