package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Files;

import kr.co.valdaren.YonhapNewsSpain.activity.BookmarkNewsActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.fragment.BookmarkNewsFragment;
import kr.co.valdaren.YonhapNewsSpain.fragment.DetailWebViewFragment;

public class BookmarksTest extends AppTest {

    /**
     * Opened once by save, or directly in the last test, and kept so later checks can read the URL
     * its WebView was last asked to load.
     */
    private MainActivity main;
    /**
     * The screen under test, set by open; text reads its views.
     */
    private BookmarkNewsActivity bookmarks;

    /** Bookmarks saved through the main page's bridge, as the page does. */
    private void save(String... cids) {
        // Reuses the main screen across calls, so a second save adds to the same table through the
        // same bridge.
        if (main == null) {
            main = openMain(null);
        }
        // The object the page itself calls, taken from Robolectric's record of the interfaces
        // added under the name YonhapnewsApp.
        MainActivity.AppInterface bridge = (MainActivity.AppInterface)
                shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("YonhapnewsApp");
        for (String cid : cids) {
            // Every bookmark gets the same date, section Economía, a placeholder title and the
            // path /view/ plus its cid; the titles the list shows differ from this placeholder.
            bridge.insertBookMark(cid, "20261212", "/view/" + cid, "Economía", "ECO", "title");
            // Runs what the insert posted to the main thread and moves the looper clock 5 ms
            // before the next cid.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
        }
    }

    /**
     * Opens a fresh bookmark screen and waits until its list has an adapter, which is taken as the
     * list having loaded.
     */
    private ListView open() {
        bookmarks = Robolectric.buildActivity(BookmarkNewsActivity.class, new Intent(app, BookmarkNewsActivity.class)).setup().get();
        ListView list = bookmarks.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private String text(int id) {
        return ((TextView) bookmarks.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row anew through the adapter, so it reads the row's data, not whatever the
     * ListView currently shows.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void savedBookmarksShowServerTitlesAndLocalCount() {
        // Five bookmarks are saved, but four are expected in the list, and AEN20261101000900 is
        // expected to be gone from the table once the list has loaded.
        save("AEN20261211000400", "MEN20261211000300", "PEN20261212000200", "AEN20261212000100", "AEN20261101000900");
        ListView list = open();

        // Four rows fit on one page of ten, so the pager reads page 1 of /1.
        assertEquals("4", text(R.id.tv_cnt));
        assertEquals("1", text(R.id.tv_now_page));
        assertEquals("/1", text(R.id.tv_total_page));
        assertEquals(4, list.getAdapter().getCount());
        // Rows are newest first (the next test sees the last-saved Noticia 11 on top), so row 0 is
        // AEN20261212000100 and rows 1 and 2 are PEN20261212000200 and MEN20261211000300; of these
        // three, only the AEN row hides its type icon.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Las exportaciones crecen por tercer mes consecutivo", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("#economía", ((TextView) newest.findViewById(R.id.tv_tag)).getText().toString());
        assertEquals("Economía", ((TextView) newest.findViewById(R.id.tv_category)).getText().toString());
        assertEquals(app.getString(R.string.time_now), ((TextView) newest.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.GONE, newest.findViewById(R.id.iv_type).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_type).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.iv_type).getVisibility());
        // The table is read directly, bracketed by singletonOpen and singletonClose like every
        // direct access in these tests.
        SQLiteUtil.getInstance(app).singletonOpen();
        assertFalse(SQLiteUtil.getInstance(app).selectAllBookmarkNews().contains("AEN20261101000900"));
        SQLiteUtil.getInstance(app).singletonClose();
    }

    @Test
    public void pagesOfTenStopAtTheEndsAndStepBackWhenEmptied() throws IOException {
        // Replaces the copied server news data with twelve items titled Noticia 0 to Noticia 11
        // and no image; the change stays in this test's own copy.
        StringBuilder news = new StringBuilder("[");
        String[] cids = new String[12];
        for (int i = 0; i < cids.length; i++) {
            // For i = 1 this gives AEN202612120 followed by 00001, that is AEN20261212000001, the
            // first one deleted below.
            cids[i] = String.format("AEN202612120%05d", i);
            news.append(i > 0 ? "," : "").append("{\"CID\":\"").append(cids[i]).append("\",\"TITLE\":\"Noticia ").append(i).append("\",\"IMG\":\"\"}");
        }
        Files.writeString(data.resolve("YNASPAIN/news.json"), news.append("]").toString());
        save(cids);
        ListView list = open();
        assertEquals("12", text(R.id.tv_cnt));
        // Twelve bookmarks make two pages of ten: page 1 holds Noticia 11 down to Noticia 2, and
        // page 2 holds the remaining 2.
        assertEquals("/2", text(R.id.tv_total_page));
        assertEquals("Noticia 11", title(list, 0));

        // Prev on the first page leaves it at 1.
        bookmarks.findViewById(R.id.bt_prev).performClick();
        assertEquals("1", text(R.id.tv_now_page));
        bookmarks.findViewById(R.id.bt_next).performClick();
        waitFor(() -> text(R.id.tv_now_page).equals("2"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Noticia 1", title(list, 0));
        // Next on the last page keeps page 2.
        bookmarks.findViewById(R.id.bt_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(R.id.tv_now_page));

        // Deleting a row's bookmark also asks the main page to drop it, through appBookMarkDelete
        // with that cid.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_scrap).performClick();
        assertEquals("javascript:appBookMarkDelete('AEN20261212000001');", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Deleting the last row of page 2 empties that page, so the screen steps back to page 1,
        // now the only page, holding 10 rows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_scrap).performClick();
        waitFor(() -> text(R.id.tv_now_page).equals("1"));
        assertEquals("10", text(R.id.tv_cnt));
        assertEquals("/1", text(R.id.tv_total_page));
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void deleteAllAsksThenEmptiesTheTable() {
        save("AEN20261212000100", "PEN20261212000200");
        ListView list = open();
        View clearAll = bookmarks.findViewById(R.id.fl_clear_all);
        // Clear-all asks first; the negative button leaves both rows in place.
        clearAll.performClick();
        AlertDialog ask = (AlertDialog) latestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, list.getAdapter().getCount());

        // Confirming empties the list and the table, tells the main page through
        // appBookMarkDeleteAll and takes the listener off clear-all, matching an empty table.
        clearAll.performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0", text(R.id.tv_cnt));
        assertFalse(clearAll.hasOnClickListeners());
        assertEquals("javascript:appBookMarkDeleteAll();", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        SQLiteUtil.getInstance(app).singletonOpen();
        assertEquals(0, SQLiteUtil.getInstance(app).getBookmarkNewsCount());
        SQLiteUtil.getInstance(app).singletonClose();
    }

    @Test
    public void rowOpensArticleAndBackRefreshesTheList() {
        save("AEN20261212000100");
        ListView list = open();
        // A row click adds the article fragment tagged detailFragment, which loads the site
        // address joined with the bookmark's stored path.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DetailWebViewFragment detail = (DetailWebViewFragment) bookmarks.getSupportFragmentManager().findFragmentByTag("detailFragment");
        WebView page = detail.getView().findViewById(R.id.webview);
        assertEquals("https://spanish.press.example/view/AEN20261212000100", shadowOf(page).getLastLoadedUrl());

        // DetailWebViewFragment adds this bridge only while MainActivity._context is a
        // MainActivity, so this step relies on the main screen opened by save; a bookmark made on
        // the article page lands in the same table.
        MainActivity.AppInterface bridge = (MainActivity.AppInterface) shadowOf(page).getJavascriptInterface("YonhapnewsApp");
        bridge.insertBookMark("PEN20261212000200", "20261212", "/view/PEN20261212000200", "Sociedad", "SOC", "title");
        shadowOf(Looper.getMainLooper()).idle();
        // Back first goes back in the page's own history while it has some; only when it has none
        // does back close the article, after which the list is reloaded and shows the new
        // bookmark.
        shadowOf(page).setCanGoBack(true);
        bookmarks.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        bookmarks.onBackPressed();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertNull(bookmarks.getSupportFragmentManager().findFragmentByTag("detailFragment"));
        assertEquals("2", text(R.id.tv_cnt));

        // With no article open, back finishes the screen.
        bookmarks.onBackPressed();
        assertTrue(bookmarks.isFinishing());
    }

    @Test
    public void emptyListAndServerFailure() throws IOException {
        // With no bookmarks saved, after a second for any reply, clear-all has no listener, the
        // pager is hidden, and a refresh still gives an empty adapter.
        main = openMain(null);
        bookmarks = Robolectric.buildActivity(BookmarkNewsActivity.class, new Intent(app, BookmarkNewsActivity.class)).setup().get();
        settle();
        assertFalse(bookmarks.findViewById(R.id.fl_clear_all).hasOnClickListeners());
        assertEquals(View.GONE, bookmarks.findViewById(R.id.ll_page_cnt).getVisibility());
        ((BookmarkNewsFragment) bookmarks.getSupportFragmentManager().findFragmentByTag("listFragment")).refresh();
        assertEquals(0, ((ListView) bookmarks.findViewById(R.id.listview)).getAdapter().getCount());

        // With the server stopped, a fresh screen shows a retry dialog whose message is the
        // network failure text.
        server.stop();
        Robolectric.buildActivity(BookmarkNewsActivity.class, new Intent(app, BookmarkNewsActivity.class)).setup();
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog retry = (AlertDialog) latestDialog();
        assertEquals(app.getString(R.string.popup_retry), retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.fail_server_network), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());

        // Closing the screen while its request is still unanswered must not break anything once
        // that request fails.
        leaveBeforeReply(BookmarkNewsActivity.class);
    }
}
