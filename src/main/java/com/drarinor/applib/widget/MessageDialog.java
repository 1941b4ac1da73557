package com.drarinor.applib.widget;

import android.content.Context;

/**
 * A message with confirm and cancel buttons (an empty button text leaves confirm alone), for the
 * web view's alert and confirm: a CommonDialog whose builder sets only its title, message, button
 * text and listener.
 */
public class MessageDialog extends CommonDialog {

    public interface ButtonListener extends CommonDialog.ButtonListener {
    }

    private MessageDialog(Context context, CommonDialog.Builder builder) {
        super(context, builder);
    }

    public static class Builder {
        private final Context context;
        private final CommonDialog.Builder common;

        public Builder(Context context) {
            this.context = context;
            this.common = new CommonDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            common.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            common.setMessage(message);
            return this;
        }

        public Builder setButtonText(String buttonText) {
            common.setButtonText(buttonText);
            return this;
        }

        public Builder setButtonListener(ButtonListener listener) {
            common.setButtonListener(listener);
            return this;
        }

        public MessageDialog create() {
            return new MessageDialog(context, common);
        }
    }
}
