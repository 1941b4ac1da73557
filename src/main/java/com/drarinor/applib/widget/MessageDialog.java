package com.drarinor.applib.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarinor.applib.R;

/**
 * A message with confirm and cancel buttons, for the web view's alert and confirm. Either
 * button closes the dialog after telling the listener.
 */
public class MessageDialog extends Dialog {

    public interface ButtonListener {
        void onConfirm(View view);

        void onCancel(View view);
    }

    private MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String buttonText;
        private ButtonListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setButtonListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }

        public MessageDialog create() {
            final MessageDialog dialog = new MessageDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.view_common_dialog, null);
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            ((TextView) view.findViewById(R.id.tv_message)).setText(message);
            Button ok = (Button) view.findViewById(R.id.bt_ok);
            if (!TextUtils.isEmpty(buttonText)) {
                ok.setText(buttonText);
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm(v);
                    }
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            return dialog;
        }
    }
}
