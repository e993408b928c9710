/*
 * Lays out six face-down cards for a list of players and runs a comparison against whichever card
 * is tapped. A tap stores that card's Player and sends a "compare" request with its uid. On
 * success, the response updates the global tries and coin counts, and a user-info re-query event
 * is posted. The single ForceThirdDialog built in the constructor then reveals the player with the
 * iswin outcome. That dialog reports back through callBackInterface, and a true result dismisses
 * this dialog.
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

public class ForceSecondDialog extends BaseDialog {
    private TextView tv_remain_count, tv_remain_coins;
    private LinearLayout view_cards;
    /**
     * Set on each card tap and read when the compare response arrives; a second tap before that
     * response replaces it.
     */
    private Player clickedPlayer;

    private List<Player> list = new ArrayList<Player>();
    private ForceThirdDialog forceThirdDialog;

    private CallBackInterface callBackInterface = new CallBackInterface() {
        @Override
        public void callback(boolean isSuccess) {
            if (isSuccess) {
                ForceSecondDialog.this.dismiss();
            }
        }
    };

    public ForceSecondDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_force_second);
        forceThirdDialog = new ForceThirdDialog(mContext, callBackInterface);
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        tv_remain_count = findById(R.id.tv_remain_count);
        tv_remain_coins = findById(R.id.tv_remain_coins);
        view_cards = findById(R.id.view_cards);
    }

    public void showDialog(List<Player> list) {
        // The caller's list is kept rather than copied, and initData may append to it.
        this.list = list;
        // Removes the cards from an earlier show so that rows are not stacked.
        view_cards.removeAllViews();
        initData();

        show();
    }

    private void initData() {
        // Pad the list to six cards by repeating entries
        int raw_length = list.size();
        // Needs a non-empty list. A shorter list is filled by cycling from its start: with A, B,
        // C, D, i = 4 adds A and i = 5 adds B. A longer list is left as it is, and only its first
        // six entries are shown.
        if (raw_length != 6) {
            for (int i = 0; i < 6; i++) {
                if (!(i < raw_length)) {
                    list.add(list.get(i % raw_length));
                }
            }
        }


        tv_remain_count.setText("剩余次数：" + global.getRemainGuessCount() + "次");
        tv_remain_coins.setText("金币：" + global.getRemainCoinCount());

        int index = 0;
        // Two rows of three cards; index walks from 0 to 5 through the padded list.
        for (int i = 0; i < 2; i++) {
            final LinearLayout cardRow = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 30;
            cardRow.setLayoutParams(layoutParams);

            for (int j = 0; j < 3; j++) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Zero width with weight 1 splits each row into three equal cards.
                imgLayoutParams.weight = 1f;

                imageView.setLayoutParams(imgLayoutParams);
                imageView.setImageResource(R.drawable.card_back);
                imageView.setTag(list.get(index));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedPlayer = (Player) v.getTag();
                        // The uid goes into the shared params before the request is sent.
                        params.put("uid", clickedPlayer.userId);
                        requestData("compare", "", requestCallBack);

                    }
                });
                cardRow.addView(imageView);
                index++;
            }
            view_cards.addView(cardRow);

        }
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String message, boolean isSuccess) {
            if (isSuccess) {
                global.setRemainGuessCount(jData.optInt("compare_count"));
                global.setRemainCoinCount(jData.optInt("gold"));

                // Only an iswin of 1 counts as a win; any other value, or a missing one, is a
                // loss.
                forceThirdDialog.showDialog(clickedPlayer, jData.optInt("iswin") == 1);
                eventBus.post(new UpdateTypeModel(false, UpdateType.REQUEST_RE_QUERY_USER_INFO));

            } else {
                toShow(message);
            }

        }
    };
}
