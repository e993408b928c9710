/*
 * Shows a three-slot coin store and forwards purchase taps to an IndexInteface.
 * initViewAfterOnCreate binds the views and listeners. showDialog resizes two header views against
 * screen_width, fills the slots from global's goods list via initData, and then shows the dialog.
 * A tap on a slot first checks that WeChat is installed, then calls back with the slot index and
 * the goods id stored in that slot's tag. Touching view_parent closes the dialog.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.model.Goods;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.text.DecimalFormat;

public class StoreDialog extends BaseDialog implements View.OnTouchListener {
    /**
     * These are the three slot containers; each one carries its goods id as a tag once initData
     * has run.
     */
    private View view_parent, view_200_coins, view_1400_coins, view_3000_coins;
    private TextView tv_coin_one, tv_coin_two, tv_coin_three, tv_price_one,
            tv_price_two, tv_price_three, tv_close;
    private TextView tv_store_roof, tv_store_tag_platform;
    /**
     * Receives purchase taps; it is supplied by the constructor and never replaced.
     */
    private IndexInteface indexInteface;

    public StoreDialog(Context mContext, IndexInteface indexInteface) {
        super(mContext, R.style.dialog_style, R.layout.dlg_store);
        this.indexInteface = indexInteface;
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.trans_anim);
        view_parent = (View) findById(R.id.view_parent);
        tv_coin_one = (TextView) findById(R.id.tv_coin_one);
        tv_coin_two = (TextView) findById(R.id.tv_coin_two);
        tv_coin_three = (TextView) findById(R.id.tv_coin_three);
        tv_price_one = (TextView) findById(R.id.tv_price_one);
        tv_price_two = (TextView) findById(R.id.tv_price_two);
        tv_price_three = (TextView) findById(R.id.tv_price_three);
        tv_close = (TextView) findById(R.id.tv_close);
        tv_store_roof = (TextView) findById(R.id.tv_store_roof);
        tv_store_tag_platform = (TextView) findById(R.id.tv_store_tag_platform);
        view_200_coins = (View) findById(R.id.view_200_coins);
        view_1400_coins = (View) findById(R.id.view_1400_coins);
        view_3000_coins = (View) findById(R.id.view_3000_coins);

        // Passing this as the click listener relies on the parent class handling View clicks,
        // which onClick below overrides. Close taps go to the same handler.
        view_200_coins.setOnClickListener(this);
        view_1400_coins.setOnClickListener(this);
        view_3000_coins.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        view_parent.setOnTouchListener(this);
    }

    public void showDialog() {
        // Sizing happens on every show, before initData, so the header scale follows the current
        // screen_width value.
        tv_store_roof.setLayoutParams(Utils.getParamR_H(tv_store_roof, screen_width, 0.15));
        tv_store_tag_platform.setLayoutParams(Utils.getParamR_H(tv_store_tag_platform, screen_width, 0.049074));
        initData();
        show();
    }

    /**
     * Fills slot i from goods i in list order, so the list must hold at most three goods; a fourth
     * would index past the three-element arrays. Slots beyond the list size keep whatever text and
     * tag they already had, which is none on the first show.
     */
    private void initData() {
        TextView[] coinViews = {tv_coin_one, tv_coin_two, tv_coin_three};
        TextView[] priceViews = {tv_price_one, tv_price_two, tv_price_three};
        View[] views = {view_200_coins, view_1400_coins, view_3000_coins};
        for (int i = 0; i < global.getGoodList().size(); i++) {
            Goods goods = global.getGoodList().get(i);
            views[i].setTag(goods.id);
            coinViews[i].setText(mContext.getString(R.string.coin_args, goods.coin_num));
            // The 0.## pattern drops trailing zeros and keeps at most two decimals: a price of
            // 30.0 shows as 30, 6.5 as 6.5, and 6.499 as 6.5.
            priceViews[i].setText(mContext.getString(R.string.price_args, new DecimalFormat("0.##").format(goods.price)));
        }
    }

    @Override
    public void onClick(View v) {
        // Every click but tv_close passes this check first. Without WeChat only the toast shows
        // and super.onClick is not reached.
        if (v.getId() != R.id.tv_close && !global.getWxapi().isWXAppInstalled()) {
            toShow("您还没有安装微信，请先安装微信");
        } else {
            switch (v.getId()) {
                case R.id.view_200_coins:
                    // The first argument is the slot index 0–2; the second is the goods id read
                    // back from the tag set in initData. A slot with no goods has no tag and
                    // does nothing.
                    if (v.getTag() != null) indexInteface.callBack(0, v.getTag().toString());
                    break;
                case R.id.view_1400_coins:
                    if (v.getTag() != null) indexInteface.callBack(1, v.getTag().toString());
                    break;
                case R.id.view_3000_coins:
                    if (v.getTag() != null) indexInteface.callBack(2, v.getTag().toString());
                    break;
            }
            super.onClick(v);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on view_parent dismisses the dialog; returning false leaves the event
        // unconsumed.
        dismiss();
        return false;
    }
}
