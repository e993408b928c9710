/*
 * Settings screen where the signed-in user edits avatar, nickname and gender, switches the
 * status-bar step notification, checks for app updates, opens the about, feedback and sensitivity
 * screens, and logs out. Each profile edit is first written into the shared global state.
 * updateUserInfo then posts the whole profile, plus any freshly cropped avatar file, to the
 * modifydetail endpoint, and requestCallBack copies the server's reply back into global state and
 * redraws. An avatar change runs from the photo dialog to the camera or gallery, then through the
 * system crop into lastPath, then to the upload. The shared reLoading flag decides whether a
 * submitting message is shown and whether the portrait is reloaded.
 */
package com.rallerel.microstep.main.mine;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallerel.microstep.base.AsyncRequest;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.CustomDialog;
import com.rallerel.microstep.dialog.ListDialog;
import com.rallerel.microstep.dialog.LoadingDialog;
import com.rallerel.microstep.dialog.UpgradeDialog;
import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.PhotoType;
import com.rallerel.microstep.enums.SwitchType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.account.LoginActivity;
import com.rallerel.microstep.main.home.SensitivityActivity;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.SDCardUtils;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.ImageUtil;
import com.rallerel.microstep.util.MD5;
import com.rallerel.microstep.util.THandler;
import com.rallerel.microstep.util.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.valvirix.weibuyundong.R;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult; PERMISSION_CAMERA
     * is matched in onRequestPermissionsResult, and CROP_FROM_CAMERA is used for crops from both
     * the camera and the gallery.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;
    private static final int CROP_FROM_CAMERA = 3;
    private static final int PERMISSION_CAMERA = 5;
    private View view_portrait;
    private ImageView iv_portrait;
    private EditText et_nick_name;
    private View view_gender;
    private TextView tv_gender;
    private TextView tv_about_us;
    private TextView tv_feed_back;
    private View view_status_bar;
    private View view_check_upgrade;
    private View tv_logout;
    private TextView tv_rate;
    private TextView tv_switch;
    private TextView tv_version;
    private UpgradeDialog upgradeDialog;
    /**
     * True when the image being cropped came from the camera, so the temporary capture at
     * photoPath is deleted once the crop succeeds.
     */
    private boolean from_camera = false;
    /**
     * photoPath is the camera's capture target; lastPath is the crop output, which updateUserInfo
     * re-encodes and attaches as the avatar while it is non-empty, until a successful reply sets
     * it to null.
     */
    private String photoPath, lastPath;
    /**
     * When true, refreshPersonalInfo reloads the portrait and updateUserInfo passes a submitting
     * message; gender and nickname edits set it false for a silent update, and a finished crop
     * sets it true.
     */
    private boolean reLoading = true;
    private ListDialog listDialog;
    private LoadingDialog loadingDialog;
    private TextView tv_sensitivity_line;
    private View view_counter_sensitivity;
    private SelectInterface selectInterfaceGender = new SelectInterface() {
        @Override
        public void select(int position, String text) {
            // The picked list position is mapped through GenderType.getType and stored globally
            // before being shown and uploaded.
            global.setUserGenderType(GenderType.getType(position));
            tv_gender.setText(global.getUserGenderType().getText());
            reLoading = false;
            updateUserInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        view_portrait = findById(R.id.view_portrait);
        iv_portrait = findById(R.id.iv_portrait);
        et_nick_name = findById(R.id.et_nick_name);
        view_gender = findById(R.id.view_gender);
        tv_gender = findById(R.id.tv_gender);
        tv_about_us = findById(R.id.tv_about_us);
        tv_feed_back = findById(R.id.tv_feed_back);
        view_status_bar = findById(R.id.view_status_bar);
        view_counter_sensitivity = findById(R.id.view_counter_sensitivity);
        tv_sensitivity_line = findById(R.id.tv_sensitivity_line);
        view_check_upgrade = findById(R.id.view_check_upgrade);
        tv_logout = findById(R.id.tv_logout);
        tv_rate = findById(R.id.tv_rate);
        tv_switch = findById(R.id.tv_switch);
        tv_version = findById(R.id.tv_version);
        view_portrait.setOnClickListener(this);
        view_gender.setOnClickListener(this);
        tv_about_us.setOnClickListener(this);
        view_check_upgrade.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        view_status_bar.setOnClickListener(this);
        view_counter_sensitivity.setOnClickListener(this);
        tv_feed_back.setOnClickListener(this);
        getLeftTV().setOnClickListener(this);
        setTitleStr("设置");
    }

    @Override
    public void initDataAfterOnCreate() {
        listDialog = new ListDialog(mContext);
        loadingDialog = new LoadingDialog(mContext);
        et_nick_name.setText(global.getUserName());
        // Puts the cursor after the existing nickname.
        et_nick_name.setSelection(global.getUserName().length());
        // The watcher is attached after setText, so filling in the stored nickname does not
        // schedule an upload.
        et_nick_name.addTextChangedListener(textWatcher);
        upgradeDialog = new UpgradeDialog(mContext);
        PackageManager packageManager = getPackageManager();
        boolean hasStepCounter = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        boolean hasStepDetector = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
        // The sensitivity entry and its divider are hidden only when the device reports both a
        // hardware step counter and a step detector; if either is missing they stay visible.
        if (hasStepCounter && hasStepDetector){
            view_counter_sensitivity.setVisibility(View.GONE);
            tv_sensitivity_line.setVisibility(View.GONE);
        }
        refreshPersonalInfo();
    }

    @Override
    protected void onResume() {
        // Marks the screen as in front while resumed; onPause clears the mark.
        global.setSettingFront(true);
        // "#.00" always prints two decimals with no forced integer digit, e.g. 1.5 becomes "1.50"
        // and 0.5 becomes ".50".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        tv_rate.setText(decimalFormat.format(global.getSensitivity()));
        super.onResume();
    }

    @Override
    protected void onPause() {
        global.setSettingFront(false);
        super.onPause();
    }

    private void refreshPersonalInfo() {
        tv_version.setText("V " + Utils.getVersionName(mContext));
        // The portrait is reloaded only when reLoading is true, so silent gender or nickname
        // updates leave the displayed image alone.
        if (reLoading)
            imageLoader.displayImage(global.getUserPortrait(), iv_portrait, Utils.getRoundPortrait(mContext, iv_portrait
                    .getWidth()));
        tv_gender.setText(global.getUserGenderType().getText());
        tv_switch.setText(global.isStayInStatusBar() ? "开" : "关");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        // A back-key press while the nickname is empty is consumed by returning true, so the user
        // cannot leave with an empty name.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && TextUtils
                .isEmpty(et_nick_name
                .getText().toString())) {
            toShow("用户昵称不能为空");
            flag = true;
        }else
            flag = super.dispatchKeyEvent(event);
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled capture, pick or crop leaves every field
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_CAMERA:
                    from_camera = true;
                    // The camera wrote its image to photoPath through EXTRA_OUTPUT, so that file
                    // is cropped rather than the returned intent.
                    doCrop(photoPath, null);
                    break;
                case PICK_FROM_FILE:
                    from_camera = false;
                    // The gallery returns a content Uri in the result intent, which is cropped
                    // directly.
                    doCrop(null, data.getData());
                    break;
                case CROP_FROM_CAMERA:
                    if (from_camera)
                        new File(photoPath).delete();
                    // Shows the cropped file at lastPath right away, before the upload finishes.
                    imageLoader.displayImage("file://" + lastPath, iv_portrait, Utils.getRoundPortrait(mContext, 60));
                    reLoading = true;
                    updateUserInfo();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateUserInfo() {
        try {
            if (!TextUtils.isEmpty(lastPath))
                ImageUtil.saveJpeg(ImageUtil.decodeBitmap(lastPath, Const.USER_PORTRAIT_SIZE), lastPath);
            long time = System.currentTimeMillis();
            // The uuid comes from preferences and defaults to empty when none is stored.
            String uuid = SharePreManager.getString("uuid", "");
            RequestParams requestParams = new RequestParams();
            // The whole profile is always sent, even when only one field changed.
            requestParams.put("sex", global.getUserGenderType().getValue());
            requestParams.put("nickname", global.getUserName());
            requestParams.put("imei", uuid);
            requestParams.put("token", global.getToken());
            requestParams.put("terminal", "android");
            requestParams.put("time", time);
            // The signature is the MD5 of the timestamp, the uuid and an app key joined as text,
            // e.g. time 1000 and uuid "ab" hash "1000ab" followed by the key; the same time value
            // goes in the time field.
            requestParams.put("sign", MD5.getMD5Code(time + uuid + "YOUR_APP_KEY"));
            if (!TextUtils.isEmpty(lastPath)) {
                File file = new File(lastPath);
                // If the crop file is gone, the request is still sent, just without an avatar
                // part.
                if (file.exists()) {
                    requestParams.put("avatar", new FileInputStream(file), getName(lastPath), "multipart/form-data");
                }
            }
            // The submitting message is passed only when reLoading is true; otherwise null is
            // passed.
            new AsyncRequest(mContext, Const.BASE_URL + "modifydetail", requestParams, reLoading ? getString(R
                    .string.submit_ing) : null, requestCallBack).doWork();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last '/', e.g. "/a/b/123.jpg" gives "123.jpg"; with no '/' the
     * index is -1 + 1 = 0, so the whole string comes back, and an empty or null path gives "".
     */
    private String getName(String lastPath) {
        String fileName = "";
        if (!TextUtils.isEmpty(lastPath))
            fileName = lastPath.substring(lastPath.lastIndexOf("/") + 1, lastPath.length());
        return fileName;
    }

    private void doCrop(String path, Uri uri) {
        // Each crop gets a new timestamp-named output file, so lastPath changes on every crop.
        lastPath = SDCardUtils.getHeadPortraitPath(mContext, String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent("com.android.camera.action.CROP");
        // A non-empty file path takes precedence; otherwise the gallery Uri is the crop source.
        if (!TextUtils.isEmpty(path))
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        else
            intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with equal outputX and outputY yields a square USER_PORTRAIT_SIZE image.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", Const.USER_PORTRAIT_SIZE);
        intent.putExtra("outputY", Const.USER_PORTRAIT_SIZE);
        intent.putExtra("scale", true);
        // The crop is written to the lastPath file instead of being returned in the intent, which
        // is why onActivityResult reads lastPath.
        intent.putExtra("output", Uri.fromFile(new File(lastPath)));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        Utils.toLeftAnimForResult(mContext, intent, CROP_FROM_CAMERA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // The same empty-nickname guard as the back key.
                if (TextUtils.isEmpty(et_nick_name.getText().toString()))
                    toShow("用户昵称不能为空");
                else
                    Utils.toRightAnim(mContext);
                break;
            case R.id.view_portrait:
                listDialog.showDialog(mContext, PhotoType.getList(), null, selectInterfacePhoto);
                break;
            case R.id.view_gender:
                // Preselects index 0 for MALE and index 1 for any other gender.
                listDialog.showDialog(mContext, GenderType.getList(), global.getUserGenderType() != GenderType.MALE ? 1
                        : 0, selectInterfaceGender);
                break;
            case R.id.tv_about_us:
                Utils.toLeftAnim(mContext, new Intent(mContext, AboutUsActivity.class), false);
                break;
            case R.id.view_check_upgrade:
                loadingDialog.showDialog("正在检查更新，请稍候...");
                // The listener and the auto-popup switch are set before update() so this screen's
                // UpgradeDialog shows the result; when updateInfo is null or ignored, only the
                // loading dialog is dismissed.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        loadingDialog.dismiss();
                        if (updateInfo != null && !UmengUpdateAgent.isIgnore(mContext, updateInfo))
                            if (updateStatus == UpdateStatus.Yes) {
                                String apk_info = getString(R.string.apk_info_args, updateInfo.version,
                                        Formatter.formatFileSize(
                                        mContext, Long.valueOf(updateInfo.target_size)));
                                upgradeDialog.showDialog(apk_info, updateInfo.updateLog, false, updateInfo);
                            } else
                                toShow("当前已是最新版本");
                    }
                });
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.update(mContext);
                break;
            case R.id.view_status_bar:
                // Preselects index 0 when the notification is currently on and index 1 when it is
                // off.
                listDialog.showDialog(mContext, SwitchType.getList(), !global.isStayInStatusBar() ? 1 : 0,
                        switchSelectInterface);
                break;
            case R.id.view_counter_sensitivity:
                Utils.toLeftAnim(mContext, new Intent(mContext, SensitivityActivity.class), false);
                break;
            case R.id.tv_feed_back:
                Utils.toLeftAnim(mContext, new Intent(mContext, FeedBackActivity.class), false);
                break;
            case R.id.tv_logout:
                new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage("确认退出微步吗").callBack(new
                        CallBackInterface() {
                    @Override
                    public void callback(boolean flag) {
                        if (flag) {
                            // Logout hides the step notification, flags the logout, disconnects
                            // messaging, signs out of the Tencent session if one exists, sends the
                            // logout request, and resets the login flag and today's step count.
                            Utils.hideStepNotice(mContext);
                            global.setToLogout(true);
                            RongIM.getInstance().getRongIMClient().logout();
                            if (global.getmTencent() != null)
                                global.getmTencent().logout(mContext);
                            RongIM.getInstance().disconnect();
                            requestData("logout", null, null);
                            global.setLogin(false);
                            global.setTodayStepCount(0);
                            intent = new Intent(mContext, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so back from the
                            // login screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Utils.toLeftAnim(mContext, intent, true);
                        }
                    }
                }).createDialog().show();
                break;
        }
    }

    private SelectInterface selectInterfacePhoto = new SelectInterface() {
        @Override
        public void select(int position, String text) {
            // Position 1 is the camera and position 2 is the gallery; any other position does
            // nothing.
            if (position == 1) {
                // 打开相机
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.CAMERA},
                            PERMISSION_CAMERA);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Each capture gets a fresh timestamp-named target file, which becomes the
                    // crop source.
                    photoPath = SDCardUtils.getHeadPortraitPath(mContext, String.valueOf(System.currentTimeMillis()));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    try {
                        intent.putExtra("return-data", false);
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (position == 2) {
                // 打开相册
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, PICK_FROM_FILE);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA) {// 如果请求取消，往往返回零长度数组
            // An empty grantResults array, as happens when the request is cancelled, is treated as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoPath = SDCardUtils.getHeadPortraitPath(mContext, String.valueOf(System.currentTimeMillis()));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                try {
                    intent.putExtra("return-data", false);
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else
                toShow("未获取到拍照权限,需要拍照,请到授权中心去修改权限");
        }
    }

    private SelectInterface switchSelectInterface = new SelectInterface() {
        @Override
        public void select(int position, String text) {
            // Turning the switch on shows the notification at once with today's count; turning it
            // off hides it.
            global.setStayInStatusBar(SwitchType.getType(position) == SwitchType.TURN_ON);
            if (global.isStayInStatusBar())
                Utils.stepNotification(mContext, global.getTodayStepCount());
            else
                Utils.hideStepNotice(mContext);
            // Shows the picked list item's own text.
            tv_switch.setText(text);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text schedules nothing. Each non-empty edit posts its own message delayed by
            // 2500 ms, and earlier pending messages are not cancelled, so every edit's snapshot is
            // handled in turn.
            if (s != null && s.length() > 0) {
                Message message = new Message();
                message.obj = s.toString();
                changeHanlder.sendMessageDelayed(message, 2500);
            }
        }
    };

    private THandler changeHanlder = new THandler() {
        @Override
        public void handleMessage(Message msg) {
            // Checks the field's current text but stores the snapshot carried in msg.obj.
            if (!TextUtils.isEmpty(et_nick_name.getText().toString())) {
                global.setUserName(msg.obj.toString());
                reLoading = false;
                updateUserInfo();
            }
            super.handleMessage(msg);
        }
    };

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject object, JSONArray array, String info, boolean isOkey) {
            if (isOkey) {
                // Both image caches are cleared so the new avatar URL's content is fetched again.
                imageLoader.getMemoryCache().clear();
                imageLoader.getDiskCache().clear();
                global.setUserName(object.optString("nickname"));
                // A missing sex field defaults to 0.
                global.setUserGenderType(GenderType.getType(object.optInt("sex", 0)));
                // The server returns a relative avatar path, which is prefixed with REQUEST_URL.
                global.setUserPortrait(Const.REQUEST_URL + object.optString("avatar"));
                // Notifies other screens through the event bus to re-query the user info.
                eventBus.post(new UpdateTypeModel(false, UpdateType.REQUEST_RE_QUERY_USER_INFO));
                refreshPersonalInfo();
                // Clearing lastPath stops later nickname or gender updates from uploading the
                // avatar again.
                lastPath = null;
                toShow("个人信息修改成功");
            } else {
                // On failure the global values already changed by the edit are kept, and only the
                // server's message is shown.
                toShow(info);
            }
        }
    };
}
