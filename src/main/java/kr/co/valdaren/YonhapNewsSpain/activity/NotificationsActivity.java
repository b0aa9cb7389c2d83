/*
 * Shows the notification list: onCreate sets the layout, makes the top-left button close the
 * screen and puts a NotificationsFragment in the content area through replaceContent. As a
 * ProgressHost it lets that fragment show, hide and advance the screen's progress bar.
 */
package kr.co.valdaren.YonhapNewsSpain.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.fragment.DetailWebViewFragment;
import kr.co.valdaren.YonhapNewsSpain.fragment.NotificationsFragment;

/**
 * 푸시 메시지 리스트
 */
public class NotificationsActivity extends BaseFragmentActivity implements DetailWebViewFragment.ProgressHost {

	Context mContext;
	ProgressBar mProgress;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notifications);
		mContext = this;

		initView();
	}

	private void initView() {
		findViewById(R.id.btn_top_left).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		// mProgress must be set here, before any fragment calls setProgressBarVisible or
		// setProgressBar.
		mProgress = findViewById(R.id.progress);

		replaceContent(new NotificationsFragment(), "notiFragment");
	}

	/**
	 * visible takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setProgressBarVisible(int visible) {
		mProgress.setVisibility(visible);
	}

	public void setProgressBar(int val) {
		mProgress.setProgress(val);
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
