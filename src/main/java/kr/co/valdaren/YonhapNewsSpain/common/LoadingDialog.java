/*
 * Shows a modal progress dialog. The static create overloads fill in defaults and hand off to the
 * six-argument version. That version builds the dialog with the IndicatorDialog style, applies the
 * title, cancelability and cancel listener, and adds a wrap-content ProgressBar as its content. A
 * back press first runs the default Dialog handling, then also dismisses the dialog while it is
 * still showing, unless setBackPress(false) has turned that off.
 */
package kr.co.valdaren.YonhapNewsSpain.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kr.co.valdaren.YonhapNewsSpain.R;

public class LoadingDialog extends Dialog {
    /**
     * Defaults to true, so by default a back press closes even a non-cancelable dialog until
     * setBackPress(false) is called.
     */
    private boolean isBackPress = true;

    /**
     * Each shorter overload passes false for the flags it lacks and null for the listener, so a
     * dialog built without those arguments is non-cancelable.
     */
    public static LoadingDialog create(Context context, CharSequence title, CharSequence message) {
        return create(context, title, message, false);
    }

    public static LoadingDialog create(Context context, CharSequence title,
                                       CharSequence message, boolean indeterminate) {
        return create(context, title, message, indeterminate, false, null);
    }

    public static LoadingDialog create(Context context, CharSequence title,
                                       CharSequence message, boolean indeterminate, boolean cancelable) {
        return create(context, title, message, indeterminate, cancelable, null);
    }

    public static LoadingDialog create(Context context, CharSequence title,
                                       CharSequence message, boolean indeterminate, boolean cancelable,
                                       DialogInterface.OnCancelListener cancelListener) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        ProgressBar mProgress = new ProgressBar(context);
        dialog.addContentView(mProgress, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    @Override
    public void show() {
        super.show();
    }

    public LoadingDialog(Context context) {
        super(context, R.style.IndicatorDialog);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The superclass handling cancels only a cancelable dialog, which is then no longer
        // showing. This check closes the remaining case through dismiss rather than cancel, so the
        // OnCancelListener does not fire for it.
        if (isShowing() == true && isBackPress == true) {
            dismiss();
        }
    }

    public void setBackPress(boolean isBackPress) {
        this.isBackPress = isBackPress;
    }
}
