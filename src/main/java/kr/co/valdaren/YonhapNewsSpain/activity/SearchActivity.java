/*
 * Search screen that builds a search URL from a configured template and loads it into a
 * SearchLpFragment. On creation it blanks the five stored search option keys, then starts the
 * fragment with a URL if the intent carried a non-blank query, or shows the keyboard otherwise.
 * The mode button toggles a SearchOptionFragment over the content, and setSearchOption fills the
 * fields that setSearchUrl reads on the next search. Back presses close the option panel, step
 * back in the fragment's history, or finish with RESULT_CANCELED.
 */
package kr.co.valdaren.YonhapNewsSpain.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.YonhapApplication;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.fragment.DetailWebViewFragment;
import kr.co.valdaren.YonhapNewsSpain.fragment.SearchLpFragment;
import kr.co.valdaren.YonhapNewsSpain.fragment.SearchOptionFragment;

/**
 * 모바일 전용 검색 액티비티 
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener, DetailWebViewFragment.ProgressHost {

	Context mContext;
	ProgressBar mProgress;

	EditText et_search;
	ImageButton bt_clear;
	FrameLayout fl_header;
	ImageView iv_mode;
	
	/**
	 * Current search options; null means unset. setSearchOption writes them, setSearchUrl reads
	 * them, and closing the panel with the mode button resets all to null.
	 */
	String mStart, mEnd, mPeriod, mOption, mSort;
	
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear button only while the box has text; clearing to "" gives length 0
			// and hides it.
			if(s.length() > 0){
				bt_clear.setVisibility(View.VISIBLE);
			}else{
				bt_clear.setVisibility(View.GONE);
			}
		}
	};

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		mContext = this;
		
		// Overwrites the stored scope, sort, period, start and end options with empty strings each
		// time the screen is created.
		SharedData.saveSharedData(this, SharedData.SearchOption.SCOPE.name(), "");
		SharedData.saveSharedData(mContext, SharedData.SearchOption.SORT.name(), "");
		SharedData.saveSharedData(mContext, SharedData.SearchOption.PERIOD.name(), "");
		SharedData.saveSharedData(mContext, SharedData.SearchOption.START.name(), "");
		SharedData.saveSharedData(mContext, SharedData.SearchOption.END.name(), "");

		String qry = getIntent().getStringExtra("query");
		initView();

		Fragment f = new SearchLpFragment();
		Bundle arg = new Bundle();
		// A blank query such as "   " counts as none: the arguments stay empty, with no "query"
		// key.
		if (qry != null && qry.trim().length() > 0) {
			hideSoftKeyboard(et_search);
			arg.putString("query", setSearchUrl(qry));
		} else {
			showSoftKeyboard(et_search);
		}
		f.setArguments(arg);
		// The tag "lpFragment" is how requestSearch finds this fragment later.
		replaceContent(f, "lpFragment");
	}

	/**
	 * 검색박스에 셋팅
	 * @param qry
	 */
	public void setEditText(String qry) {
		et_search.setText(qry);
	}
	
	public YonhapApplication getYonhapApplication(){
		return (YonhapApplication)getApplicationContext();
	}
	
	/**
	 * 검색 조건에 맞는 검색 URL 변환
	 * @param qry
	 * @return
	 */
	public String setSearchUrl(String qry) {
		// The query goes into the box first and the box's text is then encoded, so the URL matches
		// what the user sees.
		this.setEditText(qry);
		// Each replace below swaps every occurrence of one placeholder; placeholders missing from
		// the template are left alone.
		String url = ((YonhapApplication)getApplicationContext()).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getSEARCH();
		
		//검색어 셋팅
		url = url.replace("{QUERY}", Uri.encode(et_search.getText().toString()));
		
		//기간 셋팅
		if(mPeriod == null){
			//기간 부분 필요 없음
			url = url.replace("{FROM}", "");
			// A null period and "entire" both blank the FROM, TO and PERIOD placeholders.
			url = url.replace("{TO}", "");
			url = url.replace("{PERIOD}", "");
			
		}else if(mPeriod.equals("entire")){
			//전체 기간 선택시
			url = url.replace("{FROM}", "");
			url = url.replace("{TO}", "");
			url = url.replace("{PERIOD}", "");
			
		}else if(mPeriod.equals("custom")){
			//직접기간 선택시
			url = url.replace("{FROM}", mStart);
			// mStart and mEnd must be non-null here, as String.replace rejects a null replacement.
			// Example: "from={FROM}&to={TO}&p={PERIOD}" with "s" and "e" gives "from=s&to=e&p=".
			url = url.replace("{TO}", mEnd);
			url = url.replace("{PERIOD}", "");
		}else{
			//그 외 기간 선택시
			url = url.replace("{FROM}", mStart);
			url = url.replace("{TO}", mEnd);
			// Any other period value is inserted as is, together with both dates.
			url = url.replace("{PERIOD}", mPeriod);
		}
		
		//분야 셋팅
		if(mOption == null){
			//분야 부분 공백
			url = url.replace("{OPTION}", "");
		}else if(mOption.equals("all")){
			//전체 분야 선택시
			url = url.replace("{OPTION}", "");
		}else{
			// "all" and null both blank the placeholder; any other value is used as given.
			url = url.replace("{OPTION}", mOption);
		}
		
		//정렬 순서 셋팅
		if(mSort == null){
			//정렬 순서 부분 공백
			url = url.replace("{SORT}", "");
		}else{
			url = url.replace("{SORT}", mSort);
		}

		return url;
	}
	

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the section menu's result is handled here. The returned "url" is sent back to this
		// activity's caller, and the search screen closes.
		if (resultCode == RESULT_OK && requestCode == MainActivity.REQUEST_CODE_SECTTION) {
			String url = data.getStringExtra("url");
			Intent i = new Intent();
			i.putExtra("url", url);
			// setResult must come before finish so the caller receives the url.
			setResult(RESULT_OK, i);
			finish();
			// Called right after finish, this sets the closing animation.
			overridePendingTransition(R.anim.not_move, R.anim.disappear_to_right);
		}
	}

	@Override public void onPause() {
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
		hideSoftKeyboard(et_search);
	}

	private void initView() {
		mProgress = findViewById(R.id.progress);
		findViewById(R.id.fl_search_mode).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.fl_search).setOnClickListener(this);
		iv_mode = findViewById(R.id.iv_mode);
		fl_header = findViewById(R.id.fl_header);
		bt_clear = findViewById(R.id.bt_clear);
		bt_clear.setOnClickListener(this);

		et_search = findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed; others return false so default
				// handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					requestSearch();
					return true;
				}
				return false;
			}
		});
		et_search.addTextChangedListener(watcher);
	}

	/**
	* 검색요청
	*/
	private void requestSearch(){
		// An empty box does nothing.
		if (et_search.getText().length() <= 0) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		// A non-empty back stack is taken to mean the option panel is open; it is closed before
		// searching, but the option fields are kept.
		if (fm.getBackStackEntryCount() > 0) {
			iv_mode.setBackgroundResource(R.drawable.btn_search_setting);
			fm.popBackStack();
		}

		hideSoftKeyboard(et_search);
		// The URL is loaded into the fragment tagged "lpFragment", which the cast requires to be a
		// SearchLpFragment.
		String url = setSearchUrl(et_search.getText().toString());
		((SearchLpFragment)getSupportFragmentManager().findFragmentByTag("lpFragment")).loadWebView(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_search:
				requestSearch();
			break;

			case R.id.fl_search_mode:
				FragmentManager fm = getSupportFragmentManager();
				// Open panel: pop it, reset the icon and clear all five options to null. Closed:
				// add it over fl_content, switch the icon and hide the keyboard.
				if (fm.getBackStackEntryCount() > 0) {
					iv_mode.setBackgroundResource(R.drawable.btn_search_setting);
					fm.popBackStack();
					//검색 옵션 클리어 
					this.setSearchOption(null, null, null, null, null);
				}else{
					iv_mode.setBackgroundResource(R.drawable.btn_setting_close);
					addContent(new SearchOptionFragment(), "optionFragment", R.id.fl_content);
					hideSoftKeyboard(et_search);
				}
			break;

			case R.id.btn_close:
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.not_move, R.anim.disappear_to_right);
			break;

			case R.id.bt_clear:
				// Setting "" makes the watcher hide this button.
				et_search.setText("");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// The fragment now in fl_content decides the action; an option panel is only popped, and
		// its options stay set.
		Fragment f = fm.findFragmentById(R.id.fl_content);
		if (f instanceof SearchOptionFragment) {
			iv_mode.setBackgroundResource(R.drawable.btn_search_setting);
			fm.popBackStack();
		}

		if (f instanceof SearchLpFragment) {
			SearchLpFragment wv = ((SearchLpFragment)f);
			// Web history is walked back first; only with none left does the screen close as
			// cancelled.
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	* 키패드 숨기기
	* @param et
	*/  
	private void hideSoftKeyboard(EditText et) {  
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/**
	* 키패드 보이기
	* @param et
	*/
	private void showSoftKeyboard(EditText et) {
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	// Focus is requested first so the input method has a target view.
	et.requestFocus();
	imm.showSoftInput(et, 0);
	}

	public void setProgressBarVisible(int visible) {
		mProgress.setVisibility(visible);
	}
	
	public void setProgressBar(int val) {
		mProgress.setProgress(val);
	}

	/**
	 * visible takes a View visibility constant.
	 */
	public void setSearchHeader(int visible) {
		fl_header.setVisibility(visible);
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 검색 옵션값 셋팅
	 * @param start
	 * @param end
	 * @param period
	 * @param option
	 * @param sort
	 */
	public void setSearchOption(String start, String end, String period, String option, String sort){
		// Values are stored without checks and take effect on the next setSearchUrl call.
		mStart = start;
		mEnd = end;
		mPeriod = period;
		mOption = option;
		mSort = sort;
	}
}
