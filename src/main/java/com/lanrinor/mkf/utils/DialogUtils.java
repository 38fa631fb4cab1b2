/*
 * Builds a non-cancelable message dialog from one layout: a Builder gathers the message and the
 * button texts and listeners, then createSingleDialog or createTwoButtonDialog inflates the layout
 * and reveals only the buttons it binds.
 */
package com.lanrinor.mkf.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrinor.mkf.R;

/**
 * A message dialog with one button, or with a negative and a positive button.
 */
public class DialogUtils extends Dialog {

    private DialogUtils(Context context) {
        // Private, so dialogs come only from the Builder, always with the dialog style.
        super(context, R.style.dialog);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String singleText, positiveText, negativeText;
        /**
         * Read only when a create method runs, so later setter calls do not change a dialog
         * already built.
         */
        private View.OnClickListener singleListener, positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSingleButton(String text, View.OnClickListener listener) {
            singleText = text;
            singleListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public DialogUtils createSingleDialog() {
            DialogUtils dialog = create();
            bind(dialog, R.id.dialog_single, singleText, singleListener);
            return dialog;
        }

        public DialogUtils createTwoButtonDialog() {
            DialogUtils dialog = create();
            bind(dialog, R.id.dialog_negative, negativeText, negativeListener);
            bind(dialog, R.id.dialog_positive, positiveText, positiveListener);
            return dialog;
        }

        private DialogUtils create() {
            DialogUtils dialog = new DialogUtils(context);
            // Inflated with no parent; a null message leaves the text empty.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
            ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
            dialog.setContentView(view);
            // Back and outside touches do not close it, and no click here calls dismiss, so each
            // listener must close the dialog itself.
            dialog.setCancelable(false);
            return dialog;
        }

        private void bind(DialogUtils dialog, int id, String text, View.OnClickListener listener) {
            Button button = dialog.findViewById(id);
            // Made visible here; buttons the chosen create method does not bind keep the
            // visibility the layout gives them.
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }
}
