/*
 * Shows the scrapped-article list in the content container and handles back navigation for article
 * detail pages stacked over it. A back press first steps back through the detail web view's
 * history. Once that history is used up, it pops the detail fragment and refreshes the list tagged
 * "listFragment". With an empty back stack the activity finishes with RESULT_CANCELED. The
 * activity also acts as the detail fragment's progress host, showing the progress bar and setting
 * its value.
 */
package kr.co.valdaren.YonhapNewsSpain.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.fragment.BookmarkNewsFragment;
import kr.co.valdaren.YonhapNewsSpain.fragment.DetailWebViewFragment;

/**
 *  스크랩 기사 보여주는 화면
 */
public class BookmarkNewsActivity extends BaseFragmentActivity implements DetailWebViewFragment.ProgressHost {
	Context mContext;
	ProgressBar mProgress;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bookmark_news);

		mContext = this;
		mProgress = findViewById(R.id.progress);

		findViewById(R.id.btn_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});



		// The list is placed with replace and no back stack entry, so the back stack counts only
		// the fragments stacked over it.
		replaceContent(new BookmarkNewsFragment(), "listFragment");


	}

	@Override
	public void onBackPressed() {

		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();

		// If the stack is not empty but the top fragment is not a detail view, the back press does
		// nothing.
		if(count > 0) {

			Fragment currentFragment = fm.findFragmentById(R.id.fl_content);

			// 상세 보기 화면(웹뷰)
			if(currentFragment instanceof DetailWebViewFragment) {

				// 웹뷰 내 히스토리가 있는 경우 BACK
				if(((DetailWebViewFragment) currentFragment).canGoBack()) {
					((DetailWebViewFragment) currentFragment).goBack();
				} else {

					fm.popBackStack();

					// The list is found by the tag given in onCreate; popBackStack runs
					// asynchronously, so refresh is called before the pop takes effect.
					BookmarkNewsFragment f = (BookmarkNewsFragment) fm.findFragmentByTag("listFragment");
					f.refresh();
				}
			}

		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * visibility takes a View constant such as View.VISIBLE or View.GONE.
	 */
	public void setProgressBarVisible(int visibility) {
		mProgress.setVisibility(visibility);
	}

	public void setProgressBar(int position) {
		mProgress.setProgress(position);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
