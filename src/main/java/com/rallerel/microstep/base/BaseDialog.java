/*
 * Gives every dialog the shared singletons, the screen size and a posting helper. Width and height
 * come from SharePreManager, falling back to the display metrics. Requests post the dialog's own
 * params map to Const.BASE_URL plus the action, and tv_close dismisses by default.
 */
package com.rallerel.microstep.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Const;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Base of the app's dialogs. The constructor sets up the fields, sets the layout and runs
 * initViewAfterOnCreate, so the views are ready before the first show. Works with any context;
 * only showing needs an Activity.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    protected Global global;
    protected EventBus eventBus;
    protected ImageLoader imageLoader;
    /** Request parameters shared by all requests of the dialog; never cleared. */
    protected HashMap<String, Object> params = new HashMap<>();
    protected int screen_width;
    protected int screen_height;
    protected boolean whiteFont;

    public BaseDialog(Context mContext, int theme, int layout) {
        super(mContext, theme);
        this.mContext = mContext;
        global = Global.getInstance(mContext);
        eventBus = EventBus.getDefault();
        imageLoader = ImageLoader.getInstance();
        screen_width = SharePreManager.getInt("screen_width", mContext.getResources().getDisplayMetrics().widthPixels);
        screen_height = SharePreManager.getInt("screen_height", mContext.getResources().getDisplayMetrics().heightPixels);
        // The layout is set before the hook, so findById can already find the layout's views.
        setContentView(layout);
        // A dialog that listens for its own dismissal gets it without registering itself.
        if (this instanceof DialogInterface.OnDismissListener) {
            setOnDismissListener((DialogInterface.OnDismissListener) this);
        }
        // This runs inside the superclass constructor, before a subclass's constructor body and
        // field initializers. A subclass field that is both set here and initialized in its
        // declaration is therefore overwritten afterwards.
        initViewAfterOnCreate();
    }

    /** Runs from the constructor, after the layout is set. */
    public abstract void initViewAfterOnCreate();

    @SuppressWarnings("unchecked")
    public <T extends View> T findById(int id) {
        return (T) findViewById(id);
    }

    public void toShow(String text) {
        if (!TextUtils.isEmpty(text)) {
            global.getToast().setText(text);
            global.getToast().show();
        }
    }

    /**
     * Posts params to the action. loadingText: null = no loading dialog, "" = the default text.
     */
    public void requestData(String action, String loadingText, TRequestCallBack callBack) {
        // Works as in the screens: action joins Const.BASE_URL and the dialog's params go with the
        // request.
        new AsyncRequest(mContext, Const.BASE_URL + action, params, loadingText, callBack).doWork();
    }

    /**
     * Default: tv_close closes the dialog; other views do nothing here.
     */
    @Override
    public void onClick(View v) {
        // A subclass override has to call super to keep tv_close closing the dialog.
        if (v.getId() == R.id.tv_close) {
            dismiss();
        }
    }
}
