package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.SearchActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.SectionsMenuActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.fragment.SearchLpFragment;
import kr.co.valdaren.YonhapNewsSpain.fragment.SearchOptionFragment;

public class SearchTest extends AppTest {

    /**
     * The six fields in order: query, from, to, period, scope and sort. An option that is not set
     * leaves its field empty.
     */
    private static final String SEARCH = "https://spanish.press.example/search?query=%s&from=%s&to=%s&period=%s&scope=%s&sort=%s";

    private SearchActivity search;

    /** The search screen as a search:// link of the main page opens it. */
    private SearchActivity open(String query) {
        // The link goes straight to the main page's WebView client, and the intent the main screen
        // then starts for a result becomes the search screen's launch intent.
        MainActivity main = openMain(null);
        WebView page = main.findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, query == null ? "search://open" : "search://open?query=" + query);
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    private ShadowWebView results() {
        // Results load into the WebView of the fragment tagged lpFragment.
        return shadowOf((WebView) search.getSupportFragmentManager().findFragmentByTag("lpFragment").getView().findViewById(R.id.webview));
    }

    private void tap(int id) {
        search.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the box text and fires the keyboard's search action on it.
     */
    private void type(String text) {
        EditText box = search.findViewById(R.id.et_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queryWithOptionsLoadsTemplateUrl() {
        open("elecciones");
        assertEquals("elecciones", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        // A query that comes from the link is searched at once, with every option empty.
        assertEquals(String.format(SEARCH, "elecciones", "", "", "", "", ""), results().getLastLoadedUrl());

        tap(R.id.fl_search_mode);
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SearchOptionFragment);
        assertEquals("La búsqueda abarca las noticias de los últimos 10 años.", ((TextView) search.findViewById(R.id.tv_search_opt_info)).getText().toString());
        // Title scope, the one-month preset and relevance sort are sent as title, 1m and weight;
        // the month preset runs from one month ago to today.
        tap(R.id.fl_title);
        tap(R.id.fl_1month);
        tap(R.id.fl_relevant);
        type("presupuesto");
        String today = Util.getAgoDayDate(0, "yyyyMMdd");
        assertEquals(String.format(SEARCH, "presupuesto", Util.getAgoMonthDate(1, "yyyyMMdd"), today, "1m", "title", "weight"), results().getLastLoadedUrl());
        // The query is percent-encoded as UTF-8 with spaces as %20: & becomes %26, # becomes %23,
        // % becomes %25, and ñ becomes the two bytes %C3%B1.
        type("paro & empleo #1 100% año");
        assertEquals(String.format(SEARCH, "paro%20%26%20empleo%20%231%20100%25%20a%C3%B1o", Util.getAgoMonthDate(1, "yyyyMMdd"), today, "1m", "title", "weight"),
                results().getLastLoadedUrl());
        // Searching swaps the options panel for the results panel.
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SearchLpFragment);
    }

    @Test
    public void withoutQueryNothingLoadsAndEmptyBoxDoesNothing() {
        open(null);
        // Without a query nothing loads, and the search button does nothing while the box is
        // empty.
        assertNull(results().getLastLoadedUrl());
        View clear = search.findViewById(R.id.bt_clear);
        assertEquals(View.GONE, clear.getVisibility());
        tap(R.id.fl_search);
        assertNull(results().getLastLoadedUrl());
        ((EditText) search.findViewById(R.id.et_search)).setText("lluvia");
        // Text in the box shows the clear button; clearing empties the box and hides the button
        // again.
        assertEquals(View.VISIBLE, clear.getVisibility());
        tap(R.id.fl_search);
        assertEquals(String.format(SEARCH, "lluvia", "", "", "", "", ""), results().getLastLoadedUrl());
        tap(R.id.bt_clear);
        assertEquals("", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void periodPresetsAndCustomDatesWithStartNotAfterEnd() {
        open("lluvia");
        tap(R.id.fl_search_mode);
        // The week preset runs from seven days ago to today with period 1w. Sort becomes date once
        // the options have been opened, while scope stays empty.
        tap(R.id.fl_1week);
        type("lluvia");
        String today = Util.getAgoDayDate(0, "yyyyMMdd");
        assertEquals(String.format(SEARCH, "lluvia", Util.getAgoDayDate(7, "yyyyMMdd"), today, "1w", "", "date"), results().getLastLoadedUrl());

        tap(R.id.fl_search_mode);
        // A custom period shows the date fields, which keep the previous preset's dates until
        // changed.
        tap(R.id.fl_custom);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_period).getVisibility());
        tap(R.id.fl_period_start);
        DatePickerDialog start = (DatePickerDialog) latestDialog();
        // DatePicker months are zero-based. A start after today is refused with the validation
        // dialog, and the start field keeps its earlier value.
        start.updateDate(2099, 0, 1);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog refused = (AlertDialog) latestDialog();
        assertEquals(app.getString(R.string.validation_date), ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Util.getAgoDayDate(7, "yyyyMMdd"), ((TextView) search.findViewById(R.id.tv_period_start)).getText().toString());
        refused.dismiss();

        tap(R.id.fl_period_start);
        DatePickerDialog accepted = (DatePickerDialog) latestDialog();
        // An accepted start is sent as picked in yyyyMMdd, the end stays today, and the period
        // code is empty for a custom range.
        accepted.updateDate(2026, 0, 5);
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type("lluvia");
        assertEquals(String.format(SEARCH, "lluvia", "20260105", today, "", "", "date"), results().getLastLoadedUrl());
    }

    @Test
    public void presetPeriodSavedOnAnEarlierDayCountsFromToday() {
        open("lluvia");
        // A saved 1w preset with old start and end dates is recomputed from today when used, so
        // those saved dates are not sent.
        SharedData.saveSharedData(app, SharedData.SearchOption.PERIOD.name(), "1w");
        SharedData.saveSharedData(app, SharedData.SearchOption.START.name(), "20261101");
        SharedData.saveSharedData(app, SharedData.SearchOption.END.name(), "20261108");
        tap(R.id.fl_search_mode);
        type("lluvia");
        assertEquals(String.format(SEARCH, "lluvia", Util.getAgoDayDate(7, "yyyyMMdd"), Util.getAgoDayDate(0, "yyyyMMdd"), "1w", "", "date"),
                results().getLastLoadedUrl());
    }

    @Test
    public void closingOptionsClearsThemAndBackGoesPanelHistoryThenScreen() {
        open("lluvia");
        tap(R.id.fl_search_mode);
        // An option chosen before the panel is closed with its button is dropped, so the next
        // search sends every option empty.
        tap(R.id.fl_keyword);
        tap(R.id.fl_search_mode);
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SearchLpFragment);
        type("lluvia");
        assertEquals(String.format(SEARCH, "lluvia", "", "", "", "", ""), results().getLastLoadedUrl());

        tap(R.id.fl_search_mode);
        // Back closes an open panel first, then walks the results history, and with no history
        // left it finishes the screen with RESULT_CANCELED.
        search.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SearchLpFragment);
        results().setCanGoBack(true);
        search.onBackPressed();
        assertEquals(1, results().getGoBackInvocations());
        results().setCanGoBack(false);
        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }

    @Test
    public void progressAndMenuLinkOfResults() {
        open("lluvia");
        // The progress bar follows the page load and becomes invisible, not gone, at 100.
        results().getWebChromeClient().onProgressChanged(null, 40);
        assertEquals(View.VISIBLE, search.findViewById(R.id.progress).getVisibility());
        assertEquals(40, ((android.widget.ProgressBar) search.findViewById(R.id.progress)).getProgress());
        results().getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.progress).getVisibility());

        assertTrue(results().getWebViewClient().shouldOverrideUrlLoading(null, "menu://open"));
        ShadowActivity.IntentForResult menu = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(SectionsMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_SECTTION, menu.requestCode);
        shadowOf(search).receiveResult(menu.intent, Activity.RESULT_OK, new Intent().putExtra("url", "https://spanish.press.example/weather"));
        assertTrue(search.isFinishing());
        assertEquals("https://spanish.press.example/weather", shadowOf(search).getResultIntent().getStringExtra("url"));
    }
}
