/*
 * Builds and shows a one-off alert dialog from the ease_common_alert_dialog layout, with an
 * optional title and message and up to two buttons. A button appears only when its text is
 * non-empty. A click runs the given listener, which receives the dialog, and then dismisses it
 * through closeDialogIfExisted. Divider and button-bar visibility follow from which buttons are
 * shown, and the custom view and width are applied after the dialog is shown.
 */
package com.hyphenate.easeui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.DensityUtils;
import com.hyphenate.easeui.R;

/**
 * 通用的弹窗
 */

public class CustomerAlertDialog {

    public static void showCustomizeDialog(Activity activity, String title, String message, String leftText, String rightText,
                                           final CustomizeDialogLister leftButtonListener,
                                           final CustomizeDialogLister rightButtonListener,
                                           boolean canceledOnTouchOutside,boolean cancelable){
        LinearLayout ll_bottom;
        Button bt_ok;
        Button bt_cancel;
        TextView tv_message;
        View line_betweenCancelAndOk;
        View line_betweenTopAndBottom;

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.ease_common_alert_dialog, null);
        tv_message = (TextView) contentView.findViewById(R.id.tv_message);
        bt_ok = (Button) contentView.findViewById(R.id.bt_ok);
        bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);
        line_betweenCancelAndOk = (View) contentView.findViewById(R.id.line_betweenCancelAndOk);
            line_betweenTopAndBottom = (View) contentView.findViewById(R.id.line_betweenTopAndBottom);
        ll_bottom = (LinearLayout) contentView.findViewById(R.id.ll_bottom);
        if (!TextUtils.isEmpty(title)){
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)){
            tv_message.setText(message);
            // tv_message.length() counts the characters of the text just set. A 13-character
            // message is left-aligned, while 12 or fewer keep the layout's gravity.
            if(tv_message.length() > 12) {
                tv_message.setGravity(Gravity.LEFT);
            }
        }

        // With no left text the button is hidden and gets no listener. The listener itself may be
        // null, in which case a click only dismisses the dialog.
        if (!TextUtils.isEmpty(leftText)){
            bt_cancel.setVisibility(View.VISIBLE);
            bt_cancel.setText(leftText);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftButtonListener != null){
                        leftButtonListener.onClick(dialog);
                    }
                    closeDialogIfExisted(dialog);
                }
            });
        }else bt_cancel.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(rightText)){
            bt_ok.setVisibility(View.VISIBLE);
            bt_ok.setText(rightText);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightButtonListener != null){
                        rightButtonListener.onClick(dialog);
                    }
                    closeDialogIfExisted(dialog);
                }
            });
        }else bt_ok.setVisibility(View.GONE);
        // The middle divider shows only when both buttons are visible.
        if(bt_cancel.getVisibility() == View.VISIBLE && bt_ok.getVisibility() == View.VISIBLE){
            line_betweenCancelAndOk.setVisibility(View.VISIBLE);
        }else line_betweenCancelAndOk.setVisibility(View.GONE);
        // With no buttons at all, the top divider and the whole bottom bar are hidden. Whether
        // that dialog can be closed then depends on the cancelable and canceledOnTouchOutside
        // flags.
        if(bt_cancel.getVisibility() == View.GONE && bt_ok.getVisibility() == View.GONE) {
            line_betweenTopAndBottom.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        // Showing is skipped for a finishing activity, but the content view and width below are
        // still set on the unshown dialog.
        if (!activity.isFinishing()){
            dialog.show();
        }
        // Set after show(), because showing an AlertDialog installs its own layout into the
        // window, which would otherwise replace this view.
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The width is the screen width less DensityUtils.dpToPx(activity, 32), leaving a side
        // margin; the height keeps its existing window attribute.
        lp.width = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity,32); // 宽度
        dialogWindow.setAttributes(lp);

    }

    /**
     * Does nothing for null and dismisses only a showing dialog, so a second call after a button's
     * dismiss does nothing.
     */
    public static void closeDialogIfExisted(AlertDialog dialog){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }



    public interface CustomizeDialogLister {
        void onClick(AlertDialog dialog);
    }
}
