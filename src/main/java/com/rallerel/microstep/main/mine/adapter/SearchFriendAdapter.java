/*
 * Binds FriendModel search results into item_friend rows and recycles row views through a
 * ViewHolder kept in each view's tag. A row shows the avatar, nickname and coin count, plus either
 * an invite button or a status label, chosen by sendRequest. Tapping invite reports the position
 * and user id to the SelectInterface given at construction. Tapping anywhere else on the row opens
 * UserInfoDetailActivity for that user.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.main.mine.UserInfoDetailActivity;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

/**
 * 好友adapter
 */

public class SearchFriendAdapter extends TBaseAdapter<FriendModel> {

    /**
     * Receives invite taps; the caller decides what an invite does.
     */
    private SelectInterface selectInterface;
    public SearchFriendAdapter(Context mContext, List<FriendModel> list, SelectInterface selectInterface) {
        super(mContext, list);
        this.selectInterface=selectInterface;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Entries may be null; that case is handled at the end of the method.
        final FriendModel friendModel = list.get(position);
        final ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (view == null){
            view = inflater.inflate(R.layout.item_friend, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        if (friendModel != null){
            imageLoader.displayImage(friendModel.icon_url, holder.iv_img, Utils.getRoundPortrait(mContext,0));
            holder.tv_name.setText(friendModel.nickname);
            holder.tv_count.setText(String.valueOf(friendModel.coin_count));
            // Listeners are set again on each bind because a recycled row may have shown another
            // entry; each closure captures this position and model.
            holder.iv_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterface.select(position,String.valueOf(friendModel.userId));
                }
            });
            // When sendRequest is true the invite button is hidden and tv_isFriend is shown, so
            // exactly one of the two is visible.
            holder.iv_invite.setVisibility(friendModel.sendRequest ? View.GONE : View.VISIBLE);
            holder.tv_isFriend.setVisibility(friendModel.sendRequest ? View.VISIBLE : View.GONE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserInfoDetailActivity.class);
                    intent.putExtra("userId",friendModel.userId);
                    Utils.toLeftAnim(mContext,intent,false);
                }
            });
        }
        // A null entry keeps the row's old content but hides it with INVISIBLE, which keeps the
        // row's height in the list.
        view.setVisibility(friendModel == null ? View.INVISIBLE : View.VISIBLE);

        return view;
    }

    class ViewHolder {
        ImageView iv_img;
        TextView tv_name;
        TextView tv_count;
        ImageView iv_invite;
        TextView tv_isFriend;
        public ViewHolder(View view) {
            this.iv_img = view.findViewById(R.id.iv_img);
            this.tv_name = view.findViewById(R.id.tv_name);
            this.tv_count = view.findViewById(R.id.tv_count);
            this.iv_invite = view.findViewById(R.id.iv_invite);
            this.tv_isFriend = view.findViewById(R.id.tv_isFriend);
        }
    }

}
