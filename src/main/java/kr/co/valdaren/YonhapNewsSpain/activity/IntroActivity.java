/*
 * Runs the app's launch sequence and then hands off to MainActivity. onCreate stores default
 * quiet-time settings, creates the notification channel and, on Android 13 and later, asks once
 * for notification permission. It then optionally shows a consent popup, fetches the Firebase push
 * token, posts device and alarm settings to the server, loads the menu configuration into
 * YonhapApplication and checks the notice list for a forced-update popup. Each step starts the
 * next from its callback, so the order is fixed. A failure shows a retry popup that repeats only
 * the step that failed. The loading bar stays up through the chain and is dismissed on most
 * failure paths and on hand-off.
 */
package kr.co.valdaren.YonhapNewsSpain.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.YonhapApplication;
import kr.co.valdaren.YonhapNewsSpain.common.LoadingDialog;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.dialog.PopupDialog;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.NoticeModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.UserInsertModel;
import kr.co.valdaren.YonhapNewsSpain.net.service.ApiClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroActivity extends BaseFragmentActivity {

    /**
     * Set to this activity in onCreate; every dialog and SharedData call below uses it, so no
     * method here may run before onCreate.
     */
    Context mContext;
    /**
     * Never null after onCreate: a missing "cid" extra becomes "", so goNextPage always forwards a
     * non-null "cid" extra to MainActivity.
     */
    String mCid;

    /**
     * Holds whichever PopupDialog is open, first the consent popup and later the forced-notice
     * popup; its click handlers use this field to hide the dialog.
     */
    PopupDialog mPopupDialog;
    LoadingDialog mLoadingDialog; // 로딩바

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (getIntent().getStringExtra("cid") == null) {
            mCid = "";
        } else {
            mCid = getIntent().getStringExtra("cid");
        }

        // Loading Dialog 생성
        if ((mLoadingDialog != null && !mLoadingDialog.isShowing()) || mLoadingDialog == null) {
            // A new activity instance starts with a null field, so this branch runs on every fresh
            // onCreate and the dialog exists before showLoadingBar is called.
            mLoadingDialog = LoadingDialog.create(mContext, null, null);
        }

        setContentView(R.layout.act_intro);

        // 로딩바
        showLoadingBar();

        // Seeds the quiet-time start only when nothing is stored yet (the default read is an empty
        // string), so a value the user set is kept; requestAppInfo later sends it with the colon
        // removed, e.g. "22:00" becomes "2200".
        if (((String) SharedData.getSharedData(IntroActivity.this, SharedData.Type.START_TIME.name(), new String())).length() <= 0) {
            SharedData.saveSharedData(mContext, SharedData.Type.START_TIME.name(), "22:00"); // 밤 10시
        }

        // Same seeding for the quiet-time end, "06:00", which requestAppInfo sends as "0600".
        if (((String) SharedData.getSharedData(IntroActivity.this, SharedData.Type.END_TIME.name(), new String())).length() <= 0) {
            SharedData.saveSharedData(mContext, SharedData.Type.END_TIME.name(), "06:00"); // 새벽 6시
        }

        // Channels exist only from API 26, and the channel is created only when the system has
        // none with this id, so user changes to an existing channel are left alone.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(mContext.getString(R.string.chennel_id)) == null) oreoSetChannel(mContext);
        }

        // Starts the chain; every path out of postNotiPermission, immediately or through the
        // permission result, ends in showCoach.
        postNotiPermission(this);
    }

    // Android 13 알림 권한 요청 결과
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Reads the real permission state again instead of grantResults, and stores it as
        // USE_PUSH: denied gives false, granted gives true.
        if (Build.VERSION.SDK_INT >= 33) {
            int checkResult = ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.POST_NOTIFICATIONS);
            if (checkResult == PermissionChecker.PERMISSION_DENIED) {
                SharedData.saveSharedData(IntroActivity.this, SharedData.Type.USE_PUSH.name(), false);
            } else {
                SharedData.saveSharedData(IntroActivity.this, SharedData.Type.USE_PUSH.name(), true);
            }
        }
        // Once this flag is true, postNotiPermission skips the system prompt on every later launch
        // and goes straight to showCoach.
        SharedData.saveSharedData(IntroActivity.this, "CHECK_NOTI_PERMISSION", true);

        // Continues the launch chain no matter what requestCode came back or what the user chose.
        showCoach();

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * When WELCOME is false or absent, shows a two-button popup: the first button leads to
     * drawOnePopup, which turns push off before getToken; the second goes to getToken directly.
     * When WELCOME is true, no popup is shown.
     */
    private void showCoach() {
        if (!(Boolean) SharedData.getSharedData(mContext, SharedData.Type.WELCOME.name(), new Boolean(false))) {
            // In PopupDialog's argument order the "no" label and listener come before the "yes"
            // ones, so the first listener handles refusal.
            mPopupDialog = new PopupDialog(mContext, getString(R.string.popup_permission_title), getString(R.string.popup_permission_content), getString(R.string.popup_permission_btn_no), getString(R.string.popup_permission_btn_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupDialog.hideDialog();
                    // Refusal does not stop the launch; drawOnePopup stores USE_PUSH false and
                    // then still calls getToken.
                    drawOnePopup(getString(R.string.popup_title), getString(R.string.popup_permission_not_agree), getString(R.string.popup_btn_confirm));
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupDialog.hideDialog();
                    getToken();
                }
            });
        } else {
            getToken();
        }
    }

    /**
     * Decides whether to show the Android 13 notification prompt; below API 33, or when the flag
     * says it was already handled, it goes straight to showCoach.
     */
    private void postNotiPermission(Activity activity) {

        // Read with a primitive false default and cast to boolean, so a missing key counts as not
        // yet asked.
        boolean askedPermission = (boolean) SharedData.getSharedData(activity, "CHECK_NOTI_PERMISSION", false);

        if(Build.VERSION.SDK_INT >= 33 && !askedPermission) {
            int checkResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
            if (checkResult == PermissionChecker.PERMISSION_DENIED) {
                // Asks asynchronously; control comes back through onRequestPermissionsResult,
                // which saves the flag and calls showCoach, so nothing more runs here.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
            } else {
                // Already granted, e.g. by the user in system settings, so the flag is set without
                // prompting and USE_PUSH is left unchanged.
                SharedData.saveSharedData(IntroActivity.this, "CHECK_NOTI_PERMISSION", true);
                showCoach();
            }
        } else {
            showCoach();
        }
    }

    /**
     * Both helpers check isShowing first, so calling them twice in a row, as the chain does, has
     * no further effect.
     */
    public void showLoadingBar() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingBar() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Dismisses the loading bar before leaving, forwards the cid extra, and finishes this activity
     * so Back from MainActivity does not return to the intro.
     */
    private void goNextPage() {
        dismissLoadingBar();
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("cid", mCid);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Holds the most recently started StartTimer; each notice outcome that moves on assigns a new
     * 500 ms timer here.
     */
    StartTimer mTimer; // 타이머 x[시간 간격]

    /**
     * 지정 시간 대기 후 다음 화면으로 이동
     */
    public class StartTimer extends CountDownTimer {
        /**
         * millisInFuture sets the delay before onFinish; every caller passes 500 ms with a 1 ms
         * tick interval.
         */
        public StartTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The only thing the timer does: after the delay it calls goNextPage.
         */
        @Override
        public void onFinish() {
            goNextPage();
        }

        /**
         * Left empty; only the finish of the countdown matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Gets the Firebase push token and continues to requestAppInfo once a non-null token has been
     * saved under "push_token".
     */
    private void getToken() {
        showLoadingBar();
        // Makes sure a default FirebaseApp exists before FirebaseMessaging.getInstance() is
        // called.
        FirebaseApp.initializeApp(mContext);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            String mToken = task.getResult();
                            Util.Log("token ==> : " + mToken);
                            // Only a non-null token is saved, so requestAppInfo always reads a
                            // token fetched in this run.
                            if (mToken != null) {
                                SharedData.saveSharedData(mContext, "push_token", mToken);
                                requestAppInfo();
                            } else {
                                // A successful task with a null result asks again at once, with no
                                // popup and no delay.
                                getToken();
                            }
                        } else {
                            // A failed task shows the retry popup, as every other failed step
                            // does, and retry asks for the token again.
                            Util.Toast(mContext, "PushTokenError");
                            dismissLoadingBar();
                            drawNetWorkPopup(getString(R.string.popup_title),
                                    getString(R.string.fail_server_network),
                                    getString(R.string.popup_retry),
                                    getString(R.string.popup_close), new Handler() {
                                        // Created on the thread running the listener; with no
                                        // executor given, Firebase delivers completion on the main
                                        // thread, so the retry also runs there.
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (msg.what == 1) {
                                                getToken();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * 앱 정보 전송
     */
    private void requestAppInfo() {

        Log.e("devtag", "!!!! requestAppInfo");

        // When no network is reported, no request is sent; the popup's retry runs this method
        // again, which checks the connection again.
        if (!Util.isConnectNetwork(mContext)) {
            drawNetWorkPopup(getString(R.string.popup_title),
                    getString(R.string.fail_connect_network),
                    getString(R.string.popup_retry),
                    getString(R.string.popup_close), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                requestAppInfo();
                            }
                        }
                    });
        } else {
            // IS_QA chooses the QA Retrofit instance or the normal one; requestSectionMenu and
            // requestNoticePopup make the same choice, so one launch talks to one server.
            ApiClientService apiServices = (((boolean) SharedData.getSharedData(IntroActivity.this, "IS_QA", new Boolean(false)))
                    ? ApiClientService.retrofit_QA
                    : ApiClientService.retrofit).create(ApiClientService.class);

            String str_app_code = getString(R.string.str_app_code);
            String deviceId = Util.getDeviceId(mContext);
            // Read back from the value getToken saved just before calling this method.
            String pushToken = (String) SharedData.getSharedData(mContext, "push_token", new String());
            String appVersion = Util.getAppVersionName(mContext);
            String osType = "Android";
            String osVersion = Build.VERSION.RELEASE;

            String startTime = (String) SharedData.getSharedData(IntroActivity.this, SharedData.Type.START_TIME.name(), new String());
            String endTime = (String) SharedData.getSharedData(IntroActivity.this, SharedData.Type.END_TIME.name(), new String());

            // Maps the stored category to the value sent to the server: 0 gives "BREAKING;TODAY",
            // 1 gives "BREAKING", 2 gives "TODAY;". Any other number keeps the "BREAKING;TODAY"
            // set on the line below.
            int alarmCategory = (int) SharedData.getSharedData(IntroActivity.this, SharedData.Type.ALARM_CATEGORY.name(), new Integer(0));
            String alarmType = "BREAKING;TODAY";
            switch (alarmCategory) {
                case 0:
                    alarmType = "BREAKING;TODAY";
                    break;
                case 1:
                    alarmType = "BREAKING";
                    break;
                case 2:
                    alarmType = "TODAY;";
                    break;
            }

            boolean isQuietTime = (boolean) SharedData.getSharedData(IntroActivity.this, SharedData.Type.QUIET_TIME.name(), new Boolean(false));
            // With quiet time off, the stored times are replaced: start "2400" and end "0000" are
            // sent, and the colon removal below leaves them as they are.
            if (!isQuietTime) {
                startTime = "2400";
                endTime = "0000";
            }

            Util.Log("device deviceID ==> " + deviceId);

            // Defaults to true when the key is missing; this value, read now, is what the request
            // sends as "Y" or "N".
            boolean isUsePush = (boolean) SharedData.getSharedData(IntroActivity.this, SharedData.Type.USE_PUSH.name(), new Boolean(true));

            // Writes the flag back so the key is stored even when it was only the default.
            SharedData.saveSharedData(IntroActivity.this, SharedData.Type.USE_PUSH.name(), isUsePush);

            // On API 23+, when Util.isNotificationChannelEnabled returns a positive value, the
            // stored USE_PUSH becomes false. The request below still sends isUsePush as read
            // above.
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Util.isNotificationChannelEnabled(IntroActivity.this) > 0)) {
                SharedData.saveSharedData(IntroActivity.this, SharedData.Type.USE_PUSH.name(), false);
            }

            // The end time is passed ahead of the start time, each with colons removed, e.g.
            // "06:00" then "22:00" go as "0600" and "2200".
            apiServices.requestAppInfo(str_app_code,
                            deviceId,
                            pushToken,
                            appVersion,
                            osType,
                            osVersion,
                            alarmType,
                            endTime.replace(":", ""),
                            startTime.replace(":", ""),
                            isUsePush ? "Y" : "N")
                    .enqueue(new Callback<UserInsertModel>() {
                @Override
                public void onResponse(Call<UserInsertModel> call, Response<UserInsertModel> response) {
                    // Only a 2xx response with a body moves on to the menu request; the content of
                    // UserInsertModel is not read.
                    if (response.isSuccessful()) {
                        UserInsertModel userModel = response.body();
                        if (userModel != null) {
                            requestSectionMenu();
                        } else {
                            dismissLoadingBar();
                            drawNetWorkPopup(getString(R.string.popup_title),
                                    getString(R.string.fail_server_network),
                                    getString(R.string.popup_retry),
                                    getString(R.string.popup_close), new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (msg.what == 1) {
                                                requestAppInfo();
                                            }
                                        }
                                    });
                        }
                    } else {
                        // For a non-2xx response the popup shows the HTTP code and message, e.g.
                        // "503\nService Unavailable".
                        dismissLoadingBar();
                        drawNetWorkPopup(getString(R.string.popup_title),
                                response.code() + "\n" + response.message(),
                                getString(R.string.popup_retry),
                                getString(R.string.popup_close), new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == 1) {
                                            requestAppInfo();
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(Call<UserInsertModel> call, Throwable t) {
                    // Network errors and response parsing failures land here; only the Throwable
                    // message is logged, and the user gets the generic server error.
                    dismissLoadingBar();
                    Util.Log(t.getMessage());
                    drawNetWorkPopup(getString(R.string.popup_title),
                            getString(R.string.fail_server_network),
                            getString(R.string.popup_retry),
                            getString(R.string.popup_close), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 1) {
                                        requestAppInfo();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * 메뉴 섹션 요청
     */
    private void requestSectionMenu() {

        Log.e("devtag", "!!! requestSectionMenu");
        // Same network gate and retry loop as requestAppInfo, but the retry repeats only the menu
        // request, not the token or app-info steps.
        if (!Util.isConnectNetwork(mContext)) {
            drawNetWorkPopup(getString(R.string.popup_title),
                    getString(R.string.fail_connect_network),
                    getString(R.string.popup_retry),
                    getString(R.string.popup_close), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                requestSectionMenu();
                            }
                        }
                    });
        } else {
            ApiClientService apiServices = (((boolean) SharedData.getSharedData(IntroActivity.this, "IS_QA", new Boolean(false)))
                    ? ApiClientService.retrofit_QA
                    : ApiClientService.retrofit).create(ApiClientService.class);
            // Asks for the menu of this app code with the fixed kind "SERVICE".
            apiServices.requestAppMenu(getString(R.string.str_app_code), "SERVICE")
                    .enqueue(new Callback<MobileAppMenuModel>() {
                        @Override
                        public void onResponse(Call<MobileAppMenuModel> call, Response<MobileAppMenuModel> response) {
                            if (response.isSuccessful()) {
                                MobileAppMenuModel mobileAppMenuModel = response.body();
                                if (mobileAppMenuModel != null) {
                                    // The app-wide config and menu are stored on the Application
                                    // object, where they stay after this activity finishes.
                                    YonhapApplication yonhapApplication = (YonhapApplication) getApplicationContext();
                                    yonhapApplication.setMobileAppConfig(mobileAppMenuModel.getMOBILE_APP_CONFIG());
                                    yonhapApplication.setMobileAppMenu(mobileAppMenuModel);

                                    // The notice list URL comes from the config just received, so
                                    // the notice step cannot run before the menu step succeeds.
                                    String url = mobileAppMenuModel.getMOBILE_APP_CONFIG().getSTATIC_MENU_URL_INFO().getNOTICE_FORCE_LIST();
                                    // Fills the "{APPCODE}" placeholder with this app's code, e.g.
                                    // a template ".../notice/{APPCODE}" becomes ".../notice/"
                                    // followed by str_app_code.
                                    url = url.replace("{APPCODE}", getString(R.string.str_app_code));
                                    requestNoticePopup(url);
                                } else {
                                    drawNetWorkPopup(getString(R.string.popup_title),
                                            getString(R.string.fail_server_network),
                                            getString(R.string.popup_retry),
                                            getString(R.string.popup_close), new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    if (msg.what == 1) {
                                                        requestSectionMenu();
                                                    }
                                                }
                                            });
                                }
                            } else {
                                drawNetWorkPopup(getString(R.string.popup_title),
                                        response.code() + "\n" + response.message(),
                                        getString(R.string.popup_retry),
                                        getString(R.string.popup_close), new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                if (msg.what == 1) {
                                                    requestSectionMenu();
                                                }
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onFailure(Call<MobileAppMenuModel> call, Throwable t) {
                            Util.Log(t.getMessage());
                            drawNetWorkPopup(getString(R.string.popup_title),
                                    getString(R.string.fail_server_network),
                                    getString(R.string.popup_retry),
                                    getString(R.string.popup_close), new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (msg.what == 1) {
                                                requestSectionMenu();
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * 공지사항 팝업 정보
     */
    private void requestNoticePopup(final String url) {
        // The URL is passed as a whole to getNoticePopup; the QA or normal instance is chosen in
        // the same way as the earlier steps.
        ApiClientService apiServices = (((boolean) SharedData.getSharedData(IntroActivity.this, "IS_QA", new Boolean(false)))
                ? ApiClientService.retrofit_QA
                : ApiClientService.retrofit).create(ApiClientService.class);
        // Every retry popup in this callback resends the same url, so the menu step is not
        // repeated.
        apiServices.getNoticePopup(url).enqueue(new Callback<NoticeModel>() {
            @Override
            public void onResponse(Call<NoticeModel> call, Response<NoticeModel> response) {
                if (response.isSuccessful()) {
                    NoticeModel noticeModel = response.body();
                    if (noticeModel != null) {
                        List<NoticeModel.Data> arrayList = noticeModel.getDATA();
                        // An empty list, like a list with no "FORCE" entry, goes to the 500 ms
                        // timer and then MainActivity.
                        if (arrayList.size() > 0) {
                            int currentVersion = 0;
                            int serverVersion = 0;
                            boolean hasForce = false;

                            // Only the first entry whose POPUP_TYPE is "FORCE" is used. The break
                            // below stops the loop whether or not an update is needed; a list
                            // with no such entry goes on like an empty one.
                            for (NoticeModel.Data data : arrayList) {
                                if (data.getPOPUP_TYPE().equals("FORCE")) {
                                    hasForce = true;
                                    // Versions are compared part by part, a missing part counting
                                    // as 0, so "1.0.10" is newer than "1.0.9". The two ints end
                                    // on the first part that differs. The server version must be
                                    // strictly greater to show the popup.
                                    String[] currentParts = Util.getAppVersionName(mContext).split("\\.");
                                    String[] serverParts = data.getAPP_VERSION().split("\\.");
                                    // The loop stops once the two ints differ or both arrays run
                                    // out. E.g. current "2.1" against server "2.1.0": 2 equals 2,
                                    // 1 equals 1, then 0 equals 0, so no popup and the timer
                                    // starts.
                                    for (int i = 0; i < Math.max(currentParts.length, serverParts.length) && currentVersion == serverVersion; i++) {
                                        // Each part goes through Util.stringToInt, and a part
                                        // beyond an array's length counts as 0.
                                        currentVersion = i < currentParts.length ? Util.stringToInt(currentParts[i]) : 0;
                                        serverVersion = i < serverParts.length ? Util.stringToInt(serverParts[i]) : 0;
                                    }

                                    // 현재 앱버전이 최신버전 보다 낮으면 강제 업데이트
                                    if (serverVersion > currentVersion) {
                                        // The forced popup takes the place of the loading bar;
                                        // from here the launch continues only through the popup's
                                        // buttons.
                                        dismissLoadingBar();
                                        // Title, body and both button labels come from the server
                                        // entry; each button's action is chosen from that entry's
                                        // ACTION_TYPE string.
                                        mPopupDialog = new PopupDialog(mContext, data.getTITLE(), data.getBODY(), data.getBUTTON1_NAME(), data.getBUTTON2_NAME(), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // "CLOSE" goes on to MainActivity after 500 ms,
                                                // "LINK" opens the URL in another app and stays on
                                                // this screen, and "SHUTDOWN" closes the task and
                                                // ends the process. Any other value only hides the
                                                // popup.
                                                if (data.getBUTTON1_ACTION_TYPE().equals("CLOSE")) {
                                                    // 공지사항을 클릭 했을 때 닫기 이벤트 발생
                                                    mTimer = new StartTimer(500, 1); // 0.5초동안 대기
                                                    // The hide call below runs right after start, so the
                                                    // popup closes while the 500 ms countdown runs.
                                                    mTimer.start();
                                                } else if (data.getBUTTON1_ACTION_TYPE().equals("LINK")) {
                                                    // The link is parsed as given and opened with
                                                    // ACTION_VIEW; no next-page step is taken, so after
                                                    // hiding the popup the user stays on the intro
                                                    // screen.
                                                    Uri uri = Uri.parse(data.getBUTTON1_LINK_URL());
                                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                } else if (data.getBUTTON1_ACTION_TYPE().equals("SHUTDOWN")) {
                                                    // 현재 실행 앱 종료
                                                    ActivityCompat.finishAffinity((BaseFragmentActivity) mContext);
                                                    // exit
                                                    System.exit(0);
                                                }
                                                // Runs for every action type except "SHUTDOWN",
                                                // whose System.exit stops the process before
                                                // reaching it.
                                                mPopupDialog.hideDialog();
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The second button follows the same three action
                                                // types, read from the BUTTON2 fields.
                                                if (data.getBUTTON2_ACTION_TYPE().equals("CLOSE")) {
                                                    mTimer = new StartTimer(500, 1); // 0.5초동안 대기
                                                    mTimer.start();
                                                } else if (data.getBUTTON2_ACTION_TYPE().equals("LINK")) {
                                                    Uri uri = Uri.parse(data.getBUTTON2_LINK_URL());
                                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                } else if (data.getBUTTON2_ACTION_TYPE().equals("SHUTDOWN")) {
                                                    // 현재 실행 앱 종료
                                                    ActivityCompat.finishAffinity((BaseFragmentActivity) mContext);
                                                    // exit
                                                    System.exit(0);
                                                }
                                                mPopupDialog.hideDialog();
                                            }
                                        });
                                        break;
                                    } else {
                                        // A forced entry whose version is not newer than the
                                        // installed one moves on just as if no notice existed.
                                        mTimer = new StartTimer(500, 1); // 0.5초동안 대기
                                        mTimer.start();
                                    }
                                    break;
                                }
                            }
                            // Reached only when the loop went through every entry without finding
                            // "FORCE".
                            if (!hasForce) {
                                mTimer = new StartTimer(500, 1); // 0.5초동안 대기
                                mTimer.start();
                            }
                        } else {
                            mTimer = new StartTimer(500, 1); // 0.5초동안 대기
                            mTimer.start();
                        }
                    } else {
                        // A 2xx response with an empty body is treated like a server error and can
                        // be retried.
                        dismissLoadingBar();
                        drawNetWorkPopup(getString(R.string.popup_title),
                                getString(R.string.fail_server_network),
                                getString(R.string.popup_retry),
                                getString(R.string.popup_close), new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == 1) {
                                            requestNoticePopup(url);
                                        }
                                    }
                                });
                    }

                } else {
                    dismissLoadingBar();
                    drawNetWorkPopup(getString(R.string.popup_title),
                            response.code() + "\n" + response.message(),
                            getString(R.string.popup_retry),
                            getString(R.string.popup_close), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 1) {
                                        requestNoticePopup(url);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<NoticeModel> call, Throwable t) {
                dismissLoadingBar();
                Util.Log(t.getMessage());
                drawNetWorkPopup(getString(R.string.popup_title),
                        getString(R.string.fail_server_network),
                        getString(R.string.popup_retry),
                        getString(R.string.popup_close), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    requestNoticePopup(url);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 알림 미동의 안내 팝업 표시 (확인 시 푸시 사용 해제 후 진행)
     */
    public void drawOnePopup(String title, String message, String btnTitle) {

        // Shown after the user refuses the consent popup; it cannot be cancelled, so its single
        // button is the only way on.
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setNegativeButton(btnTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Push stays off in what requestAppInfo sends, but the token is still fetched and
                // the launch goes on.
                SharedData.saveSharedData(mContext, SharedData.Type.USE_PUSH.name(), false);
                getToken();
            }
        });
        builder.show();
    }

    /**
     * 네트워크 연결/서버 지연시 팝업 표시
     */
    public void drawNetWorkPopup(
            String title,
            String message,
            String positiveTitle,
            String negativeTitle,
            final Handler handler) {

        // Shared by every retry path. The positive button sends what = 1 to the given handler, and
        // each handler re-runs only its own step for that value.
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so Back or a tap outside cannot close it; the user must choose retry or
        // close.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The message is queued, not handled at once, so the retry runs on the handler's
                // thread after this click callback has returned.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
            // Closing ends the whole process with System.exit(0); this activity is not finished
            // first.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // exit
                System.exit(0);
            }
        });
        builder.show();
    }

    /**
     * Notification Build Channel 있는지 체크
     */
    public boolean checkNotificationChannel(Context context, String channel) {
        // Returns true only on API 26+ when a channel with this id exists; older versions always
        // return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = nm.getNotificationChannel(channel);
            if ( mChannel == null ) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Notification Build Channel 생성
     */
    public void oreoSetChannel(Context context) {
        // Creates the push channel with this app's settings when no channel with the
        // string-resource id exists.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!checkNotificationChannel(context, context.getString(R.string.chennel_id))) {
                // The channel is created with IMPORTANCE_HIGH; only the user can lower it
                // afterwards.
                NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.chennel_id), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH );
                notificationChannel.enableLights(true) ;
                notificationChannel.setLightColor(Color.BLUE) ;
                notificationChannel.enableVibration(true) ;
                notificationChannel.setDescription(context.getString(R.string.chennel_desc));
                // The name given to the constructor, app_name, is replaced here by chennel_name
                // before the channel is created.
                notificationChannel.setName(context.getString(R.string.chennel_name));
                // Notifications on this channel appear on a secure lock screen with their contents
                // hidden.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }
}
