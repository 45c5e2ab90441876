/*
 * Collects dialog settings in a Builder; show then inflates dialog_builder, fills the title and
 * message, attaches any custom view and wires the three buttons. Each button appears only if it
 * has a text or a listener, and a builder with neither for any button gets a plain OK button.
 * Clicking a button dismisses the dialog before its listener runs.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;

/**
 * The app's message dialog: a title, a message or custom view, and up to three buttons. A button
 * shows when it has a text or a listener; each closes the dialog and then runs its listener.
 */
public class DialogBuilder {

    public interface ConfirmListener {
        void onClick();
    }

    public static class Builder {
        private final Context context;
        private String title, message, positiveText, negativeText, neutralText;
        private ConfirmListener positiveListener, negativeListener, neutralListener;
        private View customView;
        /**
         * The back key and outside taps close the dialog unless these are set to false.
         */
        private boolean cancelable = true, canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) { this.title = title; return this; }

        public Builder setMessage(String message) { this.message = message; return this; }

        public Builder setPositiveText(String text) { this.positiveText = text; return this; }

        public Builder setNegativeText(String text) { this.negativeText = text; return this; }

        public Builder setNeutralText(String text) { this.neutralText = text; return this; }

        public Builder onPositive(ConfirmListener listener) { this.positiveListener = listener; return this; }

        public Builder onNegative(ConfirmListener listener) { this.negativeListener = listener; return this; }

        public Builder onNeutral(ConfirmListener listener) { this.neutralListener = listener; return this; }

        public Builder setCustomView(View view) { this.customView = view; return this; }

        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

        public Builder setCanceledOnTouchOutside(boolean cancel) { this.canceledOnTouchOutside = cancel; return this; }

        public Dialog show() {
            // Each call makes a new Dialog, so the same builder can be shown again.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_builder);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            setText((TextView) dialog.findViewById(R.id.dialog_title), title);
            setText((TextView) dialog.findViewById(R.id.dialog_message), message);
            if (customView != null) {
                // A view can have only one parent, so it is detached from a previous one, such as
                // an earlier dialog from this builder, before it is added.
                if (customView.getParent() != null) ((ViewGroup) customView.getParent()).removeView(customView);
                ((FrameLayout) dialog.findViewById(R.id.dialog_custom_view)).addView(customView);
            }
            // With no button at all the dialog still gets an OK button to close it.
            if (positiveText == null && negativeText == null && neutralText == null
                    && positiveListener == null && negativeListener == null && neutralListener == null) {
                // This writes the builder's field, so a later show from the same builder keeps the
                // OK text.
                positiveText = context.getString(R.string.text_ok);
            }
            // A button with only a listener gets a default label: onNegative alone shows a
            // text_cancel button, and the neutral default is text_ok.
            bindButton(dialog, R.id.dialog_positive, positiveText, R.string.text_ok, positiveListener);
            bindButton(dialog, R.id.dialog_negative, negativeText, R.string.text_cancel, negativeListener);
            bindButton(dialog, R.id.dialog_neutral, neutralText, R.string.text_ok, neutralListener);
            dialog.show();
            return dialog;
        }

        private static void setText(TextView view, String text) {
            view.setText(text);
            // Empty or null text hides the view, so a dialog without a message shows only its
            // title and buttons.
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }

        private void bindButton(final Dialog dialog, int id, String text, int defaultText, final ConfirmListener listener) {
            TextView button = dialog.findViewById(id);
            // With neither a text nor a listener, the button keeps the layout's own visibility and
            // gets no click handler.
            if (text == null && listener == null) return;
            button.setVisibility(View.VISIBLE);
            button.setText(text != null ? text : context.getString(defaultText));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means a listener that opens another dialog does so after
                    // this one is closing.
                    dialog.dismiss();
                    if (listener != null) listener.onClick();
                }
            });
        }
    }
}
