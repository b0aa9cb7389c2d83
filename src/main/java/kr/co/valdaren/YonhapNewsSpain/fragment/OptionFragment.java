/*
 * Shows the app's settings screen and keeps it in step with a remote option record and with values
 * saved in SharedData. initView fills the controls from saved values, and user actions go through
 * onClick, onCheckedChanged and the time-picker listeners. Each of these collects the full set of
 * push status, category, quiet-time flag, start time and end time, and calls requestOptionUpdate.
 * Saved values change only after the server answers with a body. setOption then redraws the
 * controls from whatever is saved, so a failed request puts the screen back to its last confirmed
 * state. onResume repeats the request on every resume, with push turned off when the system
 * notification channel is off.
 */
package kr.co.valdaren.YonhapNewsSpain.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.infteh.comboseekbar.ComboSeekBar;

import java.util.ArrayList;
import java.util.List;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.activity.OptionActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.WelcomeActivity;
import kr.co.valdaren.YonhapNewsSpain.common.LoadingDialog;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.dialog.PopupDialog;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.UserInsertModel;
import kr.co.valdaren.YonhapNewsSpain.net.service.ApiClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as the shared click listener for the setting rows and radio buttons, and as the
 * checked-change listener for both switches, so each handler branches on the view id.
 */
public class OptionFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	Context mContext;
	View mContentView;
	Switch switch_noti;
	Switch switch_alarm;
	LinearLayout ll_notifications;
	RadioButton radio_1, radio_2, radio_3;
	FrameLayout fl_alarm_start, fl_alarm_end, fl_update;
	TextView tv_alarm_start, tv_alarm_end;
	LoadingDialog mLoadingDialog;
	/**
	 * Update record passed in the "data" argument; initView reads its version number and onClick
	 * reads its download URL.
	 */
	MobileAppMenuModel.MobileAppConfig.AppUpdateInfo mUpdateInfo;
	PopupDialog mPopupDialog;
	boolean isPermission;
	/**
	 * Counts taps on the version label; it is reset to 0 each time the third tap fires the QA
	 * toggle.
	 */
	int count = 0;

	// option
	ComboSeekBar comboSeekBar;
	TextView tv_test;

	// constructor
	public OptionFragment() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		
		if (getArguments() != null) {
			// The argument must be present: initView dereferences mUpdateInfo without a null
			// check.
			mUpdateInfo = (MobileAppMenuModel.MobileAppConfig.AppUpdateInfo) getArguments().getSerializable("data");
		}
		
		mContentView = inflater.inflate(R.layout.frag_option, null);
		
		// A new dialog is created unless the existing one is currently showing, so a visible
		// loading bar is kept rather than replaced.
		if ((mLoadingDialog != null && !mLoadingDialog.isShowing()) || mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.create(mContext, null, null);
		}
		
		initView();
		
		return mContentView;
	}
	
	private void initView() {
		
		mContentView.findViewById(R.id.fl_tutorial).setOnClickListener(this);
		mContentView.findViewById(R.id.fl_policy).setOnClickListener(this);
		
		switch_noti = mContentView.findViewById(R.id.switch_noti);
		ll_notifications = mContentView.findViewById(R.id.ll_notifications);
		switch_alarm = mContentView.findViewById(R.id.switch_alarm);
		switch_noti.setOnCheckedChangeListener(this);
		switch_alarm.setOnCheckedChangeListener(this);
		
		radio_1 = mContentView.findViewById(R.id.radio_1);
		radio_2 = mContentView.findViewById(R.id.radio_2);
		radio_3 = mContentView.findViewById(R.id.radio_3);
		radio_1.setOnClickListener(this);
		radio_2.setOnClickListener(this);
		radio_3.setOnClickListener(this);
		
		fl_alarm_start = mContentView.findViewById(R.id.fl_alarm_start);
		fl_alarm_end = mContentView.findViewById(R.id.fl_alarm_end);
		fl_update = mContentView.findViewById(R.id.fl_update);
		fl_alarm_start.setOnClickListener(this);
		fl_alarm_end.setOnClickListener(this);
		
		tv_alarm_start = mContentView.findViewById(R.id.tv_alarm_start);
		tv_alarm_end = mContentView.findViewById(R.id.tv_alarm_end);
		
		final TextView view = mContentView.findViewById(R.id.tv_version);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// After three taps the device id and push token are copied to the clipboard, and
				// the saved IS_QA flag is inverted.
				count++;
				if (count >= 3) {
					count = 0;
					String uuId = Util.getDeviceId(mContext);
					String token = (String) SharedData.getSharedData(mContext, "push_token", new String());
					((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", "uuid : " + uuId + " / token : " + token));

					// IS_QA decides which Retrofit instance requestOptionUpdate uses, so toggling
					// it switches the server for later requests.
					boolean isQA = !(boolean) SharedData.getSharedData(mContext, "IS_QA", new Boolean(false));
					SharedData.saveSharedData(mContext, "IS_QA", isQA);
					addQAText((TextView) view, isQA);
				}
			}
		});

		
		// option
		tv_test = mContentView.findViewById(R.id.tv_test);
		comboSeekBar = mContentView.findViewById(R.id.comboseekbar);
		// Five stops on the seek bar map to text sizes 1 to 5; only the two end stops carry a
		// label.
		List<String> items = new ArrayList<>();
		items.add("A");
		items.add("");
		items.add("");
		items.add("");
		items.add("A");
		comboSeekBar.setAdapter(items);
		comboSeekBar.setOnItemClickListener(onItemClickListener);
		
		// 알림설정
		int tag = (int) SharedData.getSharedData(mContext, SharedData.Type.ALARM_CATEGORY.name(), new Integer(0));
		// Saved category 0, 1 or 2 selects the matching radio; any other value leaves all three
		// unchecked.
		switch (tag){
			case 0:
				radio_1.setChecked(true);
				break;
			case 1:
				radio_2.setChecked(true);
				break;
			case 2:
				radio_3.setChecked(true);
				break;
		}
		
		// 알림
		boolean pushStatus = (boolean) SharedData.getSharedData(mContext, SharedData.Type.USE_PUSH.name(), new Boolean(false));
		switch_noti.setChecked(pushStatus);
		// The notification detail block is shown only while push is on; setOption applies the same
		// rule after each request.
		ll_notifications.setVisibility(pushStatus ? View.VISIBLE : View.GONE);
		// 알림모드
		boolean isAlarmMode = (boolean) SharedData.getSharedData(mContext, SharedData.Type.QUIET_TIME.name(), new Boolean(false));
		switch_alarm.setChecked(isAlarmMode);
		// The time rows are drawn as selected only in quiet-time mode, and onClick opens the
		// pickers only then.
		fl_alarm_start.setSelected(isAlarmMode);
		fl_alarm_end.setSelected(isAlarmMode);
		String startTime = (String) SharedData.getSharedData(mContext, SharedData.Type.START_TIME.name(), new String());
		tv_alarm_start.setText(startTime);
		String endTime = (String) SharedData.getSharedData(mContext, SharedData.Type.END_TIME.name(), new String());
		tv_alarm_end.setText(endTime);
		
		// 폰트설정
		int textSize = (int) SharedData.getSharedData(mContext, SharedData.Type.TEXT_SIZE.name(), new Integer(2));
		// The saved size is 1-based and the bar position is 0-based; with the default size 2,
		// position 1 is selected and the sample text is set to 5 dp converted to pixels.
		comboSeekBar.setSelection(textSize - 1);
		tv_test.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.convertDpToPixel(mContext, 3 + textSize));
		
		// 버전
		String updVerStr = mUpdateInfo.getVERSION_NUMBER();
		String nowVerStr = Util.getAppVersionName(mContext);
		// The label carries the installed version; addQAText then appends or strips the QA suffix
		// on this same text.
		view.setText(getString(R.string.str_setting_menu_5) + " " + nowVerStr);

		boolean isQA = (boolean) SharedData.getSharedData(mContext, "IS_QA", new Boolean(false));
		addQAText(view, isQA);

		
		// Versions are compared part by part, a missing part counting as 0, so "1.0.10" is newer
		// than "1.0.9"; the two ints end on the first part that differs. A non-numeric part throws
		// NumberFormatException.
		int updVer = 0;
		int nowVer = 0;
		String[] updParts = updVerStr.split("\\.");
		String[] nowParts = nowVerStr.split("\\.");
		for (int i = 0; i < Math.max(updParts.length, nowParts.length) && updVer == nowVer; i++) {
			updVer = i < updParts.length ? Integer.parseInt(updParts[i]) : 0;
			nowVer = i < nowParts.length ? Integer.parseInt(nowParts[i]) : 0;
		}
		// The update row is clickable and blue only when the offered version is strictly newer,
		// for example 2.1 against an installed 2.0.9; otherwise it turns grey and its listener is
		// removed.
		if (updVer > nowVer) {
			fl_update.setBackgroundColor(Color.parseColor("#2e489b"));
			fl_update.setOnClickListener(this);
		} else {
			fl_update.setBackgroundColor(Color.parseColor("#c5c5c5"));
			fl_update.setOnClickListener(null);
		}
	}

	private void addQAText(TextView tv, boolean isQA) {
		// Removing the suffix with replace makes repeated calls harmless when QA is off; appending
		// assumes the suffix is not already there.
		if(isQA == false) tv.setText(tv.getText().toString().replace(" - (QA)", ""));
		else tv.setText(tv.getText().toString() + " - (QA)");
	}

	@Override
	public void onResume() {
		super.onResume();

		// 이곳에서 채널 상태로 스위치를 이동하고 설정값을 바꾼다.
		boolean mPushStatus = switch_noti.isChecked();
		// The switch state is read here, before any saved value is touched, so the request
		// reflects what the screen currently shows.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		// M 이상에서 채널이 꺼져있으면 푸시를 off로 / 그 외에는 switch 체크에 따른다.
		boolean status = currentapiVersion >= android.os.Build.VERSION_CODES.M && Util.isNotificationChannelEnabled(mContext) > 0 ? false : mPushStatus;
		int category = (int) SharedData.getSharedData(mContext, SharedData.Type.ALARM_CATEGORY.name(), new Integer(0));
		boolean isAlarmMode = (boolean) SharedData.getSharedData(mContext, SharedData.Type.QUIET_TIME.name(), new Boolean(false));
		String start = (String) SharedData.getSharedData(mContext, SharedData.Type.START_TIME.name(), new String());
		String end = (String) SharedData.getSharedData(mContext, SharedData.Type.END_TIME.name(), new String());
		// The other four values come from storage unchanged, so this request only corrects the
		// push flag against the system setting.
		requestOptionUpdate(status, category, isAlarmMode, start, end);
	}
	
	@Override
	public void onClick(View view) {
		// Saved values are read up front so that each radio request keeps the current push and
		// quiet-time settings and changes only the category.
		boolean pushStatus = (boolean) SharedData.getSharedData(mContext, SharedData.Type.USE_PUSH.name(), new Boolean(false));
		boolean isAlarmMode = (boolean) SharedData.getSharedData(mContext, SharedData.Type.QUIET_TIME.name(), new Boolean(false));
		String start = (String) SharedData.getSharedData(mContext, SharedData.Type.START_TIME.name(), new String());
		String end = (String) SharedData.getSharedData(mContext, SharedData.Type.END_TIME.name(), new String());
		switch (view.getId()) {
		case R.id.fl_alarm_start:
			if (switch_alarm.isChecked()) {
				String startTime = (String) SharedData.getSharedData(mContext, SharedData.Type.START_TIME.name(), new String());
				// Expects the saved value in the "HH:mm" form the time listeners write; time[0] is
				// the hour and time[1] the minute.
				String[] time = startTime.split(":");
				TimePickerDialog dialog = new TimePickerDialog(mContext, startListener, Util.stringToInt(time[0]), Util.stringToInt(time[1]), false);
				dialog.show();
			}
			break;
		case R.id.fl_alarm_end:
			if (switch_alarm.isChecked()) {
				String endTime = (String) SharedData.getSharedData(mContext, SharedData.Type.END_TIME.name(), new String());
				String[] time = endTime.split(":");
				TimePickerDialog dialog = new TimePickerDialog(mContext, endListener, Util.stringToInt(time[0]), Util.stringToInt(time[1]), false);
				dialog.show();
			}
			break;
		case R.id.fl_policy:
			// 개인정보취급방침으로 이동
			BaseFragment detailFragment = new DetailWebViewFragment();
			Bundle data = new Bundle();
			data.putString("url", getString(R.string.url_privacy));
			data.putString("tag", "option");
			detailFragment.setArguments(data);
			viewContent(detailFragment, "detailFragment", R.id.fl_content);
			((OptionActivity) getActivity()).setTitle(getString(R.string.str_setting_menu_7));
			break;
		case R.id.fl_tutorial:
			// 튜토리얼 스크린으로 이동
			Intent intent = new Intent(mContext, WelcomeActivity.class);
			// The type extra tells WelcomeActivity it was opened from the options screen.
			intent.putExtra("type", WelcomeActivity.Type.OPTION.name());
			startActivity(intent);
			break;
		case R.id.fl_update:
			// This branch only fires when initView found a newer version and left the row's
			// listener set.
			drawUpdatePopup(getString(R.string.str_setting_content_7), mUpdateInfo.getDOWNLOAD_URL());
			break;
		case R.id.radio_1:
			// 알림설정 BREAKING;TODAY
			requestOptionUpdate(pushStatus, 0, isAlarmMode, start, end);
			break;
		case R.id.radio_2:
			// 알림설정 BREAKING
			requestOptionUpdate(pushStatus, 1, isAlarmMode, start, end);
			break;
		case R.id.radio_3:
			// 알림설정 TODAY
			requestOptionUpdate(pushStatus, 2, isAlarmMode, start, end);
			break;
		default:
			break;
		}
	}
	
	private TimePickerDialog.OnTimeSetListener startListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Hours and minutes are zero-padded, so 7 and 5 become "07:05", the format that
			// onClick splits again on ':'.
			tv_alarm_start.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
			boolean pushStatus = (boolean) SharedData.getSharedData(mContext, SharedData.Type.USE_PUSH.name(), new Boolean(true));
			int category = (int) SharedData.getSharedData(mContext, SharedData.Type.ALARM_CATEGORY.name(), new Integer(0));
			boolean isAlarmMode = (boolean) SharedData.getSharedData(mContext, SharedData.Type.QUIET_TIME.name(), new Boolean(false));
			String end = (String) SharedData.getSharedData(mContext, SharedData.Type.END_TIME.name(), new String());
			// The label text is sent, while the saved START_TIME is left alone until the server
			// confirms.
			requestOptionUpdate(pushStatus, category, isAlarmMode, tv_alarm_start.getText().toString(), end);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener endListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Same as the start listener, but only the end time changes.
			tv_alarm_end.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
			boolean pushStatus = (boolean) SharedData.getSharedData(mContext, SharedData.Type.USE_PUSH.name(), new Boolean(true));
			int category = (int) SharedData.getSharedData(mContext, SharedData.Type.ALARM_CATEGORY.name(), new Integer(0));
			boolean isAlarmMode = (boolean) SharedData.getSharedData(mContext, SharedData.Type.QUIET_TIME.name(), new Boolean(false));
			String start = (String) SharedData.getSharedData(mContext, SharedData.Type.START_TIME.name(), new String());
			requestOptionUpdate(pushStatus, category, isAlarmMode, start, tv_alarm_end.getText().toString());
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stores the 1-based size, so position 4 saves 5; the sample text on this screen is
			// not resized here.
			SharedData.saveSharedData(mContext, SharedData.Type.TEXT_SIZE.name(), position + 1);
		}
	};
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		boolean pushStatus;
		int category = (int) SharedData.getSharedData(mContext, SharedData.Type.ALARM_CATEGORY.name(), new Integer(0));
		boolean isAlarmMode = (boolean) SharedData.getSharedData(mContext, SharedData.Type.QUIET_TIME.name(), new Boolean(false));
		String start = (String) SharedData.getSharedData(mContext, SharedData.Type.START_TIME.name(), new String());
		String end = (String) SharedData.getSharedData(mContext, SharedData.Type.END_TIME.name(), new String());
		switch (button.getId()) {
		case R.id.switch_noti:
			pushStatus = (boolean) SharedData.getSharedData(mContext, SharedData.Type.USE_PUSH.name(), new Boolean(true));

			// setOption calls setChecked with the saved value, which fires this listener; the
			// comparison stops that programmatic call from sending another request.
			if (pushStatus != isChecked) {

				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
					// 채널이 오프신호가 있을때 isChecked 가 온이라면 채널 설정창으로 이동 팝업을 보여주고 show는 안시켜줌
					if (isChecked) {
						int result = Util.isNotificationChannelEnabled(mContext);
						// The break leaves the whole switch, so no request is sent while the
						// channel is off; the popup decides what happens next.
						if (result > 0) {
							//현재 채널이 off면 alert 및 channel이동 해준다.
							drawSetNotificationPopup(result);
							break;
						}
					}
				}
				requestOptionUpdate(isChecked, category, isAlarmMode, start, end);
			}
			break;
		case R.id.switch_alarm:
			// Same guard as above, for the quiet-time switch against the saved QUIET_TIME flag.
			if (isAlarmMode != isChecked) {
				pushStatus = (boolean) SharedData.getSharedData(mContext, SharedData.Type.USE_PUSH.name(), new Boolean(true));
				requestOptionUpdate(pushStatus, category, isChecked, start, end);
			}
			break;
		}

	}

	//업데이트 팝업
	public void drawUpdatePopup(String message, final String url) {
		// The positive button hands the URL to any activity that handles ACTION_VIEW, and the
		// negative button only closes the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.popup_btn_go), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}).setNegativeButton(getString(R.string.popup_btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	
	//현재채널이 off일 때 채널설정창으로 보내준다.
	public void drawSetNotificationPopup(int result) {
		// The dialog cannot be cancelled, so one of the two buttons must be pressed.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage(getString(R.string.chennel_move));
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(getString(R.string.popup_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// Result 1 opens the app-wide notification settings, and any other
							// value opens the settings of the app's own channel; below O the app
							// details page is opened instead.
							if (result == 1) {
								Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
								intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
								mContext.startActivity(intent);
							} else {
								Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
								intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
								intent.putExtra(Settings.EXTRA_CHANNEL_ID, mContext.getString(R.string.chennel_id));
								mContext.startActivity(intent);
							}
						} else {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + mContext.getPackageName()));
							mContext.startActivity(intent);
						}
					}
				});
		alertDialog.setNegativeButton(getString(R.string.popup_after), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int category = (int) SharedData.getSharedData(mContext, SharedData.Type.ALARM_CATEGORY.name(), new Integer(0));
						boolean isAlarmMode = (boolean) SharedData.getSharedData(mContext, SharedData.Type.QUIET_TIME.name(), new Boolean(false));
						String start = (String) SharedData.getSharedData(mContext, SharedData.Type.START_TIME.name(), new String());
						String end = (String) SharedData.getSharedData(mContext, SharedData.Type.END_TIME.name(), new String());
						// Choosing "later" sends push as off, and the reply's setOption then
						// unchecks the switch the user had just turned on.
						requestOptionUpdate(false, category, isAlarmMode, start, end);
					}
				});
		alertDialog.show();
	}

	/**
	 * Sends the full option set to the server and persists it only on a successful response with a
	 * body. Every failure path offers a retry with the same arguments; the close button finishes
	 * the activity.
	 */
	private void requestOptionUpdate(final boolean status, final int category, final boolean isAlarmMode, final String startTime, final String endTime) {
		if (!Util.isConnectNetwork(mContext)) {
			// Offline, nothing is sent and nothing is saved; the retry re-runs this check.
			drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_connect_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						requestOptionUpdate(status, category, isAlarmMode, startTime, endTime);
					}
				}
			});
		} else {
			showLoadingBar();

			// The QA flag set by the triple tap on the version label chooses between the two
			// Retrofit instances.
			Retrofit retrofit = (boolean) SharedData.getSharedData(mContext, "IS_QA", new Boolean(false)) ? ApiClientService.retrofit_QA : ApiClientService.retrofit;
			ApiClientService service = retrofit.create(ApiClientService.class);

			String devId = Util.getDeviceId(mContext);
			String fcmToken = (String) SharedData.getSharedData(mContext, "push_token", new String());
			String appInstVersion = Util.getAppVersionName(mContext);
			String osVersion = android.os.Build.VERSION.RELEASE;

			// Default matches category 0, so an unknown category is sent as both types.
			String type = "BREAKING;TODAY";
			switch (category) {
			case 0:
				type = "BREAKING;TODAY";
				break;
			case 1:
				type = "BREAKING";
				break;
			case 2:
				type = "TODAY;";
				break;
			}
			
			// 방해금지 모드가 아니면 전체 시간대를 보낸다
			String start = "2400";
			String end = "0000";
			if (isAlarmMode) {
				start = startTime;
				end = endTime;
			}

			// Colons are stripped, so "22:30" goes out as "2230"; the end time comes before the
			// start time in this argument list, and status is sent as "Y" or "N".
			Call<UserInsertModel> call = service.requestOptionUpdate(mContext.getString(R.string.str_app_code), devId, fcmToken, appInstVersion, "Android", osVersion, type, end.replace(":", ""), start.replace(":", ""), status ? "Y" : "N");
			call.enqueue(new Callback<UserInsertModel>() {
				@Override
				public void onResponse(Call<UserInsertModel> call, Response<UserInsertModel> response) {
					Util.Log("raw ==> : " + response.raw());

					if (response.isSuccessful()) {
						UserInsertModel body = response.body();
						// A successful HTTP code with an empty body counts as failure: nothing is
						// saved and the alarm error popup is shown.
						if (body != null) {
							SharedData.saveSharedData(mContext, SharedData.Type.USE_PUSH.name(), status);
							SharedData.saveSharedData(mContext, SharedData.Type.ALARM_CATEGORY.name(), category);
							SharedData.saveSharedData(mContext, SharedData.Type.QUIET_TIME.name(), isAlarmMode);
							SharedData.saveSharedData(mContext, SharedData.Type.START_TIME.name(), startTime);
							SharedData.saveSharedData(mContext, SharedData.Type.END_TIME.name(), endTime);
						} else {
							drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_alarm), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
								@Override
								public void handleMessage(Message msg) {
									if (msg.what == 1) {
										requestOptionUpdate(status, category, isAlarmMode, startTime, endTime);
									}
								}
							});
						}
					} else {
						// For a non-2xx reply, the popup shows the HTTP code and message.
						drawNetWorkPopup(getString(R.string.popup_title), response.code() + "\n" + response.message(), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									requestOptionUpdate(status, category, isAlarmMode, startTime, endTime);
								}
							}
						});
					}
					// Runs on every response path, so the controls show the saved values: the new
					// ones on success, the previous ones otherwise.
					setOption();
					dismissLoadingBar();
				}

				@Override
				public void onFailure(Call<UserInsertModel> call, Throwable t) {
					Util.Log(t.getMessage());
					// The loading bar is dismissed before the retry popup appears, so the two are
					// not shown together.
					setOption();
					dismissLoadingBar();
					drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_server_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								requestOptionUpdate(status, category, isAlarmMode, startTime, endTime);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * The handler receives what == 1 only from the positive button, and the callers treat that as
	 * a retry. Because the dialog cannot be cancelled, the only other way out is closing the
	 * activity.
	 */
	public void drawNetWorkPopup(String title, String message, String positive, String negative, final Handler handler) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Redraws every control from SharedData; radios use click listeners, so checking them here
	 * sends no request.
	 */
	private void setOption() {
		// 알림
		boolean pushStatus = (boolean) SharedData.getSharedData(mContext, SharedData.Type.USE_PUSH.name(), new Boolean(false));
		int category = (int) SharedData.getSharedData(mContext, SharedData.Type.ALARM_CATEGORY.name(), new Integer(0));
		boolean isAlarmMode = (boolean) SharedData.getSharedData(mContext, SharedData.Type.QUIET_TIME.name(), new Boolean(false));
		String startTime = (String) SharedData.getSharedData(mContext, SharedData.Type.START_TIME.name(), new String());
		String endTime = (String) SharedData.getSharedData(mContext, SharedData.Type.END_TIME.name(), new String());

		// Setting the switches fires onCheckedChanged, whose saved-value guards keep this from
		// starting a request.
		switch_noti.setChecked(pushStatus);
		ll_notifications.setVisibility(pushStatus ? View.VISIBLE : View.GONE);

		switch (category) {
		case 0:
			radio_1.setChecked(true);
			break;
		case 1:
			radio_2.setChecked(true);
			break;
		case 2:
			radio_3.setChecked(true);
			break;
		}
		switch_alarm.setChecked(isAlarmMode);
		fl_alarm_start.setSelected(isAlarmMode);
		fl_alarm_end.setSelected(isAlarmMode);
		tv_alarm_start.setText(startTime);
		tv_alarm_end.setText(endTime);
	}

	public void showLoadingBar() {
		// The isShowing checks make show and dismiss safe to call more than once in a row.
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
	 * The single button turns the push switch off and hides the notification options;
	 * onCheckedChanged then sends off as the push state if the saved state was on.
	 */
	public void drawOnePopup(String title, String message, String negative) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch_noti.setChecked(false);
				ll_notifications.setVisibility(View.GONE);
			}
		});
		alertDialog.show();
	}
}
