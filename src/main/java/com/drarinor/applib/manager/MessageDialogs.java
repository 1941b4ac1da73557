/*
 * Shows MessageDialog instances and returns them. One overload hands the caller's ButtonListener
 * to the builder. The other gives the builder empty button text and do-nothing button handlers,
 * and reports the close through DialogCallback.onDismiss instead.
 */
package com.drarinor.applib.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.drarinor.applib.callback.DialogCallback;
import com.drarinor.applib.widget.MessageDialog;

public class MessageDialogs {

    /**
     * 显示系统提示框
     *
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static MessageDialog showMessageDialog(Context context, String title,
                                                  String message,
                                                  final MessageDialog.ButtonListener listener) {

        MessageDialog dialog = new MessageDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
            .setButtonListener(listener)
            .create();

        dialog.show();
        return dialog;

    }

    public static MessageDialog showMessageDialog(Context context, String title,
                                                  String message,
                                                  final DialogCallback callback) {

        // The buttons here perform no action of their own, so the caller learns of the close only
        // through callback, which may be null.
        MessageDialog dialog = new MessageDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setButtonText("")
                .setButtonListener(new MessageDialog.ButtonListener() {
                  @Override
                  public void onConfirm(View view) {
                  }

                  @Override
                  public void onCancel(View view) {

                  }
                }).create();
        dialog.show();
      // Attached after show(). The callback runs once, on dismissal (confirm also dismisses).
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (callback !=null) {
            callback.onDismiss();
          }
        }
      });
        return dialog;

    }

}
