package kr.co.valdaren.YonhapNewsSpain.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.YonhapApplication;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the top bar buttons, the logo and the coach overlay; the bottom
 * bar buttons use mBottomMenuListener instead.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener{

    /* 요청 코드 */
    public static final int REQUEST_CODE_SECTTION	= 3000;
	public static final int REQUEST_CODE_SEARCH		= 4000;
    public static final int REQUEST_CODE_BOOKMARK   = 5000;

	Context mContext;
	/**
	 * Static reference set to this activity in onCreate, so it always holds the most recently
	 * created instance.
	 */
	public static Context _context;
	/**
	 * Content id from the launching intent; when it is non-empty, initWebView opens that article
	 * instead of the home page and then clears it to an empty string.
	 */
	String mCid;

    /**
     * Never assigned directly in this class's flow; getCheckSectionMenuID sets it when the HOME
     * group matches, and it stays null if the model is null or nothing matches.
     */
    String mHomeUrl;

    /**
     * Menu tree owned by the application; it is searched by getCheckSectionMenuID and sent as the
     * "data" extra to the section and search screens.
     */
    MobileAppMenuModel mModel;

	ProgressBar mProgress;

	WebView webView;

    ImageView iv_badge;
    ImageView iv_prev;
    ImageView iv_next;

	FrameLayout fl_coach;

    /**
     * Filled in shareUrlCopy each time the page asks to copy a URL.
     */
    ClipboardManager myClipboard;
    ClipData myClip;

    /* 웹뷰 인터페이스  */
    private AppInterface mWebAppInterface = null;

    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);

        mContext = this;
        _context = this;

        Intent intent = getIntent();

		mCid = intent.getStringExtra("cid");

        mModel = ((YonhapApplication) getApplicationContext()).getMobileAppMenu();

        // The "HOME" lookup has the side effect of setting mHomeUrl, so it must run before
        // initWebView, which loads that URL when no cid is given.
        String menuID = getCheckSectionMenuID(mModel, "HOME", "", "","");

        SharedData.saveSharedData(mContext, "select_menu", menuID);

        // 첫실행 화면
        if (!(Boolean) SharedData.getSharedData(mContext, SharedData.Type.WELCOME.name(), new Boolean(false))) {
            // 처음 사용시 WelcomeActivity를 띄운다.
            Intent firstIntent = new Intent(mContext, WelcomeActivity.class);
            // The welcome screen is pushed on top, but this method keeps building its own UI, so
            // the home page loads behind it. The WELCOME flag defaults to false, so a missing
            // value counts as a first launch, and nothing in this class sets it to true.
            firstIntent.putExtra("type", WelcomeActivity.Type.INTRO.name());
            startActivity(firstIntent);
        }

        setContentView(R.layout.act_main);

		// Views can only be found after setContentView has inflated the layout.
		fl_coach            = findViewById(R.id.fl_coach);

		fl_coach.setOnClickListener(this);
        findViewById(R.id.btn_top_left).setOnClickListener(this);
		findViewById(R.id.btn_top_right).setOnClickListener(this);
		findViewById(R.id.iv_home_logo).setOnClickListener(this);

        // COACH_MAIN defaults to false, so the overlay shows until the fl_coach click handler
        // stores true.
        if ((Boolean) SharedData.getSharedData(mContext, SharedData.Type.COACH_MAIN.name(), new Boolean(false))) {
            fl_coach.setVisibility(View.GONE);
        } else {
            fl_coach.setVisibility(View.VISIBLE);
        }

        // The bottom bar views must be bound first: onPageFinished uses iv_prev and iv_next, and
        // onResume, which runs after onCreate, uses iv_badge.
        initBottomMenu();
        initWebView();

	}

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls super and neither calls setIntent nor reads extras, so a cid that arrives
        // with a later intent is not loaded here.
        super.onNewIntent(intent);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Re-applies the stored text size each time the screen returns to the foreground. With the
        // default of 2, the format gives "font-size02", so the page runs
        // setAppFontsize('font-size02'). The stored value is written by the bridge's
        // setWebFontsize.
        int textSize =((Integer) SharedData.getSharedData(mContext, SharedData.Type.TEXT_SIZE.name(), new Integer(2)));

        if(webView != null)
        {
            webView.evaluateJavascript("javascript:setAppFontsize('" + String.format("font-size0%d", textSize) + "')", null);
        }

        // The database is opened just for this count and closed right after. The badge is visible
        // only when at least one notification row exists.
        SQLiteUtil.getInstance(mContext).singletonOpen();
        if (SQLiteUtil.getInstance(mContext).selectNotificationCount() > 0){
            iv_badge.setVisibility(View.VISIBLE);
        } else {
            iv_badge.setVisibility(View.GONE);
        }
        SQLiteUtil.getInstance(mContext).singletonClose();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_top_left:
				// The result comes back in onActivityResult under REQUEST_CODE_SECTTION.
				Intent sectionIntent = new Intent(mContext, SectionsMenuActivity.class);
                sectionIntent.putExtra("data", mModel);
				startActivityForResult(sectionIntent, REQUEST_CODE_SECTTION);
				overridePendingTransition(R.anim.appear_from_left, R.anim.not_move);
				break;
			case R.id.btn_top_right:
                Intent searchIntent = new Intent(mContext, SearchActivity.class);
                startActivity(searchIntent);
                overridePendingTransition(R.anim.appear_from_right, R.anim.not_move);
				break;
			case R.id.fl_coach:
                // 한번 본 코치마크를 다시 보이지 않도록 하는 부분
                SharedData.saveSharedData(mContext, SharedData.Type.COACH_MAIN.name(), true);
                fl_coach.setVisibility(View.GONE);
				break;
            case R.id.iv_home_logo:
                // Reloads the home URL without touching "select_menu", unlike the bottom home
                // button.
                loadWebView(mHomeUrl);
                break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_SECTTION) {					// 섹션별 메뉴
                // The WebView stays hidden until onProgressChanged goes past 70 percent and shows
                // it again, so the old page is not seen while the new one loads.
                webView.setVisibility(View.GONE);
				boolean isHome = data.getBooleanExtra("home", false);
				if (isHome) {
                    loadWebView(mHomeUrl);
				} else {
                    // The section screen either asks for home through the "home" flag or hands
                    // back a "url" to open.
                    loadWebView(data.getStringExtra("url"));
				}
			} else if (requestCode == REQUEST_CODE_SEARCH) {			// 상단 검색
                webView.setVisibility(View.GONE);
                loadWebView(mHomeUrl);
			}
		}
	}

    private void initBottomMenu(){
        // These image views only show state, the badge count and whether back or forward is
        // possible; the clicks go to the btn_bottom_ views.
        iv_badge    = findViewById(R.id.iv_badge);
        iv_prev     = findViewById(R.id.iv_prev);
        iv_next     = findViewById(R.id.iv_next);
        //하단 메뉴
        findViewById(R.id.btn_bottom_home).setOnClickListener(mBottomMenuListener);
        findViewById(R.id.btn_bottom_prev).setOnClickListener(mBottomMenuListener);
        findViewById(R.id.btn_bottom_next).setOnClickListener(mBottomMenuListener);
        findViewById(R.id.btn_bottom_init).setOnClickListener(mBottomMenuListener);
        findViewById(R.id.btn_bottom_share).setOnClickListener(mBottomMenuListener);
        findViewById(R.id.btn_bottom_notice).setOnClickListener(mBottomMenuListener);
    }

	public View.OnClickListener mBottomMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
                case R.id.btn_bottom_home:
                    // Writes a fixed menu id rather than one looked up in the model, as onCreate
                    // does.
                    SharedData.saveSharedData(mContext, "select_menu", "0010000");
                    loadWebView(mHomeUrl);
                    break;

                case R.id.btn_bottom_init:
                    webView.reload();
                    break;

                case R.id.btn_bottom_next:
                    // The guards matter because goForward and goBack are only useful when the
                    // WebView history allows the move.
                    if(canGoNext())
                    {
                        goNext();
                    }
                    break;

                case R.id.btn_bottom_share:
                    // evaluateJavascript hands back the result JSON-encoded, so a string comes
                    // back wrapped in double quotes, such as "abc", and the replace turns it into
                    // abc. A null or undefined result arrives as the text null and falls back to
                    // the WebView's own current URL.
                    webView.evaluateJavascript("javascript:getUrl();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String url) {

                            url = url.replace("\"","");
                            if (url == null || url.length() <= 0 || url.equals("null")){
                                url = webView.getUrl();
                            }
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.addCategory(Intent.CATEGORY_DEFAULT); // 기본 분류
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                            sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
                            sendIntent.setType("text/plain");
                            // 공유 앱 선택 창을 띄운다.
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.str_title_share)));
                        }
                    });
                    break;

                case R.id.btn_bottom_prev:
                    if(canGoBack())     // 이전 버튼 클릭시 goBack 한다.
                    {
                        goBack();
                    }
                    break;

                case R.id.btn_bottom_notice:

                    Intent notificationsIntent = new Intent(mContext, NotificationsActivity.class);
                    startActivity(notificationsIntent);
                    break;
			}

        }
    };

    /**
     * Sets up the WebView: settings, the two clients, the touch focus handler, the user agent and
     * the bridge, and then the first load. The bridge is added before the first loadUrl, so the
     * first page can already call it.
     */
    @JavascriptInterface
    public void initWebView() {

        mProgress   = findViewById(R.id.progress);
        webView     = findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true );
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSaveFormData(false);
		settings.setUseWideViewPort(true);

		// Pinch zoom works, while the on-screen zoom buttons are hidden.
		settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.setInitialScale(1);
        settings.setDisplayZoomControls(false);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setMediaPlaybackRequiresUserGesture(false);

        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        // Fixing text zoom at 100 percent keeps the system font scale out of the page; page text
        // size is set through setAppFontsize instead.
        settings.setTextZoom(100);
        settings.setDomStorageEnabled(true);

        WebView.setWebContentsDebuggingEnabled(true);

        webView.setWebViewClient(new CustomWebViewClient());// 웹뷰 클라이언트 지정

		webView.setWebChromeClient(new FullscreenableChromeClient(MainActivity.this));

		// Requests focus on touch down and up when the view lacks it. Returning false lets the
		// WebView still receive and handle every touch.
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});

        String userAgent = webView.getSettings().getUserAgentString();
        Util.Log("userAgent ==> : " + userAgent );
        // Appends a fixed token to the default user agent, so every request from this WebView
        // carries it.
        settings.setUserAgentString(userAgent + " YonhapnewsApp");

        mWebAppInterface = new AppInterface();
        // Registered under the same token that the user agent carries; page scripts reach the
        // AppInterface methods through that global name.
        webView.addJavascriptInterface(mWebAppInterface, "YonhapnewsApp");

        if (mCid != null && !mCid.isEmpty()){
            // The static content URL template holds a {CONTENTS_ID} placeholder; for example, cid
            // 123 turns it into the same URL with 123 in that place.
            loadWebView(((YonhapApplication) getApplicationContext()).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getURS().replace("{CONTENTS_ID}", mCid));
            mCid = "";
        } else {
            loadWebView(mHomeUrl);
        }

	}

    /**
     * Page JavaScript calls these methods on a WebView background thread. Each one posts its work
     * to the UI thread with webView.post, so the database, preferences and clipboard are used on
     * the main thread, in the order the calls were made.
     */
    public class AppInterface
    {

        @JavascriptInterface
        public void insertBookMark(String cid, String publishDate, String url, String section, String teamId, String title)
        {
            webView.post(() -> {
                SQLiteUtil.getInstance(mContext).singletonOpen();
                SQLiteUtil.getInstance(mContext).insertBookmarkNews(cid, publishDate, teamId, section, System.currentTimeMillis(), url);
                SQLiteUtil.getInstance(mContext).singletonClose();
            });
        }

        @JavascriptInterface
        public void deleteBookMark(String cid) {
            webView.post(() -> {
                SQLiteUtil.getInstance(mContext).singletonOpen();
                SQLiteUtil.getInstance(mContext).deleteBookmarkNews(cid);
                SQLiteUtil.getInstance(mContext).singletonClose();
            });
        }

        @JavascriptInterface
        public void setWebFontsize(String viewText)
        {
            webView.post(() -> SharedData.saveSharedData(mContext, SharedData.Type.TEXT_SIZE.name(), Util.stringToInt(viewText)));
        }

        @JavascriptInterface
        public void shareUrlCopy(String url) {
            webView.post(() -> {
                Util.Log("shareCopy ==> " + url);
                myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", url);
                myClipboard.setPrimaryClip(myClip);
            });
        }

        @JavascriptInterface
        public void getSiteInfo(String jsonObjString){
            webView.post(() ->{
                Util.Log("getSiteInfo ==> " + jsonObjString);
                setMenuData(jsonObjString);
            });
        }

    }

    // 웹뷰 클라이언트
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // A page whose certificate can't be trusted is never loaded; the popup only says why.
            handler.cancel();

            // Uses the platform AlertDialog rather than the AppCompat one used elsewhere. Its only
            // button dismisses the message and does nothing else.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
            builder.setMessage(getString(R.string.ssl_message));

            builder.setPositiveButton(getString(R.string.popup_btn_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }

        // 페이지가 로딩이 완료 되었을 때 호출된다.
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each load and sets the back and forward arrows from the WebView history.
            // The progress bar is hidden by onProgressChanged, not here.
            super.onPageFinished(view, url);

            if (canGoBack()) {
                iv_prev.setBackgroundResource(R.drawable.btn_prev_on);
            } else {
                iv_prev.setBackgroundResource(R.drawable.btn_prev_off);
            }

            if (canGoNext()) {
                iv_next.setBackgroundResource(R.drawable.btn_next_on);
            } else {
                iv_next.setBackgroundResource(R.drawable.btn_next_off);
            }


        }

        // 페이지의 로딩이 시작될 때 호출된다.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shows the progress bar for each new load and stores the URL being loaded under
			// "loaded_menu_url".
			mProgress.setVisibility(View.VISIBLE);
			SharedData.saveSharedData(mContext, "loaded_menu_url", url);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
            Util.Log("url ==> : " + url );
			if (url.startsWith("menu://")) {
                if (isLinkBlocked) {
                    return true;
                }
                // 짧은 시간 안의 중복 호출을 막는다.
                new FinishTimer(1500, 1).start();

				Intent intent = new Intent(mContext, SectionsMenuActivity.class);
                intent.putExtra("data", mModel);
				startActivityForResult(intent, REQUEST_CODE_SECTTION);
				overridePendingTransition(R.anim.appear_from_left, R.anim.not_move);
				return true;
			} else if (url.startsWith("search://")) {
                if (isLinkBlocked) {
                    return true;
                }

                // 짧은 시간 안의 중복 호출을 막는다.
                new FinishTimer(1500, 1).start();

				// A query that is empty or whitespace after trimming is not passed; any other
				// query is passed untrimmed.
				String query = uri.getQueryParameter("query");
                Intent intent = new Intent(mContext, SearchActivity.class);
				if (query != null && query.trim().length() > 0) {
                    intent.putExtra("query", query);
				}
                intent.putExtra("data", mModel);
                startActivityForResult(intent, REQUEST_CODE_SEARCH);
				overridePendingTransition(R.anim.appear_from_right, R.anim.not_move);
				return true;
			} else {
                // Both branches load the URL into the main WebView and consume the navigation. The
                // offline branch goes through loadWebView, the online one calls the passed view
                // directly.
                boolean isConnectNetWork = Util.isConnectNetwork(mContext);
                if(!isConnectNetWork){
                    loadWebView(url);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Turns the link block on in its constructor, before start is called, and off in onFinish. The
     * tick interval of 1 ms has an empty onTick, so only the total length matters.
     */
    public class FinishTimer extends CountDownTimer {
        public FinishTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            isLinkBlocked = true;
        }

        @Override
        public void onFinish() {
            isLinkBlocked = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Read in shouldOverrideUrlLoading and written by FinishTimer, all on the main thread.
     */
    boolean isLinkBlocked = false;

    /**
     * Parses a JSON array and uses only its first object. It first matches the menu by SITE_NAME.
     * If that fails, depth 2 uses SITE1_NAME and depth 3 uses SITE2_NAME, unless that name is
     * "Notpage" or the fixed Korean string beside it. For example, depth "2" with SITE1_NAME
     * "Economy" retries with "Economy". A missing key or an empty array throws JSONException,
     * which is caught before any save, leaving "select_menu" unchanged.
     */
    private void setMenuData(String jsonObjString){

        if(jsonObjString == null){
            return;
        }

        String menuId = "";
        try{
            JSONArray jsonArray = new JSONArray(jsonObjString);
            JSONObject entity = (JSONObject) jsonArray.get(0);

            String SITE_NAME = entity.getString("SITE_NAME");
            String SITE_DEPTH = entity.getString("SITE_DEPTH");
            String SITE_SECTION = entity.getString("SITE_SECTION");
            String SITE1_LINK = entity.getString("SITE1_LINK");
            menuId = getCheckSectionMenuID(mModel, SITE_NAME, SITE_SECTION, SITE_DEPTH, SITE1_LINK);

            if (menuId != null){
                SharedData.saveSharedData(mContext, "select_menu", menuId);
            } else {
                String menuName = SITE_NAME;
                if (SITE_DEPTH.equals("2")){
                    if (!(entity.getString("SITE1_NAME").equals("Notpage") || entity.getString("SITE1_NAME").equals("연합뉴스"))){
                        menuName = entity.getString("SITE1_NAME");
                    }
                } else if (SITE_DEPTH.equals("3")){
                    if (!(entity.getString("SITE2_NAME").equals("Notpage") || entity.getString("SITE2_NAME").equals("연합뉴스"))){
                        menuName = entity.getString("SITE2_NAME");
                    }
                }

                if (menuName.equals("")){
                    menuName = entity.getString("SITE_NAME");
                }

                // This second result is stored even when it is null.
                menuId = getCheckSectionMenuID(mModel, menuName, SITE_SECTION, SITE_DEPTH, SITE1_LINK);
                SharedData.saveSharedData(mContext, "select_menu", menuId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 메뉴 ID 반환 */
	private String getCheckSectionMenuID(MobileAppMenuModel menu, String title, String section, String depth, String depth2) {
		String _id = null;
        title = title.toUpperCase();
        section = section.toUpperCase();
        if (menu == null){
            return null;
        }

        GROUP_LOOP : for (int m = 0; m < menu.getMOBILE_APP_MENU().getMENUS().size(); m++){
            MobileAppMenuModel.MobileAppMenu.AppMenus appMenus = menu.getMOBILE_APP_MENU().getMENUS().get(m);
            for (int g = 0; g < appMenus.getMENU().size(); g++){
                MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu appGroupMenu = appMenus.getMENU().get(g);

                // 메인에서 넘어오는 TITLE 값과 메뉴 타입으로 메뉴를 식별한다.
                if (title.equals("HOME") && title.contains(appGroupMenu.getVIEW_NAME().toUpperCase())) {
                    _id = appGroupMenu.getID();
                    mHomeUrl = appGroupMenu.getLINK_VALUE();
                    break GROUP_LOOP;
                }

                if (title.contains(appGroupMenu.getNAME().toUpperCase()) && appGroupMenu.getMENU() == null && depth.equals("2")
                        && appGroupMenu.getLINK_VALUE().contains(depth2)) {
                    _id = appGroupMenu.getID();
                    break GROUP_LOOP;
                }

                if (title.contains(appGroupMenu.getNAME().toUpperCase()) && appGroupMenu.getLINK_VALUE().toUpperCase().contains(section)) {
                    _id = appGroupMenu.getID();
                    break GROUP_LOOP;
                }

                if (appGroupMenu.getMENU() != null && appGroupMenu.getMENU().size() > 0){
                    for (MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu childMenu : appGroupMenu.getMENU())
                    {
                        if (title.contains(childMenu.getNAME().toUpperCase()) && childMenu.getLINK_VALUE().toUpperCase().contains(section)) {
                            _id = childMenu.getID();
                            break GROUP_LOOP;
                        }
                    }
                }
            }

        }
		return _id;
	}

	/**
	 * Runs the page function through a javascript: URL, with group placed between single quotes.
	 */
	public void deleteBookMark(String group) {
		loadWebView("javascript:appBookMarkDelete('" + group + "');");
	}

	public void deleteBookMarkAll() {
		loadWebView("javascript:appBookMarkDeleteAll();");
	}

	/**
	 * Every load in this class goes through here except the online branch of
	 * shouldOverrideUrlLoading, reload, back and forward. It logs the URL at error level first.
	 */
	private void loadWebView(String url)
    {
        Log.e("kimhs", "!!!!!!!!!!! url= " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {

        if(canGoBack()) // 백버튼 클릭시 goBack 한다.

        {
            goBack();

        }
        else {

            ActivityCompat.finishAffinity(this);   // 액티비티 종료
        }
    }
    /**
     * The null checks cover calls made before initWebView has bound the WebView.
     */
    public boolean canGoBack() {
        if(webView != null)
        {
            return webView.canGoBack();
        } else {
            return false;
        }
    }

    public void goBack() {
        if(webView != null)
        {
            webView.goBack();
        }

    }

    public boolean canGoNext() {
        if(webView != null)
        {
            return webView.canGoForward();
        } else {
            return false;
        }
    }

    public void goNext() {
        if(webView != null)
        {
            webView.goForward();
        }
    }

    /**
     * Webview에서 호출하는 javascript:alert Dialog 활성화
     */

    private void drawPopup(String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.popup_btn_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }

        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.show();
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        dialog.show();
    }

    /**
     * Handles load progress, page popups, window.open requests and full-screen video for the main
     * WebView.
     */
    class FullscreenableChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        /**
         * Despite its name, this holds the next orientation to request; the code writes 0 or 1
         * just before passing it to setRequestedOrientation.
         */
        private int mOriginalOrientation;

        private FrameLayout mFullscreenContainer;
        private Activity mActivity = null;
        public FullscreenableChromeClient(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            if (newProgress > 70) {
                mProgress.setVisibility(View.INVISIBLE);
            }
            if (!webView.isShown() && newProgress > 70) {
                webView.setVisibility(View.VISIBLE);
            }

            mProgress.setProgress(newProgress);
        }

        // 윈도우가 생성될때 새창으로웹페이지를 오픈
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(mContext);
            WebSettings childWebSettings = newWebView.getSettings();
            childWebSettings.setJavaScriptEnabled(true);
            childWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            childWebSettings.setSupportMultipleWindows(true);
            childWebSettings.setBuiltInZoomControls(true);
            childWebSettings.setSupportZoom(true);
            childWebSettings.setUseWideViewPort(true);
            childWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            childWebSettings.setMediaPlaybackRequiresUserGesture(false);

            childWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            childWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);


            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            newWebView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 자식 창에서 URL을 넘기면 Intent를 사용
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link, so it is left alone.
                    }

                    return true;
                }
            });

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {

            super.onCloseWindow(window);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            drawPopup(message, result);
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            drawPopup(message, result);
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * onShowCustomView 동영상 화면이 화면에 보일때
         *
         * @param view
         * @param callback
         */

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mOriginalOrientation = 0; // LANDSCAPE

            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(mActivity);
            mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
            mCustomView = view;
            setFullscreen(true);

            mCustomViewCallback = callback;
            mActivity.setRequestedOrientation(mOriginalOrientation);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        /**
         * onHideCustomView 동영상 화면을 화면에서 숨길때
         */
        @Override
        public void onHideCustomView() {
            if (mCustomView == null) {
                return;
            }

            mOriginalOrientation = 1; // PORTRAIT

            setFullscreen(false);
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();
            mActivity.setRequestedOrientation(mOriginalOrientation);

        }
        /**
         * FullscreenHolder, the view containing the customView
         */
        class FullscreenHolder extends FrameLayout {
            /**
             * onTouchEvent returns true, so touches the video view leaves unhandled stop at this
             * black layer instead of reaching the page below.
             */
            public FullscreenHolder(Context ctx) {
                super(ctx);

                setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }

        /**
         * One full-screen params object serves both the video inside the holder and the holder
         * inside the decor view.
         */
        private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        /**
         * Sets or clears FLAG_FULLSCREEN on the window attributes bitwise. When enabling, it also
         * hides the status and navigation bars on the video view in sticky immersive mode, so that
         * branch needs mCustomView to be non-null.
         */
        private void setFullscreen(boolean enabled) {
            Util.Log("enabled ==> : " + enabled);
            Window window = mActivity.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            if (enabled) {
                winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                if (mCustomView != null) {
                    mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
            window.setAttributes(winParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    /**
     * The dialog can only be closed with its buttons. The positive button sends a message with
     * what set to 1 to the given handler, which must therefore be non-null, and the negative
     * button just closes the dialog.
     */
    public void drawNetWorkPopup(String title, String message, String positiveText, String negativeText, Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);

            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }
}
