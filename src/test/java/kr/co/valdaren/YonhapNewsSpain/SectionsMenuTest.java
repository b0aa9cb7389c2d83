/*
 * Exercises the sections menu that MainActivity opens for a result: each test opens the menu
 * through openMenu, taps groups, children, stars or footer items, and checks what the menu stores
 * in SharedData and hands back. The main activity is kept in a field and reused across openMenu
 * calls, so several menus in one test report to the same MainActivity. The group constants are
 * adapter positions; position 0 is the home group and there are six groups.
 */
package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import kr.co.valdaren.YonhapNewsSpain.activity.BookmarkNewsActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.OptionActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.SectionsMenuActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;

public class SectionsMenuTest extends AppTest {

    /**
     * Group positions in the menu adapter. The first test pins ECONOMY to "Economía"; LANGUAGE is
     * the group whose children show no star.
     */
    private static final int FAVORITES = 1, ECONOMY = 2, POLITICS = 3, SPORTS = 4, LANGUAGE = 5;

    private MainActivity main;
    /**
     * The last start-for-result that main made for the menu, kept so its intent can be replayed
     * into main's receiveResult.
     */
    private ShadowActivity.IntentForResult request;

    /**
     * Opens MainActivity only on the first call. Later calls reopen the menu from that same
     * instance, so results and stored menu state build up on one main across a test.
     */
    private SectionsMenuActivity openMenu() {
        if (main == null) {
            main = openMain(null);
        }
        main.findViewById(R.id.btn_top_left).performClick();
        // Robolectric only records the start. The menu is then built from the captured intent, and
        // the main looper is idled so its posted work runs before the test reads views.
        request = shadowOf(main).getNextStartedActivityForResult();
        SectionsMenuActivity menu = Robolectric.buildActivity(SectionsMenuActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private static ExpandableListView list(Activity menu) {
        return menu.findViewById(R.id.ex_list);
    }

    private static View child(Activity menu, int group, int child) {
        // A null convertView makes the adapter build a fresh row, so the assertion doesn't depend
        // on which rows the list happens to have laid out.
        return list(menu).getExpandableListAdapter().getChildView(group, child, false, null, list(menu));
    }

    private static TextView title(View cell) {
        return cell.findViewById(R.id.tv_title);
    }

    @Test
    public void childTapHandsItsUrlToMainWhichLoadsIt() {
        SectionsMenuActivity menu = openMenu();
        ExpandableListView list = list(menu);
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Economía", list.getExpandableListAdapter().getGroup(ECONOMY));
        list.expandGroup(ECONOMY);
        shadowOf(Looper.getMainLooper()).idle();
        // performItemClick takes a flat position that counts open groups' children. With no group
        // above open, economy sits at flat 2 and its child 1 at flat 4.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(ECONOMY, 1));
        list.performItemClick(null, position, 1);

        assertTrue(menu.isFinishing());
        assertEquals("0030200", SharedData.getSharedData(app, "select_menu", ""));
        // The menu was built apart from main, so its result is fed back by hand; main is expected
        // to load the child's URL into its WebView.
        shadowOf(main).receiveResult(request.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals("https://spanish.press.example/economy/finance",
                shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void selectedMenuIsBlueAndItsGroupOpen() {
        SharedData.saveSharedData(app, "loaded_menu_url", "https://spanish.press.example/sports/football");
        main = openMain(null);
        // Saved again after openMain, so the menu sees this URL whatever opening main left in that
        // key.
        SharedData.saveSharedData(app, "loaded_menu_url", "https://spanish.press.example/sports/football");
        SectionsMenuActivity menu = openMenu();
        assertEquals("0050100", SharedData.getSharedData(app, "select_menu", ""));
        ExpandableListView list = list(menu);
        // Group 4 is SPORTS. Its view is built first, and then the group is expected to be open
        // because it holds the loaded URL.
        list.getExpandableListAdapter().getGroupView(4, false, null, list);
        assertTrue(list.isGroupExpanded(4));
        assertEquals(menu.getColor(R.color.colorBlue), title(child(menu, 4, 0)).getCurrentTextColor());
        // Only the child whose URL matches is blue; its sibling stays black.
        assertEquals(menu.getColor(R.color.colorBlack), title(child(menu, 4, 1)).getCurrentTextColor());
        View home = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_left_icon).getVisibility());
    }

    @Test
    public void starAddsAndRemovesFavouritesThatSurviveReopening() {
        SectionsMenuActivity menu = openMenu();
        ExpandableListAdapter adapter = list(menu).getExpandableListAdapter();
        assertEquals(0, adapter.getChildrenCount(FAVORITES));
        // Children of the language group carry no star at all.
        assertEquals(View.GONE, child(menu, LANGUAGE, 0).findViewById(R.id.iv_favorite).getVisibility());

        View star = child(menu, ECONOMY, 0).findViewById(R.id.iv_favorite);
        assertFalse(star.isSelected());
        star.performClick();
        assertEquals(1, adapter.getChildrenCount(FAVORITES));
        // A favourite's title joins its group name and its child name with " > ".
        assertEquals("Economía > Industria", title(child(menu, FAVORITES, 0)).getText().toString());
        assertTrue(child(menu, ECONOMY, 0).findViewById(R.id.iv_favorite).isSelected());
        // Finishing and reopening shows the favourite is stored outside the activity, not only in
        // the adapter.
        menu.finish();

        SectionsMenuActivity reopened = openMenu();
        assertEquals(1, list(reopened).getExpandableListAdapter().getChildrenCount(FAVORITES));
        // A sports child row with its star hidden is passed back as convertView for the favourite
        // row. This checks that reuse turns the star visible again rather than keeping the old
        // state.
        View recycled = child(reopened, SPORTS, 1);
        assertEquals(View.GONE, recycled.findViewById(R.id.iv_favorite).getVisibility());
        ExpandableListView list = list(reopened);
        recycled = list.getExpandableListAdapter().getChildView(FAVORITES, 0, false, recycled, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.iv_favorite).getVisibility());
        // Unstarring from the favourites group removes the entry and also clears the star on the
        // original economy child.
        recycled.findViewById(R.id.iv_favorite).performClick();
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(FAVORITES));
        assertFalse(child(reopened, ECONOMY, 0).findViewById(R.id.iv_favorite).isSelected());
    }

    @Test
    public void groupWithoutChildrenAndFooterHandTheirUrlsBack() {
        SectionsMenuActivity menu = openMenu();
        ExpandableListView list = list(menu);
        // A group with no children acts like a child: tapping it returns its URL and stores its
        // select code.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(POLITICS)), POLITICS);
        assertEquals("https://spanish.press.example/politics/index", shadowOf(menu).getResultIntent().getStringExtra("url"));
        assertEquals("0040000", SharedData.getSharedData(app, "select_menu", ""));

        menu = openMenu();
        list = list(menu);
        TextView name = title(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(LANGUAGE))));
        // The tap lands 40 pixels past the end of the title text, and the language group is still
        // expected to expand.
        tap(name, name.getWidth() + 40, name.getHeight() / 2f);
        assertTrue(list.isGroupExpanded(LANGUAGE));

        // The weather footer finishes the menu with RESULT_OK and its own URL, just as a child
        // does.
        menu.findViewById(R.id.fl_weather).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertEquals("https://spanish.press.example/weather", shadowOf(menu).getResultIntent().getStringExtra("url"));

        menu = openMenu();
        TextView weather = menu.findViewById(R.id.tv_weather);
        // After a footer pick, reopening highlights that footer item alone. The rss item must not
        // share the blue.
        assertEquals(menu.getColor(R.color.colorBlue), weather.getCurrentTextColor());
        assertFalse(menu.getColor(R.color.colorBlue) == ((TextView) menu.findViewById(R.id.tv_rss)).getCurrentTextColor());
    }

    @Test
    public void languageListOpensTheChosenSite() {
        SectionsMenuActivity menu = openMenu();
        menu.findViewById(R.id.fl_language).performClick();
        // latestDialog returns the popup just shown; this one offers three language sites.
        Dialog languages = latestDialog();
        ListView items = languages.findViewById(R.id.listview);
        assertEquals(3, items.getAdapter().getCount());
        assertEquals(app.getString(R.string.str_pop_language), ((TextView) languages.findViewById(R.id.tv_title)).getText().toString());
        View row = items.getAdapter().getView(1, null, items);
        assertEquals("English", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Picking a row opens that site in a browser by ACTION_VIEW and dismisses the popup.
        items.performItemClick(row, 1, 1);
        Intent site = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://english.press.example", site.getDataString());
        assertFalse(languages.isShowing());

        menu.findViewById(R.id.fl_language).performClick();
        // The popup is opened again so that its close button can be checked on a fresh instance.
        latestDialog().findViewById(R.id.btn_close).performClick();
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void scrapOptionsAndCoachMark() {
        // Cleared both before and after openMain, so the menu sees the coach mark as not yet
        // dismissed.
        app.getSharedPreferences("YNA_FOR_SPAIN", 0).edit().putBoolean("COACH_SECTION", false).commit();
        main = openMain(null);
        app.getSharedPreferences("YNA_FOR_SPAIN", 0).edit().putBoolean("COACH_SECTION", false).commit();
        SectionsMenuActivity menu = openMenu();
        View coach = menu.findViewById(R.id.fl_coach);
        assertEquals(View.VISIBLE, coach.getVisibility());
        // Tapping the coach mark hides it and stores true, so it stays hidden later.
        coach.performClick();
        assertEquals(View.GONE, coach.getVisibility());
        assertTrue((Boolean) SharedData.getSharedData(app, "COACH_SECTION", false));

        menu.findViewById(R.id.btn_scrap).performClick();
        ShadowActivity.IntentForResult scrap = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(BookmarkNewsActivity.class.getName(), scrap.intent.getComponent().getClassName());
        // Bookmarks open for a result with main's own request code, so the result can be told
        // apart from others.
        assertEquals(MainActivity.REQUEST_CODE_BOOKMARK, scrap.requestCode);
        menu.findViewById(R.id.btn_option).performClick();
        Intent options = shadowOf(menu).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), options.getComponent().getClassName());
        // The options screen gets the app update info as a Serializable extra; the version shown
        // is the one in the served menu data.
        assertEquals("1.0.6", ((MobileAppMenuModel.MobileAppConfig.AppUpdateInfo) options.getSerializableExtra("data")).getVERSION_NUMBER());
        menu.findViewById(R.id.btn_close).performClick();
        assertTrue(menu.isFinishing());
    }
}
