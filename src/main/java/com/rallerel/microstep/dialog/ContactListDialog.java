/*
 * Shows phone numbers as a tappable list in a dialog and reports the chosen number to the caller.
 * initViewAfterOnCreate finds the row container and the background view. showDialog rebuilds one
 * row per number and then shows the dialog. Tapping a row calls back with its number and closes
 * the dialog, while touching the background closes it with no callback.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class ContactListDialog extends BaseDialog implements View.OnTouchListener {
    private LinearLayout linear_layout;
    private View view_parent;

    private LayoutInflater inflater;
    private boolean whiteFont;

    public ContactListDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_list_contact);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public void initViewAfterOnCreate() {
        Utils.statusBarColor(null, this, whiteFont, 0);

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.load_anim); // 添加动画

        view_parent = findById(R.id.view_parent);

        linear_layout = findById(R.id.linear_layout);

        view_parent.setOnTouchListener(this);
    }

    /**
     * Old rows are removed first, so calling this again never stacks numbers. Only the first row
     * hides its divider: for ["a","b","c"], tv_line shows on the rows for "b" and "c". An empty
     * list still shows the dialog, with no rows.
     */
    public void showDialog( List<String> phones, final SelectInterface selectInterface) {
        linear_layout.removeAllViews();
        for (int i = 0; i < phones.size(); i++) {
            final String phoneNumber = phones.get(i);
            View view = initContactInfo(phoneNumber, inflater, i != 0);
            // The tag carries the number to the click listener, which reads it back through
            // getTag. The first argument to select is always 0.
            view.setTag(phoneNumber);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterface.select(0, v.getTag().toString());
                    dismiss();
                }
            });
            linear_layout.addView(view);
        }

        // Any exception from show is printed and dropped, so the caller gets no error.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View initContactInfo(String phone, LayoutInflater inflater, boolean showLine) {
        View view = inflater.inflate(R.layout.item_phone, null);

        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_line = (TextView) view.findViewById(R.id.tv_line);

        tv_line.setVisibility(showLine ? View.VISIBLE : View.GONE);
        tv_phone.setText(phone);

        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
