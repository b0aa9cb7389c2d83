/*
 * Shows the section menu screen as an expandable list built from the application's shared menu
 * model, with a fixed footer of extra links and a one-time coach overlay. onCreate loads the
 * model, and initView fills mGroupMenuList and the footer fields that initDrawerBottomMenu then
 * reads. Picks are handed back to the caller as a result Intent carrying a "url" extra before the
 * screen closes. The screen and its caller share the stored "loaded_menu_url" and "select_menu"
 * values: the first says which page is loaded, and the second is written here on each pick and
 * read back on the next open to mark the current entry.
 */
package kr.co.valdaren.YonhapNewsSpain.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.YonhapApplication;
import kr.co.valdaren.YonhapNewsSpain.adapter.ExpandableAdapter;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.dialog.LanguageDialog;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;

public class SectionsMenuActivity extends BaseFragmentActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Holds this activity; it is the context passed to SharedData, SQLite and dialog calls.
     */
    Context mContext;
    FrameLayout fl_coach;
    ImageView iv_coach;

    /**
     * view controller
     */
    ExpandableListView mExpandableListView;
    View mFooterLayout;
    ImageView iv_language_arrow;
    LanguageDialog mLanguagePopup;

    /**
     * Groups from every menu block flagged IS_LEFT_MENU, in model order; list positions given to
     * onGroupClick and onChildClick index straight into it, so it must match the adapter's data.
     */
    ArrayList<MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu> mGroupMenuList;

    /**
     * Footer link URLs; set at the end of initView and read by initDrawerBottomMenu and the footer
     * click cases.
     */
    MobileAppMenuModel.MobileAppConfig.StaticMenuUrlInfo mBottomMenu;
    MobileAppMenuModel.MobileAppConfig.AppUpdateInfo mUpdateInfo;
    List<MobileAppMenuModel.DomainList> mDomainList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The same model instance held by the application; favorite groups have their child list
        // replaced on it in initView.
        MobileAppMenuModel mAppMenuModel = ((YonhapApplication) getApplicationContext()).getMobileAppMenu();

        setContentView(R.layout.act_sections);

        fl_coach = findViewById(R.id.fl_coach);
        fl_coach.setOnClickListener(this);
        // The overlay stays hidden once the COACH_SECTION flag has been saved as true, which
        // happens when the overlay itself is tapped.
        if ((boolean) SharedData.getSharedData(mContext, SharedData.Type.COACH_SECTION.name(), new Boolean(false))) {
            fl_coach.setVisibility(View.GONE);
        } else {
            fl_coach.setVisibility(View.VISIBLE);
        }
        iv_coach = findViewById(R.id.iv_coach);
        Picasso.get().load(R.drawable.coachmark02).into(iv_coach);

        // initView must run first, because initDrawerBottomMenu uses mBottomMenu and
        // mFooterLayout, which initView assigns.
        initView(mAppMenuModel);
        initDrawerBottomMenu();
    }

    private void initView(MobileAppMenuModel mAppMenuModel) {
        findViewById(R.id.btn_scrap).setOnClickListener(this);
        findViewById(R.id.btn_option).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        mExpandableListView = findViewById(R.id.ex_list);
        mFooterLayout = getLayoutInflater().inflate(R.layout.include_sections_bottom, null, false);
        // The footer is added before setAdapter, the order that older platform versions required
        // for list footers.
        mExpandableListView.addFooterView(mFooterLayout);
        mExpandableListView.setOnGroupClickListener(this);
        mExpandableListView.setOnChildClickListener(this);

        // URL of the page currently loaded by the caller; each menu entry's LINK_VALUE is compared
        // against it to find the current entry.
        String url = (String) SharedData.getSharedData(mContext, "loaded_menu_url", new String());

        MobileAppMenuModel.MobileAppMenu mAppMenu = mAppMenuModel.getMOBILE_APP_MENU();
        /*
         * 메뉴셋팅
         */
        mGroupMenuList = new ArrayList<>();
        for (int idx = 0; idx < mAppMenu.getMENUS().size(); idx++) {
            MobileAppMenuModel.MobileAppMenu.AppMenus mMenus = mAppMenu.getMENUS().get(idx);
            if (mMenus.getIS_LEFT_MENU()) {
                for (int jdx = 0; jdx < mMenus.getMENU().size(); jdx++) {
                    MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu mGroupMenu = mMenus.getMENU().get(jdx);
                    // A matching group stores its own ID and skips its children; otherwise the
                    // first matching child's ID is stored. Later groups are still checked and can
                    // overwrite an earlier match.
                    if (mGroupMenu.getLINK_VALUE().equals(url)) {
                        SharedData.saveSharedData(mContext, "select_menu", mGroupMenu.getID());
                    } else {
                        if (mGroupMenu.getMENU() != null && mGroupMenu.getMENU().size() > 0) {
                            for (MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu mChildMenu : mGroupMenu.getMENU()) {
                                if (mChildMenu.getLINK_VALUE().equals(url)) {
                                    SharedData.saveSharedData(mContext, "select_menu", mChildMenu.getID());
                                    break;
                                }
                            }
                        }
                    }
                    // For a FAVORITE group the children are replaced by the result of
                    // selectFavriteMenu, which is given the whole sibling group list of this
                    // block. The singleton database is opened before the query and closed after
                    // it.
                    if (mGroupMenu.getTYPE().toUpperCase().equals("FAVORITE")) {
                        SQLiteUtil.getInstance(mContext).singletonOpen();
                        mGroupMenu.setMENU(SQLiteUtil.getInstance(mContext).selectFavriteMenu(mMenus.getMENU()));
                        mGroupMenuList.add(mGroupMenu);
                        SQLiteUtil.getInstance(mContext).singletonClose();
                    } else {
                        mGroupMenuList.add(mGroupMenu);
                    }
                }
            }
        }

        mExpandableListView.setAdapter(new ExpandableAdapter(this, mGroupMenuList, mExpandableListView));
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        /**
         * Static data
         */
        MobileAppMenuModel.MobileAppConfig mMobileAppConfig = mAppMenuModel.getMOBILE_APP_CONFIG();
        // Footer URLs, the update info passed to OptionActivity, and the language domains are kept
        // here for later clicks.
        mBottomMenu = mMobileAppConfig.getSTATIC_MENU_URL_INFO();
        mUpdateInfo = mMobileAppConfig.getAPP_UPDATE_INFO();
        mDomainList = mAppMenuModel.getDOMAIN_LIST();
    }

    private void initDrawerBottomMenu() {
        mFooterLayout.findViewById(R.id.fl_top_news).setOnClickListener(this);
        mFooterLayout.findViewById(R.id.fl_most_viewed).setOnClickListener(this);
        mFooterLayout.findViewById(R.id.fl_rss).setOnClickListener(this);
        mFooterLayout.findViewById(R.id.fl_weather).setOnClickListener(this);
        mFooterLayout.findViewById(R.id.fl_mobile_service).setOnClickListener(this);
        mFooterLayout.findViewById(R.id.fl_about_yonhap).setOnClickListener(this);
        mFooterLayout.findViewById(R.id.fl_language).setOnClickListener(this);

        // The footer entry is highlighted if the loaded URL equals its static URL or if
        // "select_menu" still holds its label string, which the footer click cases store. The
        // first match in this if-else order wins, and a match resets "select_menu" to an empty
        // string. For example, after tapping RSS, "select_menu" holds the RSS label, so reopening
        // bolds tv_rss and clears the value.
        String url = (String) SharedData.getSharedData(mContext, "loaded_menu_url", new String());
        String selectMenu = (String) SharedData.getSharedData(mContext, "select_menu", new String());
        TextView mTextView = null;
        if (url.equals(mBottomMenu.getTOP_NEWS()) || selectMenu.equals(getString(R.string.str_menu_topnews))) {
            mTextView = mFooterLayout.findViewById(R.id.tv_top_news);
            SharedData.saveSharedData(mContext, "select_menu", "");
        } else if (url.equals(mBottomMenu.getMOST_VIEWED()) || selectMenu.equals(getString(R.string.str_menu_mostviewed))) {
            mTextView = mFooterLayout.findViewById(R.id.tv_most_viewed);
            SharedData.saveSharedData(mContext, "select_menu", "");
        } else if (url.equals(mBottomMenu.getRSS()) || selectMenu.equals(getString(R.string.str_menu_rss))) {
            mTextView = mFooterLayout.findViewById(R.id.tv_rss);
            SharedData.saveSharedData(mContext, "select_menu", "");
        } else if (url.equals(mBottomMenu.getWEATHER()) || selectMenu.equals(getString(R.string.str_menu_weather))) {
            mTextView = mFooterLayout.findViewById(R.id.tv_weather);
            SharedData.saveSharedData(mContext, "select_menu", "");
        } else if (url.equals(mBottomMenu.getMOBILE_SERVICE()) || selectMenu.equals(getString(R.string.str_menu_mobile_service))) {
            mTextView = mFooterLayout.findViewById(R.id.tv_mobile_service);
            SharedData.saveSharedData(mContext, "select_menu", "");
        } else if (url.equals(mBottomMenu.getABOUT_YONHAP()) || selectMenu.equals(getString(R.string.str_menu_about))) {
            mTextView = mFooterLayout.findViewById(R.id.tv_about_yonhap);
            SharedData.saveSharedData(mContext, "select_menu", "");
        }

        // No match leaves every footer label in its layout style.
        if (mTextView != null) {
            mTextView.setTypeface(mTextView.getTypeface(), Typeface.BOLD);
            mTextView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
        }

        /**
         * 언어
         */
        iv_language_arrow = mFooterLayout.findViewById(R.id.iv_language_arrow);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_BOOKMARK is the bookmark screen started from btn_scrap. When it returns OK,
        // this screen passes a home result with an empty url to its own caller and closes.
        if (resultCode == Activity.RESULT_OK && requestCode == MainActivity.REQUEST_CODE_BOOKMARK) {
            Intent mIntent = new Intent();
            mIntent.putExtra("home",true);
            mIntent.putExtra("url","");
            setResult(Activity.RESULT_OK,mIntent);
            finish();
            // Closing here slides out to the right, while onBackPressed slides out to the left.
            overridePendingTransition(R.anim.not_move, R.anim.disappear_to_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.btn_scrap:
                // Its OK result is handled in onActivityResult, which then closes this screen as
                // well.
                startActivityForResult(new Intent(mContext, BookmarkNewsActivity.class), MainActivity.REQUEST_CODE_BOOKMARK);
                break;
            case R.id.btn_option:
                Intent mIntent = new Intent(mContext, OptionActivity.class);
                mIntent.putExtra("data", mUpdateInfo);
                startActivity(mIntent);
                break;
            case R.id.fl_coach:
                SharedData.saveSharedData(mContext, SharedData.Type.COACH_SECTION.name(), new Boolean(true));
                fl_coach.setVisibility(View.GONE);
                break;
            case R.id.fl_language:
                // The names are added in mDomainList order, so the clicked position in the dialog
                // indexes the same domain in onItemClick.
                ArrayList<String> lang = new ArrayList<>();
                for (MobileAppMenuModel.DomainList obj : mDomainList) {
                    lang.add(obj.getLANG_ORIGIN_NAME());
                }

                mLanguagePopup = new LanguageDialog(mContext, getString(R.string.str_pop_language), lang, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 다국어 이동
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDomainList.get(position).getDOMAIN_NAME()));
                        startActivity(mIntent);
                        mLanguagePopup.hideDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 취소
                        mLanguagePopup.hideDialog();
                    }
                });
                break;
            case R.id.fl_top_news:
                SharedData.saveSharedData(mContext, "select_menu", getString(R.string.str_menu_topnews));
                // This reuses the mIntent declared in the btn_option case, since all switch cases
                // share one scope. Each footer case stores its label, returns only the "url" extra
                // and closes.
                mIntent = new Intent();
                mIntent.putExtra("url", mBottomMenu.getTOP_NEWS());
                setResult(RESULT_OK, mIntent);
                onBackPressed();
                break;
            case R.id.fl_most_viewed:
                SharedData.saveSharedData(mContext, "select_menu", getString(R.string.str_menu_mostviewed));
                mIntent = new Intent();
                mIntent.putExtra("url", mBottomMenu.getMOST_VIEWED());
                setResult(RESULT_OK, mIntent);
                onBackPressed();
                break;
            case R.id.fl_rss:
                SharedData.saveSharedData(mContext, "select_menu", getString(R.string.str_menu_rss));
                mIntent = new Intent();
                mIntent.putExtra("url", mBottomMenu.getRSS());
                setResult(RESULT_OK, mIntent);
                onBackPressed();
                break;
            case R.id.fl_weather:
                SharedData.saveSharedData(mContext, "select_menu", getString(R.string.str_menu_weather));
                mIntent = new Intent();
                mIntent.putExtra("url", mBottomMenu.getWEATHER());
                setResult(RESULT_OK, mIntent);
                onBackPressed();
                break;
            case R.id.fl_mobile_service:
                SharedData.saveSharedData(mContext, "select_menu", getString(R.string.str_menu_mobile_service));
                mIntent = new Intent();
                mIntent.putExtra("url", mBottomMenu.getMOBILE_SERVICE());
                setResult(RESULT_OK, mIntent);
                onBackPressed();
                break;
            case R.id.fl_about_yonhap:
                SharedData.saveSharedData(mContext, "select_menu", getString(R.string.str_menu_about));
                mIntent = new Intent();
                mIntent.putExtra("url", mBottomMenu.getABOUT_YONHAP());
                setResult(RESULT_OK, mIntent);
                onBackPressed();
                break;
        }
    }

    /**
     * Only groups with no children act on a click, and only when LINK_TYPE is exactly "WEBVIEW".
     * They store the group ID and return the link with home=false. Returning false lets the list
     * still apply its own group-click handling.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        ExpandableAdapter mExAdapter = (ExpandableAdapter) parent.getExpandableListAdapter();
        if (mExAdapter.getChildrenCount(groupPosition) <= 0) {
            MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu mGroupMenu = mGroupMenuList.get(groupPosition);
            if (mGroupMenu.getLINK_TYPE().equals("WEBVIEW")) {
                SharedData.saveSharedData(mContext, "select_menu", mGroupMenu.getID());
                Intent mIntent = new Intent();
                mIntent.putExtra("home", false);
                mIntent.putExtra("url", mGroupMenu.getLINK_VALUE());
                setResult(RESULT_OK, mIntent);
                onBackPressed();
            }
        }
        return false;
    }

    /**
     * Handles a child tap the same way as a childless group: a "WEBVIEW" child stores its ID and
     * returns its link. Other link types do nothing, and a null child list is skipped.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        List<MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu> mChildMenuList = mGroupMenuList.get(groupPosition).getMENU();
        if (mChildMenuList != null) {
            MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu mChildMenu = mChildMenuList.get(childPosition);
            if (mChildMenu.getLINK_TYPE().equals("WEBVIEW")) {
                SharedData.saveSharedData(mContext, "select_menu", mChildMenu.getID());
                Intent mIntent = new Intent();
                mIntent.putExtra("home", false);
                mIntent.putExtra("url", mChildMenu.getLINK_VALUE());
                setResult(RESULT_OK, mIntent);
                onBackPressed();
            }
        }
        return false;
    }

    /**
     * Shared exit path for the close button and every selection. It finishes without touching the
     * result, so a result set just before is what the caller receives.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.not_move, R.anim.disappear_to_left);
    }

    /**
     * [ Expandablelistview Control ]
     */
    private void setExpandableListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View mView = null;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            mView = listAdapter.getGroupView(i, false, mView, listView);

            /**
             * Default를 여기서 설정하면, Set 처리가 MATCH_PARENT, WRAP_CONTENT
             */
            if (i == 0) {
                mView.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            /**
             * Group View Height
             */
            mView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            int groupHeight = mView.getMeasuredHeight();

            /**
             * Child View Height
             */
            int childHeight = 0;
            View mChildView = null;
            // Children are counted when a group is open and is not the one being toggled, or is
            // closed and is the one being toggled. For example, if group 2 is open and `group` is
            // 2, its children are left out, because it is about to collapse.
            if (((listView.isGroupExpanded(i) && i != group) || (!listView.isGroupExpanded(i) && i == group))) {
                int childCount = listAdapter.getChildrenCount(i);
                for (int j = 0; j < childCount; j++) {
                    mChildView = listAdapter.getChildView(i, j, false, mChildView, listView);
                    mChildView.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, 0));
                    mChildView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    childHeight += mChildView.getMeasuredHeight();
                }
            }

            totalHeight += groupHeight;
            totalHeight += childHeight;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three 100px groups, with group 1 about to open two 50px children and a 2px
        // divider, give 300 + 100 + 2×2 = 404.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

}
