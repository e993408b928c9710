/*
 * Shows six face-down cards built from the player list and starts a compare against the tapped
 * one. A card tap stores its Player in clickedPlayer and requests "compare" with that uid. On
 * success, requestCallBack lowers the local remaining count, stores the returned gold, opens
 * AbuseThirdDialog for clickedPlayer and posts REQUEST_RE_QUERY_USER_INFO. AbuseThirdDialog later
 * calls callBackInterface with true, which closes this dialog.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbuseSecondDialog extends BaseDialog {

    private AbuseThirdDialog abuseThirdDialog;
    private TextView tv_remain_count, tv_remain_coins;
    private Player clickedPlayer;
    private LinearLayout view_cards;
    private List<Player> list = new ArrayList<>();

    /**
     * Handed to AbuseThirdDialog; a false argument leaves this dialog open.
     */
    private CallBackInterface callBackInterface = new CallBackInterface() {
        @Override
        public void callback(boolean dismiss) {
            if (dismiss)
                dismiss();

        }
    };
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg,
                             boolean status) {
            if (status) {
                // The count is lowered locally by one, while gold comes from the response's "gold"
                // field, which optInt turns into 0 when absent.
                global.setRemainAbuseCount
                        (global.getRemainAbuseCount() - 1);
                global.setRemainCoinCount(jData.optInt("gold"));
                abuseThirdDialog.showDialog(clickedPlayer);
                eventBus.post(new UpdateTypeModel(false,
                        UpdateType.REQUEST_RE_QUERY_USER_INFO));
            } else {
                toShow(msg);
            }
        }
    };

    public AbuseSecondDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_abuse_second);
        this.abuseThirdDialog = new AbuseThirdDialog(mContext,
                callBackInterface);
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        tv_remain_count = findById(R.id.tv_remain_count);
        tv_remain_coins = findById(R.id.tv_remain_coins);
        view_cards = findById(R.id.view_cards);

    }

    public void showDialog(List<Player> list) {
        // Keeps the caller's list instance, so the padding in initData also changes
        // AbuseFirstDialog's list.
        this.list = list;
        // Clearing the old rows first keeps repeated openings from stacking extra card rows.
        view_cards.removeAllViews();
        initData();
        show();

    }

    private void initData() {// 根据 进入的list，检验数据 最少 6 张
        int raw_length = list.size();
        // Pads by cycling: with four players A to D, indexes 4 and 5 add A and B, giving A B C D A
        // B. With more than six players nothing is added and only the first six become cards. One
        // player fills all six. Callers must pass at least one player, since raw_length is the
        // modulus.
        if (raw_length != 6) {
            for (int index = 0; index < 6; index++) {
                if (index >= raw_length) {
                    list.add(list.get(index % raw_length));
                }
            }
        }

        tv_remain_count.setText("剩余次数：" + global.getRemainAbuseCount() + "次");
        tv_remain_coins.setText("金币：" + global.getRemainCoinCount());
        int index = 0;

        // Two rows of three equal-weight cards; index walks 0 to 5 across both rows in reading
        // order.
        for (int i = 0; i < 2; i++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams linearLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout
                            .LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.topMargin = 30;
            linearLayout.setLayoutParams(linearLayoutParams);
            for (int j = 0; j < 3; j++) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams layoutParams = new
                        LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1f;
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(R.drawable.card_back);
                // The tag carries the Player so the shared click handler knows which card was
                // tapped; a padded duplicate points at the same Player.
                imageView.setTag(list.get(index));
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A second tap before the response replaces clickedPlayer, so the third
                        // dialog shows whichever card was tapped last.
                        clickedPlayer = (Player) v.getTag();

                        // 对比
                        params.put("uid",clickedPlayer.userId);
                        requestData("compare", "", requestCallBack);
                    }
                });
                linearLayout.addView(imageView);
                index++;
            }
            view_cards.addView(linearLayout);
        }

    }

}
