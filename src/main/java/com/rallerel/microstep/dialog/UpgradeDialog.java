/*
 * Presents a new-version prompt and drives the Umeng update agent from its buttons. showDialog
 * stores the UpdateResponse, fills the version texts and switches between the forced and optional
 * layouts. onClick then uses that stored response to install an already downloaded file, start a
 * download, or ignore the version. showDialog must run before any button is tapped, because
 * onClick reads updateResponse.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.valvirix.weibuyundong.R;

import java.io.File;

public class UpgradeDialog extends BaseDialog{
    private TextView tv_force_tip,tv_apk_info,tv_upgrade_info,tv_check,tv_cancel,tv_confirm,tv_update_now;
    private View linear_layout;
    /**
     * Reassigned on each install tap from the agent's downloaded-file lookup; it is null when
     * nothing was found.
     */
    private File file;
    private UpdateResponse updateResponse;

    public UpgradeDialog(Context context) {
        super(context, R.style.dialog_style, R.layout.dlg_upgrade);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_force_tip=findById(R.id.tv_force_tip);
        tv_apk_info=findById(R.id.tv_apk_info);
        tv_upgrade_info=findById(R.id.tv_upgrade_info);
        tv_check=findById(R.id.tv_check);
        tv_cancel=findById(R.id.tv_cancel);
        tv_confirm=findById(R.id.tv_confirm);
        linear_layout=findById(R.id.linear_layout);
        tv_update_now=findById(R.id.tv_update_now);

        tv_check.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_update_now.setOnClickListener(this);
        setTitle("发现新版本");
    }

    public void showDialog(String apk_info,String upgrade_info,boolean is_force_upgrade,UpdateResponse updateResponse){
        this.updateResponse=updateResponse;
        tv_apk_info.setText(apk_info);
        tv_upgrade_info.setText(upgrade_info);
        // Forced mode blocks back-button cancel, hides linear_layout and the ignore option, and
        // leaves only tv_update_now. Setting tv_check to INVISIBLE keeps its space in the layout,
        // unlike GONE.
        if (is_force_upgrade){
            setCancelable(false);
            tv_update_now.setVisibility(View.VISIBLE);
            linear_layout.setVisibility(View.GONE);
            tv_force_tip.setVisibility(View.VISIBLE);
            tv_check.setVisibility(View.INVISIBLE);
        }else {
            setCancelable(true);
            tv_check.setVisibility(View.VISIBLE);
            tv_update_now.setVisibility(View.GONE);
            linear_layout.setVisibility(View.VISIBLE);
            tv_force_tip.setVisibility(View.GONE);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_confirm:
                // An existing downloaded file is installed directly; otherwise a download starts
                // and a toast asks the user to wait.
                file = UmengUpdateAgent.downloadedFile(mContext, updateResponse);
                if(file!=null&&file.exists()){
                    UmengUpdateAgent.startInstall(mContext, file);
                }else {
                    UmengUpdateAgent.startDownload(mContext,updateResponse);
                    toShow("正在下载，请稍候...");
                }
                // The optional path closes the dialog whichever branch ran.
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_check:
                // Tells the agent to ignore this response's version, as the toast states.
                UmengUpdateAgent.ignoreUpdate(mContext,updateResponse);
                toShow("您已忽略当前版本，以后不再提示当前版本的更新");
                dismiss();
                break;
            case R.id.tv_update_now:
                file = UmengUpdateAgent.downloadedFile(mContext, updateResponse);
                if(file!=null&&file.exists()){
                    UmengUpdateAgent.startInstall(mContext, file);
                }else {
                    UmengUpdateAgent.startDownload(mContext, updateResponse);
                    toShow("正在下载，请稍候...");
                }
                // Unlike tv_confirm, this branch does not dismiss, so in forced mode the dialog
                // stays up while the download runs.
                break;
        }
    }
}
