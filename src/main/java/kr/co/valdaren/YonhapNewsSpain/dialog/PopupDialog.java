package kr.co.valdaren.YonhapNewsSpain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kr.co.valdaren.YonhapNewsSpain.R;

/**
 * Modal two-button dialog (title, message, left and right button) that is built and shown as soon
 * as it is constructed; the caller's listeners decide what each button does and close it with
 * hideDialog.
 */
public class PopupDialog {

    Context mContext;
    Dialog dialog;

    /**
     * The dialog is built and shown inside the constructor; a caller keeps the instance only to
     * call hideDialog later.
     */
    public PopupDialog(Context context, String title, String message, String leftTitle, String rightTitle, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        mContext = context;
        showPopUpDialog(title, message, leftTitle, rightTitle, leftListener, rightListener);
    }

    /**
     * Can be called any number of times: only a dialog that is still showing is dismissed.
     */
    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showPopUpDialog(String title, String message, String leftTitle, String rightTitle, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dialog = new Dialog(mContext);
        // requestWindowFeature must come before setContentView, because Android refuses window
        // features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the buttons close it: the choice is the point of the popup.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_popup);

        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(message);
        setButton(dialog.findViewById(R.id.bt_left), leftTitle, leftListener);
        setButton(dialog.findViewById(R.id.bt_right), rightTitle, rightListener);

        dialog.show();
    }

    // A button without a name is not shown, so a one-button notice shows a single button.
    private void setButton(TextView button, String title, View.OnClickListener listener) {
        button.setText(title);
        button.setOnClickListener(listener);
        // Null and empty both count as no name. A hidden button keeps its listener but cannot be
        // tapped.
        button.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
