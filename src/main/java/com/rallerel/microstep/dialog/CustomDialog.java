/*
 * Builds a confirmation dialog from a title, a message or custom body view, button texts and an
 * optional result callback. The Builder setters only store values and return the builder for
 * chaining. Nothing is inflated until createDialog, which builds a new CustomDialog from the
 * stored values on each call. The confirm button reports true and the cancel button reports false,
 * and both then close the dialog.
 */
package com.rallerel.microstep.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Setters may be called in any order before createDialog, and a later call to the same setter
     * overwrites the earlier value.
     */
    public static class Builder {

        private Context mContext;

        private String title;
        private String positiveBtnText;
        private String negativebtnText;
        private CharSequence message;
        private View contentView;
        private CallBackInterface backInterface;
        private boolean singleBtn;

        /**
         * Both button texts start from the confirm_text and cancel_text resources, so callers set
         * them only to override. The title and message start as null.
         */
        public Builder(Context context) {
            this.mContext = context;

            positiveBtnText = context.getString(R.string.confirm_text);
            negativebtnText = context.getString(R.string.cancel_text);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) mContext.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) mContext.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSingleBtn(boolean singleBtn) {
            this.singleBtn = singleBtn;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setCancelText(int cancelStrResId) {
            this.negativebtnText = (String) mContext.getText(cancelStrResId);
            return this;
        }

        public Builder setCancelText(String cancelStr) {
            this.negativebtnText = cancelStr;
            return this;
        }

        public Builder setConfirmText(int confirmTextResId) {
            this.positiveBtnText = (String) mContext.getText(confirmTextResId);
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.positiveBtnText = confirmText;
            return this;
        }

        public Builder callBack(CallBackInterface backInterface) {
            this.backInterface = backInterface;
            return this;
        }

        /**
         * Each call inflates a fresh layout into a new dialog, so one builder can produce several
         * independent dialogs. mContext must be an Activity, because it is cast to one to become
         * the owner.
         */
        public CustomDialog createDialog() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CustomDialog dialog = new CustomDialog(mContext, R.style.Dialog);

            View layout = inflater.inflate(R.layout.dlg_normal_layout, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (dialog.getOwnerActivity() == null) {
                dialog.setOwnerActivity((Activity) mContext);
            }
            Utils.statusBarColor(null, dialog, false, 0);

            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set the confirm button
            TextView tv_confirm = ((TextView) layout.findViewById(R.id.tv_confirm));
            tv_confirm.setText(positiveBtnText);

            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback is optional; with none set, both buttons only close the dialog.
                    if (Builder.this.backInterface != null) {
                        Builder.this.backInterface.callback(true);
                    }
                    dialog.dismiss();
                }
            });
            TextView tv_cancel = ((TextView) layout.findViewById(R.id.tv_cancel));
            tv_cancel.setText(negativebtnText);
            // set the cancel button
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Builder.this.backInterface != null) {
                        Builder.this.backInterface.callback(false);
                    }
                    dialog.dismiss();
                }
            });

            // In single-button mode the cancel button is hidden and the dialog cannot be
            // cancelled, so confirm is the only button left to close it, and any callback receives
            // true.
            if (singleBtn) {
                layout.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
                dialog.setCancelable(false);
            } else {
                dialog.setCancelable(true);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // A message takes precedence over a custom view, and when both are set the view is
            // ignored. When only contentView is set, the content container is emptied and the view
            // fills it at full width and height. When neither is set, the body from
            // dlg_normal_layout stays as inflated.
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
