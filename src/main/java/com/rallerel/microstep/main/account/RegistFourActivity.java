/*
 * Last registration step: the user picks a nickname, a gender and a portrait, and all three are
 * uploaded together. Choosing a portrait is a chain of activity results. The camera (request 1) or
 * the gallery (request 2) hands its image to doCrop, and the system crop screen (request 3) writes
 * a square JPEG to cropPath. That file becomes lastPath, the file that gets uploaded. Nickname and
 * gender are kept in global, and updateUserInfo reads them from there to build a signed multipart
 * request. On success it refreshes global and opens MainActivity as a new task.
 */
package com.rallerel.microstep.main.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallerel.microstep.base.AsyncRequest;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.ListDialog;
import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.PhotoType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.SDCardUtils;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.thirdparty.customView.NormalItemView;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.ImageUtil;
import com.rallerel.microstep.util.MD5;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistFourActivity extends BaseActivity {
    // 模块
    private ImageView iv_photo;
    private ImageView iv_take_photo;
    private NormalItemView normal_nickname;
    private TextView tv_male;
    private TextView tv_female;
    private TextView tv_confirm;
    private ListDialog listDialog;

    /**
     * Tells the crop result whether the source was a camera shot. Only a camera shot leaves a
     * temporary original file to delete.
     */
    private boolean from_camera = false;
    /**
     * File the camera writes the full-size photo to. It is saved in the instance state because the
     * activity may be recreated while the camera app is in front.
     */
    private String photoPath;
    /**
     * Cropped portrait chosen for upload. Confirming is refused while it is empty, and it is
     * cleared after a successful upload.
     */
    private String lastPath;
    /**
     * Crop output file. doCrop makes a new timestamped path on each call.
     */
    private String cropPath;

    private GenderType genderType = GenderType.MALE;

    private SelectInterface selectInterfacePhoto = new SelectInterface() {
        @Override
        public void select(int position, String message) {
            // Position 1 takes a camera shot into a new timestamped file under the portrait
            // directory. Position 2 opens the gallery picker. Any other position does nothing.
            if (position == 1) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoPath = SDCardUtils.getHeadPortraitPath(mContext, String.valueOf(System.currentTimeMillis()));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                try {
                    intent.putExtra("return-data", false);
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (position == 2) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, 2);
            }
        }
    };

    private TRequestCallBack requestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {

            if (success) {

                // Both image caches are cleared so images, including the new avatar, load fresh
                // after the profile changes.
                imageLoader.getMemoryCache().clear();
                imageLoader.getDiskCache().clear();
                global.setUserName(jData.optString("nickname"));
                // Uses the values the server sends back, not the local choices, and treats a
                // missing sex as getType(0).
                global.setUserGenderType(GenderType.getType(jData.optInt("sex",0)));
                global.setUserPortrait(Const.REQUEST_URL + jData.optString("avatar"));
                eventBus.post(new UpdateTypeModel(false, UpdateType.REQUEST_RE_QUERY_USER_INFO));
                lastPath = null;
                intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.toLeftAnim(mContext, intent, true);

            } else {

                toShow(msg);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_regist_four);
        super.onCreate(savedInstanceState);
        // Restores the camera target after recreation, so onActivityResult can still find the
        // photo for request 1.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    public void initViewAfterOnCreate() {

        iv_photo = findById(R.id.iv_photo);
        iv_take_photo = findById(R.id.iv_take_photo);
        normal_nickname = findById(R.id.normal_nickname);
        tv_male = findById(R.id.tv_male);
        tv_female = findById(R.id.tv_female);
        tv_confirm = findById(R.id.tv_confirm);
        // 事件绑定
        iv_photo.setOnClickListener(this);
        iv_take_photo.setOnClickListener(this);
        tv_male.setOnClickListener(this);
        tv_female.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        // title
        getLeftTV().setOnClickListener(this);
        setTitleStr("完善个人资料");
    }

    public void initDataAfterOnCreate() {

        listDialog = new ListDialog(mContext);
        // Matches the tv_male branch of onClick, which goes with the default genderType of MALE.
        tv_male.setSelected(false);
        tv_female.setSelected(true);
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_confirm:
                String nickName = normal_nickname.getContentText();

                if (TextUtils.isEmpty(nickName)) {
                    toShow("请填写昵称");
                    return;
                } else {

                    // The nickname is stored before the avatar check. updateUserInfo reads it back
                    // from global, not from the field.
                    global.setUserName(nickName);

                    // Confirming needs a finished crop. Picking an image without cropping it
                    // leaves lastPath empty.
                    if (TextUtils.isEmpty(lastPath)) {
                        toShow("请上传头像");
                        return;
                    }

                    updateUserInfo();
                }
                break;

            case R.id.iv_photo:
            case R.id.iv_take_photo:
                listDialog.showDialog(mContext, PhotoType.getList(), null, selectInterfacePhoto);
                break;

            case R.id.tv_male:
                // The selected flag goes on the option that is not chosen, here tv_female. global
                // is updated at once because updateUserInfo reads the gender from there.
                tv_male.setSelected(false);
                tv_female.setSelected(true);
                genderType = GenderType.MALE;
                global.setUserGenderType(genderType);
                break;

            case R.id.tv_female:
                tv_male.setSelected(true);
                tv_female.setSelected(false);
                genderType = GenderType.FEMALE;
                global.setUserGenderType(genderType);
                break;

            default:
                break;
        }

        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored completely, including the call to super.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 1: // 取照片
                    from_camera = true;
                    // A camera shot is cropped from the file at photoPath. The camera intent asked
                    // for no returned data, so data may carry no image.
                    doCrop(photoPath, null);
                    break;

                case 2: // 相册
                    from_camera = false;
                    // A gallery pick is cropped from the content URI in the result.
                    doCrop(null, data.getData());
                    break;

                case 3:
                    // 删除拍照的原图
                    if (from_camera) {new File(photoPath).delete();}
                    // Only this crop result ever sets lastPath, so the upload always uses a
                    // cropped file.
                    lastPath = cropPath;
                    imageLoader.displayImage("file://" + lastPath, iv_photo, Utils.getRoundPortrait(mContext, iv_photo.getWidth()));
                    break;

                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 更改个人资料接口
     */
    private void updateUserInfo() {

        try {

            // 图片的压缩
            if (!TextUtils.isEmpty(lastPath)) {
                // Re-encodes the cropped file in place before uploading it: it is decoded at
                // Const.USER_PORTRAIT_SIZE and written back as JPEG to the same path.
                ImageUtil.saveJpeg(ImageUtil.decodeBitmap(lastPath, Const.USER_PORTRAIT_SIZE), lastPath);
            }

            long time = System.currentTimeMillis();
            String DEVICE_ID = SharePreManager.getString("uuid", "");
            RequestParams requestParams = new RequestParams();
            requestParams.put("sex", global.getUserGenderType().getValue());
            requestParams.put("nickname", global.getUserName());
            requestParams.put("imei", DEVICE_ID);
            requestParams.put("token", global.getToken());
            requestParams.put("terminal", "android");
            requestParams.put("time", time);
            // The signature is the MD5 of the timestamp, the stored device id and a fixed key
            // joined as text. The same time value is sent, so the two must come from the same
            // read.
            requestParams.put("sign", MD5.getMD5Code(time + DEVICE_ID + "SIGN_KEY_PLACEHOLDER"));

            // 文件图片资源上传
            if (!TextUtils.isEmpty(lastPath)) {

                File file = new File(lastPath);

                // If the file has gone missing, the request is still sent, only without an avatar
                // part.
                if (file.exists()) {
                    requestParams.put("avatar", new FileInputStream(file), getName(lastPath), "multipart/form-data");
                }
            }

            AsyncRequest request = new AsyncRequest(mContext, Const.BASE_URL + "modifydetail", requestParams, getString(R.string.submit_ing), requestCallBack);
            request.doWork();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the part after the last '/': "/x/y/123.jpg" gives "123.jpg". A path without '/'
     * comes back whole, since -1 + 1 = 0, and an empty or null path gives "".
     */
    private String getName(String path) {

        if (!TextUtils.isEmpty(path)) {
            return path.substring(path.lastIndexOf("/") + 1, path.length());
        } else {
            return "";
        }
    }

    private void doCrop(String path, Uri uri) {

        cropPath = SDCardUtils.getHeadPortraitPath(mContext, String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent("com.android.camera.action.CROP");

        // A file path wins over the URI. Exactly one of the two is given by each caller.
        if (!TextUtils.isEmpty(path)) {
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }

        intent.putExtra("crop", "true");
        // Asks for a 1:1 crop scaled to USER_PORTRAIT_SIZE square and written as JPEG to cropPath,
        // not returned in the intent. The result comes back as request code 3.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", Const.USER_PORTRAIT_SIZE);
        intent.putExtra("outputY", Const.USER_PORTRAIT_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        Utils.toLeftAnimForResult(mContext, intent, 3);
    }
}
