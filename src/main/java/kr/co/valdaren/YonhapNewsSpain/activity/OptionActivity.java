/*
 * Settings screen that reads an AppUpdateInfo from the intent extra "data" and passes it under the
 * same key to an OptionFragment, which it shows as the base content. Back presses first unwind the
 * fragment back stack and only close the screen once it is empty. Fragments can drive the header
 * title and the progress bar through the public setters.
 */
package kr.co.valdaren.YonhapNewsSpain.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.fragment.DetailWebViewFragment;
import kr.co.valdaren.YonhapNewsSpain.fragment.OptionFragment;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;

/**
 * 설정 페이지 액티비티
 * 
 */
public class OptionActivity extends BaseFragmentActivity implements DetailWebViewFragment.ProgressHost {

	Context mContext;
	ProgressBar mProgress;
	TextView tv_title;
	MobileAppMenuModel.MobileAppConfig.AppUpdateInfo mUpdateInfo;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// getSerializableExtra returns null when the extra is missing, so the fragment then gets a
		// null "data" argument.
		mUpdateInfo = (MobileAppMenuModel.MobileAppConfig.AppUpdateInfo)getIntent().getSerializableExtra("data");

		setContentView(R.layout.act_option);

		mProgress = findViewById(R.id.progress);
		tv_title = findViewById(R.id.tv_title);
		findViewById(R.id.btn_top_left).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onBackPressed();
			}
		});

		Fragment f = new OptionFragment();
		Bundle arg = new Bundle();
		arg.putSerializable("data", mUpdateInfo);
		f.setArguments(arg);
		replaceContent(f, "optionFragment");
	}

	@Override public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			// Popping the last entry returns to the base settings fragment, so the title is reset
			// to the settings string first; deeper pops leave the current title unchanged.
			if (fm.getBackStackEntryCount() == 1) {
				setTitle(getString(R.string.str_title_setting));
			}
			fm.popBackStack();
		}
		else {
			finish();
		}
	}

	public void setProgressBarVisible(int visible) {
		mProgress.setVisibility(visible);
	}

	public void setProgressBar(int val) {
		mProgress.setProgress(val);
	}

	/**
	 * This overloads Activity.setTitle for String arguments, so such calls change the header
	 * TextView instead of the window title.
	 */
	public void setTitle(String title) {
		tv_title.setText(title);
	}
}
