/*
 * Binds MyPK challenge records to swipeable rows and tracks the row the user has swiped open.
 * getView picks the text, portrait, coin line and head colour from pkStatus. It loads a grayscale
 * portrait in the background for expired items and wires the delete button, the content click and,
 * once per row, a swipe listener. When a row opens, that listener reports the delete button's
 * place and the item id to callbackInterface and stores the row and its item in swipe_layout and
 * willRemovePK. closeSwipeLayout and removeOpenedPK then act on that stored pair.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.inteface.EventCallBackInterface;
import com.rallerel.microstep.inteface.PKItemClickInterface;
import com.rallerel.microstep.main.mine.model.MyPK;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.model.WidgetInfo;
import com.rallerel.microstep.thirdparty.swipe.SimpleSwipeListener;
import com.rallerel.microstep.thirdparty.swipe.SwipeLayout;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class MyPKAdapter extends TBaseAdapter<MyPK> {
    /**
     * Receives (true, button rectangle, item id) when a row opens, and (false, null, 0) when a
     * close started by closeSwipeLayout finishes.
     */
    private EventCallBackInterface callbackInterface;
    /**
     * Receives the item of a row whose content area is clicked.
     */
    private PKItemClickInterface pkItemClickInterface;
    /**
     * The swipe layout of the row opened most recently; null until the first open, and not cleared
     * by a close or a removal.
     */
    private SwipeLayout swipe_layout;

    /**
     * Target size in pixels, from the mine_portrait dimension, for the grayscale portraits of
     * expired items.
     */
    private int gray_icon_size;

    /**
     * The item of the row opened most recently. removeOpenedPK removes it, and it stays set
     * afterwards, so a repeated call finds nothing left to remove.
     */
    private MyPK willRemovePK;

    public MyPKAdapter(Context mContext, List<MyPK> list,EventCallBackInterface callbackInterface,PKItemClickInterface pkItemClickInterface) {
        super(mContext, list);
        this.callbackInterface=callbackInterface;
        this.pkItemClickInterface=pkItemClickInterface;

        gray_icon_size=mContext.getResources().getDimensionPixelSize(R.dimen.mine_portrait);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyPK model=list.get(position);
        ViewHolder holder=null;

        if (convertView==null){

            convertView=inflater.inflate(R.layout.item_my_pk,null);
            holder=new ViewHolder(convertView);

            convertView.setTag(holder);

        }else{

            holder= (ViewHolder) convertView.getTag();
        }

        // A row's first bind (no item yet) adds its swipe listener further down.
        boolean firstBind=holder.model==null;
        // Set before any listener below runs, so the grayscale callback and the swipe listener,
        // which read holder.model, see the item shown now and not one from an earlier bind.
        holder.model=model;

        // Hidden by default; only CHALLENGE_SUCCESS and CHALLENGE_FAILURE show it again, which
        // also clears it on rows recycled from those states.
        holder.tv_abuse_coin_count.setVisibility(View.GONE);
        holder.iv_portrait_icon.setTag(model.icon_url);
        // Reset on every bind because HAS_EXPIRE switches it to disable_color and the row may be
        // reused for another status.
        holder.view_head.setBackgroundColor(mContext.getResources().getColor(R.color.pk_color));

        String[] arrs= Utils.getDateStrArrays(model.occurred_time);

        holder.tv_time_year.setText(arrs[0]);
        holder.tv_time_date.setText(arrs[1]);

        // The other player's portrait is the default; the cases where the user started the
        // challenge replace it with global.getUserPortrait().
        imageLoader.displayImage(model.icon_url,holder.iv_portrait_icon,Utils.getRoundPortrait(mContext,0));

        switch (model.pkStatus){

            case ING: //处理中

                if (model.isSponsor){ //发起人

                    imageLoader.displayImage(global.getUserPortrait(),holder.iv_portrait_icon,Utils.getRoundPortrait(mContext,0));
                    holder.tv_player_name.setText(Utils.getStringSpan("您向"+model.player_name+"发起挑战",mContext, R.color.abuse_color,new TextValueObj("您",1),new TextValueObj(model.player_name,model.player_name.length())));

                }else{

                    holder.tv_player_name.setText(Utils.getStringSpan(model.player_name+"向您发起挑战",mContext, R.color.abuse_color,new TextValueObj(model.player_name,model.player_name.length()),new TextValueObj("您",1)));
                }

                break;
            // No isSponsor check: this case always shows the outgoing text and the user's
            // portrait.
            case WAIT_FOR_RESPONSE: //等待响应 只能是你主动挑战他人

                imageLoader.displayImage(global.getUserPortrait(),holder.iv_portrait_icon,Utils.getRoundPortrait(mContext,0));
                holder.tv_player_name.setText(Utils.getStringSpan("您向"+model.player_name+"发起挑战",mContext, R.color.abuse_color,new TextValueObj("您",1),new TextValueObj(model.player_name,model.player_name.length())));

                break;
            case WAIT_FOR_ACCEPT:  //等待相应  只能是他人挑战你

                holder.tv_player_name.setText(Utils.getStringSpan(model.player_name+"向您发起挑战",mContext, R.color.abuse_color,new TextValueObj(model.player_name,model.player_name.length()),new TextValueObj("您",1)));

                break;
            // Shows the same incoming text and the other player's portrait as WAIT_FOR_ACCEPT.
            case REFUSED: //拒绝

                holder.tv_player_name.setText(Utils.getStringSpan(model.player_name+"向您发起挑战",mContext, R.color.abuse_color,new TextValueObj(model.player_name,model.player_name.length()),new TextValueObj("您",1)));

                break;
            // Outgoing text with the user's portrait, as in WAIT_FOR_RESPONSE, but the
            // TextValueObj arguments come in the opposite order.
            case REJECTED:  //被拒绝

                holder.tv_player_name.setText(Utils.getStringSpan("您向"+model.player_name+"发起挑战",mContext, R.color.abuse_color,new TextValueObj(model.player_name,model.player_name.length()),new TextValueObj("您",1)));

                imageLoader.displayImage(global.getUserPortrait(),holder.iv_portrait_icon,Utils.getRoundPortrait(mContext,0));

                break;

            case CHALLENGE_SUCCESS: //挑战成功

                if (model.isSponsor){ //发起人

                    imageLoader.displayImage(global.getUserPortrait(),holder.iv_portrait_icon,Utils.getRoundPortrait(mContext,0));
                    holder.tv_player_name.setText(Utils.getStringSpan("您向"+model.player_name+"发起挑战，赢了Ta",mContext, R.color.abuse_color,new TextValueObj(model.player_name,model.player_name.length()),new TextValueObj("您",1)));

                }else{

                    holder.tv_player_name.setText(Utils.getStringSpan(model.player_name+"向您发起挑战，赢了Ta",mContext, R.color.abuse_color,new TextValueObj(model.player_name,model.player_name.length()),new TextValueObj("您",1)));
                }

                holder.tv_abuse_coin_count.setVisibility(View.VISIBLE);
                // The sign goes before the count before formatting: a coin_count of 20 fills
                // abuse_coin_args with "+20" here and with "-20" in the failure case.
                holder.tv_abuse_coin_count.setText(mContext.getString(R.string.abuse_coin_args,"+"+model.coin_count));

                break;
            case CHALLENGE_FAILURE: //挑战失败

                if (model.isSponsor){ //发起人

                    imageLoader.displayImage(global.getUserPortrait(),holder.iv_portrait_icon,Utils.getRoundPortrait(mContext,0));
                    holder.tv_player_name.setText(Utils.getStringSpan("您向"+model.player_name+"发起挑战，败给Ta",mContext, R.color.abuse_color,new TextValueObj(model.player_name,model.player_name.length()),new TextValueObj("您",1)));

                }else{

                    holder.tv_player_name.setText(Utils.getStringSpan(model.player_name+"向您发起挑战，败给Ta",mContext, R.color.abuse_color,new TextValueObj(model.player_name,model.player_name.length()),new TextValueObj("您",1)));
                }

                holder.tv_abuse_coin_count.setVisibility(View.VISIBLE);
                holder.tv_abuse_coin_count.setText(mContext.getString(R.string.abuse_coin_args,"-"+model.coin_count));

                break;
            case HAS_EXPIRE: //已过期

                holder.view_head.setBackgroundColor(mContext.getResources().getColor(R.color.disable_color));

                if (model.isSponsor){ //发起人

                    holder.tv_player_name.setText(Utils.getStringSpan("您向"+model.player_name+"发起挑战",mContext, R.color.abuse_color,new TextValueObj("您",1),new TextValueObj(model.player_name,model.player_name.length())));

                }else{

                    holder.tv_player_name.setText(Utils.getStringSpan(model.player_name+"向您发起挑战",mContext, R.color.abuse_color,new TextValueObj(model.player_name,model.player_name.length()),new TextValueObj("您",1)));
                }

                /*加载头像后转为灰色显示*/

                final ViewHolder finalHolder=holder;
                // A current-time query makes each bind ask for a different URI: "?" plus the
                // millis for the user's portrait, "?time=" plus the millis for the other player's.
                // Until the load completes, the colour portrait displayed above stays on screen.
                imageLoader.loadImage((model.isSponsor? global.getUserPortrait()+"?"+System.currentTimeMillis():model.icon_url+"?time="+System.currentTimeMillis()), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Once the load completes, this grayscale bitmap replaces the color
                            // portrait set above, unless the row has been bound to another item
                            // since.
                            if (finalHolder.model == model)
                                finalHolder.iv_portrait_icon.setImageBitmap(Utils.toGrayscale(loadedImage, gray_icon_size));
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                });

                break;
        }

        // The duration text is built from the start and end times together.
        holder.tv_time_duration.setText(Utils.getDateStr(model.pk_start_time,model.pk_end_time));
        // Taken from the status through getResId outside the switch, so it is set on every bind.
        holder.iv_abuse_result.setImageResource(model.pkStatus.getResId());

        // Set in both branches for recycled rows; with a max id of 12, item 12 hides the dot and
        // item 13 shows it.
        if (model.id<=global.getPkMaxId()){
            holder.tv_red_dot.setVisibility(View.INVISIBLE);
        }else{
            holder.tv_red_dot.setVisibility(View.VISIBLE);
        }

        // Replaced on every bind, so it removes the item the row shows now; it removes that object
        // from the list and redraws, without telling callbackInterface or closing the row.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(model);

                notifyDataSetChanged();
            }
        });

        // The holder outlives binds while model is fixed per bind, so the swipe listener, added
        // only once, reads finalHolder.model to get the current item.
        final ViewHolder finalHolder=holder;
        // On open, reports true, the delete button's rectangle and the id of the item the row
        // shows then. It also remembers this row and item for closeSwipeLayout and removeOpenedPK. A
        // row gets this listener once, at its first bind.
        if (firstBind){
            holder.swipe_layout.addSwipeListener(new SimpleSwipeListener(){

                @Override
                public void onOpen(SwipeLayout layout) {
                    //打开的时候 把删除按钮的位置通知父界面

                    int[] arrs=new int[2];
                    // Fills arrs with the button's x and y on screen, which become the WidgetInfo
                    // origin beside its width and height.
                    finalHolder.tv_delete.getLocationOnScreen(arrs);

                    callbackInterface.callback(true,new WidgetInfo(arrs[0],arrs[1],finalHolder.tv_delete.getWidth(),finalHolder.tv_delete.getHeight()),finalHolder.model.id);

                    // Overwrites any earlier row, so only the last opened row can be closed or
                    // removed afterwards.
                    swipe_layout=finalHolder.swipe_layout;
                    willRemovePK=finalHolder.model;

                    super.onOpen(layout);
                }
            });
        }

        // Replaced on every bind so the click reports the current item.
        holder.view_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pkItemClickInterface.callback(model);
            }
        });

        return convertView;
    }

    /**
     * Acts only when the remembered row is fully open. The listener is added before close() so
     * that the false, null, 0 callback fires when the close finishes; it fires for that close only.
     */
    public void closeSwipeLayout(){
        // Nothing happens, and no callback is sent, if no row has opened yet or the remembered row
        // is not in the Open state.
        if (swipe_layout!=null && swipe_layout.getOpenStatus()== SwipeLayout.Status.Open){

            swipe_layout.addSwipeListener(new SimpleSwipeListener() {
                private boolean closed;

                @Override
                public void onClose(SwipeLayout layout) {

                    if (!closed)
                        callbackInterface.callback(false,null,0);
                    closed=true;

                    super.onClose(layout);
                }
            });
            swipe_layout.close();
        }
    }

    /**
     * Removes the item stored by the last open and rebinds the list; it neither closes the row nor
     * clears swipe_layout.
     */
    public void removeOpenedPK(){
       list.remove(willRemovePK);

        notifyDataSetChanged();
    }


    /**
     * Caches one row's views; its model field lets callbacks tied to the row tell whether the row
     * still shows the item they were made for.
     */
    class ViewHolder {
        /**
         * The item the row is bound to now.
         */
        MyPK model;
        View view_parent;
        View view_head;
        SwipeLayout swipe_layout;
        View view_content;
        TextView tv_time_year;
        TextView tv_time_date;
        ImageView iv_portrait_icon;
        TextView tv_player_name;
        TextView tv_time_duration;
        TextView tv_abuse_coin_count;
        ImageView iv_abuse_result;
        TextView tv_delete;
        TextView tv_red_dot;

        public ViewHolder(View convertView) {
            view_parent=convertView.findViewById(R.id.view_parent);
            view_head=convertView.findViewById(R.id.view_head);
            // The row's SwipeLayout, which gets the open listener on its first bind.
            swipe_layout= (SwipeLayout) convertView.findViewById(R.id.swipe_layout);
            view_content=convertView.findViewById(R.id.view_content);

            tv_time_year= (TextView) convertView.findViewById(R.id.tv_time_year);
            tv_time_date= (TextView) convertView.findViewById(R.id.tv_time_date);
            iv_portrait_icon= (ImageView) convertView.findViewById(R.id.iv_portrait_icon);
            tv_player_name= (TextView) convertView.findViewById(R.id.tv_player_name);
            tv_time_duration= (TextView) convertView.findViewById(R.id.tv_time_duration);
            tv_abuse_coin_count= (TextView) convertView.findViewById(R.id.tv_abuse_coin_count);
            iv_abuse_result= (ImageView) convertView.findViewById(R.id.iv_abuse_result);
            tv_delete= (TextView) convertView.findViewById(R.id.tv_delete);
            tv_red_dot= (TextView) convertView.findViewById(R.id.tv_red_dot);
        }
    }
}
