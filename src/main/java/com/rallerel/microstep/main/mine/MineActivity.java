/*
 * Builds the user's own page: it shows the portrait, name and gender from global, fetches the
 * user's stats with "person" and the store goods with "shop", and routes taps to the record, team,
 * settings and detail screens. The recharge path runs from the store dialog through indexInteface
 * to a confirmation dialog, then the "createorder" request, and then a GetPrepayIdTask started
 * with the order data. Goods live in global's shared goods list, which requestCallBackGoods
 * refills and indexInteface reads by position. The activity registers with eventBus and adds
 * itself to global's CHOICE_HOST_TEAM stack while being built, and undoes both in onDestroy.
 */
package com.rallerel.microstep.main.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.CustomDialog;
import com.rallerel.microstep.dialog.StoreDialog;
import com.rallerel.microstep.enums.OperationType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Goods;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;
import com.valvirix.weibuyundong.wxapi.GetPrepayIdTask;

import de.greenrobot.event.Subscribe;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineActivity extends BaseActivity {

    private View view_top;
    private TextView tv_praise_count;
    private TextView tv_name, tv_coin_record;
    private ImageView iv_portrait, iv_gender, iv_belong_team;

    private TextView tv_my_step, tv_my_team, tv_force_match, tv_my_dojo, tv_mine_market, tv_recharge;
    private TextView tv_coin_count, tv_win_rate, tv_dojo_win_rate;
    private StoreDialog storeDialog;

    private IndexInteface indexInteface = new IndexInteface() {
        @Override
        public void callBack(int position, final String id) {
            // position indexes global's goods list, so it must match the order in which
            // requestCallBackGoods filled it; the order request sends the id passed in, not a
            // field of this goods entry.
            final Goods goods = global.getGoodList().get(position);
            // The message formats the goods price and coin count into the buy_args string; only a
            // positive answer sends createorder.
            CustomDialog dialog = new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage(getString(R.string.buy_args, goods.price, goods.coin_num)).callBack(new CallBackInterface() {
                @Override
                public void callback(boolean flag) {
                    if (flag) {
                        params.put("id", id);
                        requestData("createorder", "", requestCallBackOrder);
                    }
                }
            }).createDialog();
            dialog.show();
            // The store dialog is dismissed as soon as the confirmation appears, so cancelling
            // returns to this screen rather than to the store.
            storeDialog.dismiss();
        }
    };

    private TRequestCallBack requestCallBackGoods = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                // Cleared before parsing, so a reload replaces the goods instead of appending;
                // this callback does not open the store dialog itself.
                global.getGoodList().clear();
                has_more = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {

                    @Override
                    public void parse(JSONObject jData, int position) {
                        global.getGoodList().add(Goods.parse(jData));
                    }
                });

            } else {
                toShow(msg);
            }
        }
    };
    private TRequestCallBack requestCallBackOrder = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                // The order response supplies the order id, amount, name and url that the payment
                // task is built from.
                GetPrepayIdTask getPrepayId = new GetPrepayIdTask(jData.optString("orderid"),
                        jData.optLong("money"), jData.optString("name"), jData.optString("url"), MineActivity.this);
                // Each successful order creates a new cached thread pool to run its task.
                getPrepayId.executeOnExecutor(Executors.newCachedThreadPool());

            } else {
                toShow(msg);
            }
        }
    };
    private TRequestCallBack exchangeInfoRequestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {

                // The "dui8_login" response supplies a url, which is passed to Utils.exchange
                // along with the context and event bus.
                Utils.exchange(jData.optString("url"), mContext, eventBus);
            } else {
                toShow(msg);
            }
        }
    };
    private TRequestCallBack requestCallBackInfo = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {

            if (success) {
                // The team icon is a path appended to Const.REQUEST_URL; gold, pk_rate, arena_rate
                // and zan fill the coin, win-rate, arena win-rate and praise fields as strings.
                imageLoader.displayImage(Const.REQUEST_URL + jData.optString("teamicon"), iv_belong_team, Utils.getTeamIconOption());
                tv_coin_count.setText(jData.optString("gold"));
                tv_win_rate.setText(jData.optString("pk_rate"));
                tv_dojo_win_rate.setText(jData.optString("arena_rate"));
                tv_praise_count.setText(jData.optString("zan"));
            } else {
                toShow(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, together with the layout, so both are already in place when
        // the base onCreate runs.
        statusBgColor = R.color.mine_title_bar;
        setContentView(R.layout.act_mine);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {

        view_top = findById(R.id.view_top);

        tv_praise_count = findById(R.id.tv_praise_count);
        iv_portrait = findById(R.id.iv_portrait);
        tv_name = findById(R.id.tv_name);
        iv_gender = findById(R.id.iv_gender);

        tv_my_step = findById(R.id.tv_my_step);
        tv_coin_record = findById(R.id.tv_coin_record);
        tv_my_team = findById(R.id.tv_my_team);
        tv_force_match = findById(R.id.tv_force_match);
        tv_my_dojo = findById(R.id.tv_my_dojo);
        tv_mine_market = findById(R.id.tv_mine_market);
        tv_recharge = findById(R.id.tv_recharge);

        iv_belong_team = findById(R.id.iv_belong_team);
        tv_coin_count = findById(R.id.tv_coin_count);
        tv_win_rate = findById(R.id.tv_win_rate);
        iv_belong_team = findById(R.id.iv_belong_team);
        tv_dojo_win_rate = findById(R.id.tv_dojo_win_rate);
        tv_my_dojo = findById(R.id.tv_my_dojo);


        tv_my_step.setOnClickListener(this);
        tv_coin_record.setOnClickListener(this);
        tv_my_team.setOnClickListener(this);
        tv_force_match.setOnClickListener(this);
        tv_my_dojo.setOnClickListener(this);
        tv_mine_market.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        tv_my_dojo.setOnClickListener(this);
        iv_portrait.setOnClickListener(this);


        getLeftTV().setOnClickListener(this);
        getRightIV(R.drawable.mine_setting).setOnClickListener(this);
        setTitleStr("我的");
        eventBus.register(this);

        // Paired with removeStack in onDestroy, so the stack entry lasts exactly as long as this
        // activity.
        global.addStack(OperationType.CHOICE_HOST_TEAM, this);
    }

    @Override
    public void initDataAfterOnCreate() {
        view_top.setLayoutParams(Utils.getParamL_H(view_top, screen_width, 0.54));
        imageLoader.displayImage(global.getUserPortrait(), iv_portrait, Utils.getRoundPortrait(mContext,120));
        tv_name.setText(global.getUserName());
        iv_gender.setImageResource(global.getUserGenderType().getResId());

        // compareid carries global's stored maximum id into the "shop" request.
        params.put("compareid", global.getAbuseMaxId());
        requestData("shop", null, requestCallBackGoods);
        storeDialog = new StoreDialog(mContext, indexInteface);
        // The provider answers only for the logged-in user's own id, building the info from
        // global's id, name and portrait; for any other id it returns null.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

            /**
             *
             * @param userId :要提供信息用户的 Id。
             */
            @Override
            public UserInfo getUserInfo(String userId) {
                if (userId.equals(global.getUserId())) {
                    return new UserInfo(global.getUserId(), global.getUserName(),
                            Uri.parse(global.getUserPortrait()));
                } else {
                    return null;
                }
            }

        }, true);

        // targetid is the user's own id, so "person" returns this user's stats to
        // requestCallBackInfo.
        params.put("targetid", global.getUserId());
        requestData("person", "", requestCallBackInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The step entry and the portrait both open the user's own detail screen with the same
            // userId extra.
            case R.id.tv_my_step:

                intent = new Intent(mContext, UserInfoDetailActivity.class);
                intent.putExtra("userId", global.getUserId());
                Utils.toLeftAnim(mContext, intent,false);
                break;
            case R.id.iv_right:
                Utils.toLeftAnim(mContext, new Intent(mContext, SettingActivity.class),false);
                break;

            case R.id.iv_portrait:
                intent = new Intent(mContext, UserInfoDetailActivity.class);
                intent.putExtra("userId", global.getUserId());
                Utils.toLeftAnim(mContext, intent,false);
                break;
            case R.id.tv_coin_record:
                Utils.toLeftAnim(mContext, new Intent(mContext, MyCoinRecordActivity.class),false);
                break;
            case R.id.tv_my_team:
                Utils.toLeftAnim(mContext, new Intent(mContext, TeamListActivity.class),false);
                break;
            case R.id.tv_force_match:
                Utils.toLeftAnim(mContext, new Intent(mContext, MyForceRecordActivity.class),false);
                break;
            case R.id.tv_my_dojo:
                Utils.toLeftAnim(mContext, new Intent(mContext, MyDojoRecordActivity.class),false);
                break;
            case R.id.tv_mine_market:
                // The url needed for the exchange arrives later in exchangeInfoRequestCallBack.
                requestData("dui8_login", "", exchangeInfoRequestCallBack);
                break;
            case R.id.tv_recharge:
                // With goods already loaded, the store opens at once; otherwise the list is
                // fetched with a loading message, and because the goods callback only refills the
                // list, the user must tap again to open the store.
                if (global.getGoodList().size() > 0) {
                    storeDialog.showDialog();
                } else {
                    requestData("shop", "正在获取商品列表数据..", requestCallBackGoods);
                }
                break;
            default:
                break;
        }

        // Every case breaks rather than returns, so super.onClick always runs after the switch.
        super.onClick(v);
    }

    /**
     * 用户资料发生改变，需要更新
     */
    @Subscribe
    public void onEvent(UpdateTypeModel model) {
        // Only a successful user-info query causes a refresh, which rereads the portrait and name
        // from global; stats from "person" are not reloaded here.
        switch (model.updateType) {
            case QUERY_USER_INFO_SUCCESS:
                imageLoader.displayImage(global.getUserPortrait(), iv_portrait, Utils.getRoundPortrait(mContext,120));
                tv_name.setText(global.getUserName());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Reverses the event bus registration and the stack entry made in initViewAfterOnCreate.
        eventBus.unregister(this);
        global.removeStack(OperationType.CHOICE_HOST_TEAM, this);
        super.onDestroy();
    }
}
