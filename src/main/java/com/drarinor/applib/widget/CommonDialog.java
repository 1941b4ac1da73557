/*
 * Builds a title-less Dialog from a Builder. Its content is either the caller's own view inside a
 * FrameLayout, or an inflated layout with a title, a message and confirm and cancel buttons.
 * create passes the Builder to the constructor, which calls buildView with the new dialog so the
 * button handlers can dismiss it.
 */
package com.drarinor.applib.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarinor.applib.R;

/**
 * The app's dialog: a title, a message and cancel/confirm buttons, or a caller's own content
 * view in place of all of them. Either button closes the dialog after telling the listener.
 */
public class CommonDialog extends Dialog {

    /**
     * Callbacks for the two buttons of the built-in layout; with a custom content view this class
     * calls neither.
     */
    public interface ButtonListener {
        void onConfirm(View view);

        void onCancel(View view);
    }

    public CommonDialog(Context context, Builder builder) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.buildView(this));
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String buttonText;
        private String positiveText;
        private View contentView;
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

        /** Text of the cancel button; an empty text leaves only the confirm button. */
        public Builder setButtonText(String text) {
            this.buttonText = text;
            return this;
        }

        public Builder setPositiveButton(int textRes) {
            // Resolved at once from the resource id; an empty text leaves the layout's own confirm
            // label.
            this.positiveText = context.getString(textRes);
            return this;
        }

        public Builder setButtonListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }

        /** A view of the caller's own that fills the whole dialog. */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public CommonDialog create() {
            return new CommonDialog(context, this);
        }

        View buildView(final CommonDialog dialog) {
            if (contentView != null) {
                // A view can have only one parent, so it is detached from any earlier one, such as
                // a dialog built before from the same Builder, before the frame takes it.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                // With a content view set, the title, message, button texts and listener are all
                // ignored.
                FrameLayout frame = new FrameLayout(context);
                frame.addView(contentView);
                return frame;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.view_common_dialog, null);
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            TextView messageView = (TextView) view.findViewById(R.id.tv_message);
            Button okButton = (Button) view.findViewById(R.id.bt_ok);
            Button cancelButton = (Button) view.findViewById(R.id.bt_cancel);
            // A null or empty title hides the title view; the message is set even when it is null.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            messageView.setText(message);
            if (!TextUtils.isEmpty(positiveText)) {
                okButton.setText(positiveText);
            }
            // Only an explicit "" hides the cancel button; null keeps the layout's own label.
            if ("".equals(buttonText)) {
                cancelButton.setVisibility(View.GONE);
            } else if (buttonText != null) {
                cancelButton.setText(buttonText);
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm(v);
                    }
                    // The dialog is dismissed only after the listener has run.
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel(v);
                    }
                    dialog.dismiss();
                }
            });
            return view;
        }
    }
}
