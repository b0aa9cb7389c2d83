package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.NotificationsActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.SearchActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.SectionsMenuActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.net.model.BookmarkNewsModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.PushModel;

public class MainScreenTest extends AppTest {

    /**
     * The address the main screen loads first and that the home actions load again.
     */
    private static final String HOME = "https://spanish.press.example/";

    @Test
    public void homePageAndTopButtonsOpenSectionsAndSearch() {
        MainActivity main = openMain(null);
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.webview));
        assertEquals(HOME, web.getLastLoadedUrl());
        // Start-up also stores 0010000 as the selected menu code; the bridge test sees this change
        // after site info arrives.
        assertEquals("0010000", SharedData.getSharedData(app, "select_menu", ""));

        // The section menu opens for a result under REQUEST_CODE_SECTTION; a url extra in the
        // result is loaded as given, while home=true loads HOME.
        main.findViewById(R.id.btn_top_left).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SectionsMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_SECTTION, menu.requestCode);
        shadowOf(main).receiveResult(menu.intent, Activity.RESULT_OK, new Intent().putExtra("url", "https://spanish.press.example/politics/index"));
        assertEquals("https://spanish.press.example/politics/index", web.getLastLoadedUrl());
        shadowOf(main).receiveResult(menu.intent, Activity.RESULT_OK, new Intent().putExtra("home", true));
        assertEquals(HOME, web.getLastLoadedUrl());

        main.findViewById(R.id.btn_top_right).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bottomBarActsOnThePage() {
        MainActivity main = openMain(null);
        WebView webView = main.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        // Loads a section page first, so Home has a page other than HOME to replace.
        webView.loadUrl("https://spanish.press.example/politics/index");

        main.findViewById(R.id.btn_bottom_home).performClick();
        assertEquals(HOME, web.getLastLoadedUrl());
        // The shadow is told the page has history before Prev, and exactly one goBack is expected.
        web.setCanGoBack(true);
        main.findViewById(R.id.btn_bottom_prev).performClick();
        assertEquals(1, web.getGoBackInvocations());
        main.findViewById(R.id.btn_bottom_init).performClick();
        assertEquals(1, web.getReloadInvocations());

        main.findViewById(R.id.btn_bottom_share).performClick();
        assertEquals("javascript:getUrl();", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"https://spanish.press.example/view/A1\"");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://spanish.press.example/view/A1", share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.btn_bottom_notice).performClick();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeCoachMarkAndFontSizeFollowStoredState() {
        // Unlike openMain, this stores COACH_MAIN as false and sets only WELCOME through
        // startMainWithCoach, so the main coach mark shows.
        app.getSharedPreferences("YNA_FOR_SPAIN", 0).edit().putBoolean("COACH_MAIN", false).commit();
        MainActivity main = startMainWithCoach();
        View coach = main.findViewById(R.id.fl_coach);
        assertEquals(View.VISIBLE, coach.getVisibility());
        // No notification is stored yet, so the badge is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.iv_badge).getVisibility());
        // Tapping the coach mark hides it and stores COACH_MAIN true, which keeps it hidden when
        // the screen opens again.
        coach.performClick();
        assertEquals(View.GONE, coach.getVisibility());
        assertTrue((Boolean) SharedData.getSharedData(app, "COACH_MAIN", false));

        // One unread notification (IS_READ N) and text size 4 are stored before reopening; the new
        // screen shows the badge and sends the size to the page as font-size04, with the number
        // written as two digits.
        PushModel.Data push = new PushModel().new Data();
        push.setCID("AEN1");
        push.setBODY("Noticia");
        push.setDATETIME("20261212090000");
        push.setIS_READ("N");
        SQLiteUtil.getInstance(app).singletonOpen();
        SQLiteUtil.getInstance(app).insertNotification(push);
        SQLiteUtil.getInstance(app).singletonClose();
        SharedData.saveSharedData(app, "TEXT_SIZE", 4);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.iv_badge).getVisibility());
        assertEquals(View.GONE, again.get().findViewById(R.id.fl_coach).getVisibility());
        assertEquals("javascript:setAppFontsize('font-size04')",
                shadowOf((WebView) again.get().findViewById(R.id.webview)).getLastEvaluatedJavascript());
    }

    /**
     * Start-up with only the tutorial flag set, leaving the coach-mark flags as each test stores
     * them.
     */
    private MainActivity startMainWithCoach() {
        app.getSharedPreferences("YNA_FOR_SPAIN", 0).edit().putBoolean("WELCOME", true).commit();
        return Robolectric.buildActivity(MainActivity.class, startUp(new Intent(app, kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity.class))).setup().get();
    }

    @Test
    public void menuAndSearchLinksOpenThoseScreens() {
        MainActivity main = openMain(null);
        WebView webView = main.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "menu://open"));
        ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SectionsMenuActivity.class.getName(), menu.intent.getComponent().getClassName());

        // Lets 1.6 s of looper time pass between the two special links, so the second is not taken
        // right after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "search://find?query=elecciones"));
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_SEARCH, search.requestCode);
        assertEquals("elecciones", search.intent.getStringExtra("query"));
    }

    @Test
    public void untrustedCertificateIsRefusedAndLinkNoAppOpensIsLeft() {
        MainActivity main = openMain(null);
        WebView webView = main.findViewById(R.id.webview);
        // Records which of proceed or cancel the app's client calls on the handler.
        String[] answer = {null};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        // No SslError object is given; the client is expected to show the ssl_message notice, and
        // its positive button cancels the load rather than proceeding.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        android.app.AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ssl_message), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);

        // A page asking for a new window gets one: onCreateWindow returns true and fills the
        // transport with a second WebView, whose client is used next.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message window = Message.obtain(new Handler(Looper.getMainLooper()));
        window.obj = transport;
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, window));
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(transport.getWebView()).getWebViewClient().shouldOverrideUrlLoading(transport.getWebView(), "noapp://open"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void pageAlertShowsAppPopup() {
        MainActivity main = openMain(null);
        WebView webView = main.findViewById(R.id.webview);
        boolean[] confirmed = {false};
        // The JsResult reports the answer given to the page; the confirm appears as the app's
        // AlertDialog with the page's message, and its positive button confirms.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(shadowOf(webView).getWebChromeClient().onJsConfirm(webView, HOME, "¿Seguro?", result));
        Dialog popup = latestDialog();
        assertEquals("¿Seguro?", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void pageBridgeWritesBookmarksSettingsClipboardAndMenu() {
        MainActivity main = openMain(null);
        MainActivity.AppInterface bridge = (MainActivity.AppInterface)
                shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("YonhapnewsApp");

        // The bridge stores the bookmark's path and section name as given; it is the first row of
        // the first page of ten.
        bridge.insertBookMark("AEN20261212000100", "20261212", "/view/AEN20261212000100", "Economía", "ECO", "Exportaciones");
        shadowOf(Looper.getMainLooper()).idle();
        SQLiteUtil.getInstance(app).singletonOpen();
        BookmarkNewsModel.BookmarkNews saved = SQLiteUtil.getInstance(app).selectBookmarkNewsVO(0, 10).getDATA().get(0);
        SQLiteUtil.getInstance(app).singletonClose();
        assertEquals("/view/AEN20261212000100", saved.getNEWS_URL());
        assertEquals("Economía", saved.getSITE_NAME());

        bridge.deleteBookMark("AEN20261212000100");
        // The font size arrives as a string and is stored as the number 5.
        bridge.setWebFontsize("5");
        bridge.shareUrlCopy("https://spanish.press.example/view/AEN20261212000100");
        // Site info is a JSON array; after it the stored menu code is 0030100 instead of
        // start-up's 0010000.
        bridge.getSiteInfo("[{\"SITE_NAME\":\"Industria\",\"SITE_DEPTH\":\"2\",\"SITE_SECTION\":\"economy\",\"SITE1_LINK\":\"industry\",\"SITE1_NAME\":\"Economía\",\"SITE2_NAME\":\"\"}]");
        shadowOf(Looper.getMainLooper()).idle();
        SQLiteUtil.getInstance(app).singletonOpen();
        assertEquals(0, SQLiteUtil.getInstance(app).getBookmarkNewsCount());
        SQLiteUtil.getInstance(app).singletonClose();
        assertEquals(5, SharedData.getSharedData(app, "TEXT_SIZE", 0));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("https://spanish.press.example/view/AEN20261212000100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("0030100", SharedData.getSharedData(app, "select_menu", ""));
        // None of these bridge calls closes the main screen.
        assertFalse(main.isFinishing());
    }
}
