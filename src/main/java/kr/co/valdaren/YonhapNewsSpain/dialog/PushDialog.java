/*
 * Activity that only shows an alert containing the text from the "msg" extra, even over the lock
 * screen, and closes itself when the alert goes away. It first sets window flags that wake the
 * screen and place the window above the keyguard. It then builds an AlertDialog with two buttons
 * whose handlers do nothing.
 */
package kr.co.valdaren.YonhapNewsSpain.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class PushDialog extends Activity {

    Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Must come before any content is set, because requestWindowFeature throws once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window wd = getWindow();
        // These flags let the alert appear on a locked, sleeping device and turn the screen on.
        wd.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        wd.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        wd.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        final Intent intent = getIntent();

        // Null if the launching intent carries no "msg" extra.
        final String msg = intent.getStringExtra("msg");
        AlertDialog.Builder mBuilderDialog = new AlertDialog.Builder(mContext);
        mBuilderDialog.setTitle("YNA Spain");
        mBuilderDialog.setMessage(msg);
        // The button handlers are empty; AlertDialog dismisses itself on any button click, which
        // fires the dismiss listener set below.
        mBuilderDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        mBuilderDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // Closing the alert, by either button or Back, also closes this Activity.
        mBuilderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        mBuilderDialog.show();
    }

}
