/*
 * Shows the user's bookmarked news one page at a time. Bookmark codes live in a local SQLite
 * table, and article details come from the server. On creation the local count is read, then
 * requestDeleteList fetches server CIDs to purge from the local table and chains into
 * requestBookmark. requestBookmark fetches details for the current page's codes and merges them
 * with the local rows into mModel, and setPage then rebuilds the adapter, list height and page
 * counters from mModel, mNowPage and mTotalCnt. Each database access is bracketed by singletonOpen
 * and singletonClose, and each delete path first calls MainActivity and then updates the local
 * table.
 */
package kr.co.valdaren.YonhapNewsSpain.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.YonhapApplication;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.common.LoadingDialog;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.net.model.BookmarkNewsModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.PushModel;
import kr.co.valdaren.YonhapNewsSpain.net.service.ApiClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fragment for the bookmark list screen; it is also the click listener for the prev, next and
 * clear-all controls registered in initView and setPage.
 */
public class BookmarkNewsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * List of the current page's articles, backed by a ListViewAdapter that setPage replaces each
     * time it runs.
     */
    ListView mListView;
    ListViewAdapter mListViewAdapter;

    View mContentView;
    Context mContext;
    /**
     * Merged rows for the current page; requestBookmark replaces this list with a new instance,
     * which is why setPage builds a new adapter instead of notifying the old one.
     */
    ArrayList<BookmarkNewsModel.BookmarkNews> mModel = new ArrayList<>();

    /**
     * Zero-based index of the shown page; the database offset is mNowPage*mLimit, so page 2 with a
     * limit of 10 starts at row 20.
     */
    int mNowPage = 0;
    /**
     * Number of locally stored bookmarks, re-read from SQLite after each change.
     */
    int mTotalCnt = 0;
    /**
     * Page count derived from mTotalCnt, and written only by setPage.
     */
    int mTotalPage = 0;
    /**
     * Page size, used both as the SQL limit and as the divisor for the page count.
     */
    int mLimit = 10;

    /**
     * Progress dialog shared by the two network requests; it stays up from requestDeleteList
     * through to the end of requestBookmark.
     */
    LoadingDialog mLoadingDialog;
    LinearLayout ll_page_cnt;
    FrameLayout fl_clear_all;
    TextView tv_cnt,tv_now_page,tv_total_page;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root layout params from the XML are not applied
        // against a container here.
        mContentView = inflater.inflate(R.layout.frag_bookmark_news, null);
        mContext = getActivity();

        // Views must be looked up before any request runs, because the network callbacks end in
        // setPage, which writes to them.
        initView();
        return mContentView;
    }

    /**
     * Binds the views, prepares the loading dialog, reads the local bookmark count and starts the
     * purge-then-load request chain.
     */
    private void initView(){
        mContentView.findViewById(R.id.bt_prev).setOnClickListener(this);
        mContentView.findViewById(R.id.bt_next).setOnClickListener(this);
        ll_page_cnt = mContentView.findViewById(R.id.ll_page_cnt);
        tv_now_page = mContentView.findViewById(R.id.tv_now_page);
        tv_total_page = mContentView.findViewById(R.id.tv_total_page);
        fl_clear_all = mContentView.findViewById(R.id.fl_clear_all);

        tv_cnt = mContentView.findViewById(R.id.tv_cnt);

        mListView = mContentView.findViewById(R.id.listview);

        // A new dialog is created when none exists or the existing one is not showing; a dialog
        // that is already showing is kept.
        if(mLoadingDialog != null && !mLoadingDialog.isShowing() || mLoadingDialog == null)
            mLoadingDialog = LoadingDialog.create(mContext, null, null);

        SQLiteUtil.getInstance(mContext).singletonOpen();
        // The count is read up front so mTotalCnt is set before any server reply arrives.
        mTotalCnt = SQLiteUtil.getInstance(mContext).getBookmarkNewsCount();
        SQLiteUtil.getInstance(mContext).singletonClose();
        requestDeleteList();
    }

    /**
     * Reloads the current page from the local table, for example after bookmarks have changed
     * elsewhere.
     */
    public void refresh(){
        SQLiteUtil.getInstance(mContext).singletonOpen();
        // If the current page is now empty, step back one page, clamped at zero; with 11 bookmarks
        // on page 1 (offset 10), removing the 11th leaves offset 10 empty, so mNowPage drops to 0.
        if(SQLiteUtil.getInstance(mContext).selectBookmarkNewsVO(mNowPage*mLimit, mLimit).getDATA().size() <= 0){
            mNowPage--;
            if(mNowPage < 0) mNowPage = 0;
        }

        ArrayList<String> arrayList = SQLiteUtil.getInstance(mContext).selectBookmarkNewsCode(mNowPage*mLimit, mLimit);
        mTotalCnt = SQLiteUtil.getInstance(mContext).getBookmarkNewsCount();
        SQLiteUtil.getInstance(mContext).singletonClose();

        String url = ((YonhapApplication)(mContext.getApplicationContext())).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getBOOKMARK_LIST();
        // With no bookmarks left there is nothing to fetch, so the model is cleared and setPage
        // shows the empty state without a network call.
        if(mTotalCnt > 0) requestBookmark(url, arrayList);
        else {
            mModel.removeAll(mModel);
            setPage();
        }
    }

    /**
     * Handles paging and clear-all; clear-all only reaches here while setPage has registered it,
     * which happens only when mTotalCnt is above zero.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bt_next:
                // The page is moved first and moved back if out of range; with mTotalPage 3 and
                // mNowPage 2, the increment gives 3, which is reset to 2 and no request is sent.
                mNowPage++;
                if(mNowPage >= mTotalPage) {
                    mNowPage = mTotalPage - 1;
                    return;
                }
                SQLiteUtil.getInstance(mContext).singletonOpen();
                // Codes for the new page come from the local table and their details from the
                // server; mModel is only replaced when that reply arrives.
                ArrayList<String> list = SQLiteUtil.getInstance(mContext).selectBookmarkNewsCode(mNowPage*mLimit, mLimit);
                mTotalCnt = SQLiteUtil.getInstance(mContext).getBookmarkNewsCount();
                SQLiteUtil.getInstance(mContext).singletonClose();

                String url = ((YonhapApplication)(mContext.getApplicationContext())).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getBOOKMARK_LIST();
                requestBookmark(url, list);
                break;
            case R.id.bt_prev:
                // Same pattern as next, with the lower bound at page 0.
                mNowPage--;
                if(mNowPage < 0) {
                    mNowPage = 0;
                    return;
                }
                SQLiteUtil.getInstance(mContext).singletonOpen();
                // list and url were declared in the bt_next case and are reused here, since all
                // cases of a switch share one scope.
                list = SQLiteUtil.getInstance(mContext).selectBookmarkNewsCode(mNowPage*mLimit, mLimit);
                mTotalCnt = SQLiteUtil.getInstance(mContext).getBookmarkNewsCount();
                SQLiteUtil.getInstance(mContext).singletonClose();

                url = ((YonhapApplication)(mContext.getApplicationContext())).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getBOOKMARK_LIST();
                requestBookmark(url, list);
                break;
            case R.id.fl_clear_all:
                drawDeleteAllPopup(mContext.getString(R.string.str_delete_all));
                break;
        }
    }

    /**
     * Turns an upload time in epoch milliseconds into a relative label, falling back to a
     * formatted date after 13 hours.
     */
    private String getPastTime(long dateTime) {
        try {
            // Elapsed seconds; a time in the future gives a negative value, which falls into the
            // first branch.
            long pastTime  = (System.currentTimeMillis() - dateTime) / 1000;
            // Buckets by seconds: 0 to 59 is now, 60 to 119 is one minute, up to 3599 is whole
            // minutes (300 s gives 5 plus the suffix), up to 7199 is one hour, and up to 46799 is
            // whole hours (10800 s gives 3).
            if(pastTime < 60) {
                return mContext.getString(R.string.time_now);
            }else if(pastTime < 60*2) {
                return mContext.getString(R.string.time_min_ago);
            }else if(pastTime < 60*60) {
                return new StringBuffer().append(pastTime/60).append(mContext.getString(R.string.time_mins_ago)).toString();
            }else if(pastTime < 60*60*2) {
                return mContext.getString(R.string.time_hour_ago);
            }else if(pastTime < 60*60*13) {
                return new StringBuffer().append(pastTime/60/60).append(mContext.getString(R.string.time_hours_ago)).toString();
            }else {
                return Util.getDate(new Date(dateTime), mContext.getString(R.string.time_date_format));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mContext.getString(R.string.time_now);
        }
    }

    /**
     * Asks before removing the bookmark with the given code, then reloads the page the same way
     * refresh does.
     */
    public void drawDeletePopup(String msg, final String code){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.popup_btn_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainActivity) MainActivity._context).deleteBookMark(code);

                SQLiteUtil.getInstance(mContext).singletonOpen();
                SQLiteUtil.getInstance(mContext).deleteBookmarkNews(code);

                // The check runs after the delete, so removing the only item on the last page
                // moves back one page before the codes are read.
                if(SQLiteUtil.getInstance(mContext).selectBookmarkNewsVO(mNowPage*mLimit, mLimit).getDATA().size() <= 0){
                    mNowPage--;
                    if(mNowPage < 0) mNowPage = 0;
                }

                ArrayList<String> arrayList = SQLiteUtil.getInstance(mContext).selectBookmarkNewsCode(mNowPage*mLimit, mLimit);
                mTotalCnt = SQLiteUtil.getInstance(mContext).getBookmarkNewsCount();
                SQLiteUtil.getInstance(mContext).singletonClose();
                if(mTotalCnt > 0) {
                    String url = ((YonhapApplication)(mContext.getApplicationContext())).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getBOOKMARK_LIST();
                    requestBookmark(url, arrayList);
                } else {
                    // When the last bookmark is gone, the list is emptied locally and no request
                    // is sent.
                    mModel.removeAll(mModel);
                    setPage();
                }
            }
        })
        .setNegativeButton(getString(R.string.popup_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });

        builder.show();
    }

    /**
     * Asks before removing every bookmark through MainActivity and the local table, then shows the
     * empty state.
     */
    public void drawDeleteAllPopup(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.popup_btn_go), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                ((MainActivity)MainActivity._context).deleteBookMarkAll();
                SQLiteUtil.getInstance(mContext).singletonOpen();
                SQLiteUtil.getInstance(mContext).deleteAllBookmarkNews();

                // The count is read back from the table, not assumed to be zero, so setPage shows
                // what the table actually holds.
                mTotalCnt = SQLiteUtil.getInstance(mContext).getBookmarkNewsCount();
                SQLiteUtil.getInstance(mContext).singletonClose();

                mModel.removeAll(mModel);
                setPage();

            }
        })
        .setNegativeButton(getString(R.string.popup_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });

        builder.show();
    }

    /**
     * Rebuilds the list from mModel and updates the clear-all control, the page indicator and the
     * counters from mTotalCnt and mNowPage.
     */
    private void setPage(){
        mListViewAdapter = new ListViewAdapter(mContext, R.layout.cell_bookmark_news, mModel);
        mListView.setAdapter(mListViewAdapter);

        // With no bookmarks, clear-all gets no listener, so it cannot be tapped, and the page
        // indicator is hidden.
        if(mTotalCnt <= 0) {
            fl_clear_all.setBackgroundColor(Color.parseColor("#c5c5c5"));
            fl_clear_all.setOnClickListener(null);
            ll_page_cnt.setVisibility(View.GONE);
        } else {
            // The height is fitted only when there are rows; the new adapter set above is what it
            // measures.
            setListViewHeight();
            fl_clear_all.setBackgroundColor(Color.parseColor("#2e489b"));
            fl_clear_all.setOnClickListener(this);
            ll_page_cnt.setVisibility(View.VISIBLE);
        }

        // Ceiling division: 25 bookmarks give 2 plus 1, so 3 pages; 20 give exactly 2; 0 gives 0.
        if(mTotalCnt % mLimit > 0)
            mTotalPage = (mTotalCnt / mLimit) + 1;
        else
            mTotalPage = mTotalCnt / mLimit;

        tv_cnt.setText(String.valueOf(mTotalCnt));
        // Shown as one-based, so mNowPage 0 displays as 1.
        tv_now_page.setText(String.valueOf(mNowPage + 1));
        tv_total_page.setText("/"+String.valueOf(mTotalPage));

        Util.Log("scroll ==> : "+(mListView.isEnabled()?"Y":"N"));
    }

    /**
     * Caches a row's child views on the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ListViewHolder {

        TextView tv_title = null;
        TextView tv_tag = null;
        TextView tv_category = null;
        TextView tv_date = null;

        ImageView iv_type = null;
        ImageView iv_thumb = null;
        ImageButton bt_scrap = null;
    }

    /**
     * Adapter for one page of merged bookmarks; each row shows the title, keyword, source, age,
     * type icon and thumbnail and has a delete button and an open-article click.
     */
    class ListViewAdapter extends ArrayAdapter<BookmarkNewsModel.BookmarkNews> {
        /**
         * Same list instance passed to the superclass, so rows read the list that was mModel when
         * the adapter was built.
         */
        ArrayList<BookmarkNewsModel.BookmarkNews> mDataList;
        int mLayoutId;

        public ListViewAdapter(Context context, int layout, ArrayList<BookmarkNewsModel.BookmarkNews> dataList) {
            super(context, layout, dataList);
            mDataList = dataList;
            mLayoutId = layout;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final BookmarkNewsModel.BookmarkNews item = mDataList.get(position);
            View view = convertView;
            ListViewHolder holder = null;

            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a new row is inflated and has its holder built; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                view = vi.inflate(mLayoutId, null);

                holder = new ListViewHolder();

                holder.tv_title = view.findViewById(R.id.tv_title);
                holder.tv_tag = view.findViewById(R.id.tv_tag);
                holder.tv_category = view.findViewById(R.id.tv_category);
                holder.tv_date = view.findViewById(R.id.tv_date);

                holder.iv_type = view.findViewById(R.id.iv_type);
                holder.iv_thumb = view.findViewById(R.id.iv_thumb);
                holder.bt_scrap = view.findViewById(R.id.bt_scrap);

                view.setTag(holder);
            } else {
                holder = (ListViewHolder) view.getTag();
            }

            holder.tv_title.setText(item.getTITLE());

            // The tag view is shown or hidden for each item, so a reused row doesn't keep the
            // state from its earlier item.
            if(item.getKEYWORD() != null && item.getKEYWORD().length() > 0) {
                holder.tv_tag.setVisibility(View.VISIBLE);
                holder.tv_tag.setText("#"+item.getKEYWORD());
            } else
                holder.tv_tag.setVisibility(View.GONE);

            holder.tv_category.setText(item.getSITE_NAME());
            // The age label comes from getPastTime.
            holder.tv_date.setText(getPastTime(item.getUPLOAD_TIME()));

            // The type icon is picked by CID prefix: P, G or IPT get the photo icon, M gets the
            // video icon, and any other prefix hides it.
            if(item.getCID().startsWith("P") || item.getCID().startsWith("G") || item.getCID().startsWith("IPT")) {
                holder.iv_type.setVisibility(View.VISIBLE);
                holder.iv_type.setBackgroundResource(R.drawable.img_photo);
            } else if(item.getCID().startsWith("M")) {
                holder.iv_type.setVisibility(View.VISIBLE);
                holder.iv_type.setBackgroundResource(R.drawable.img_video);
            } else holder.iv_type.setVisibility(View.GONE);

            // Thumbnails are URL-decoded and switched to the _T2 size suffix by getImagePath; an
            // empty IMG hides the view.
            if (!item.getIMG().isEmpty()) {
                holder.iv_thumb.setVisibility(View.VISIBLE);
                String img = item.getIMG();
                img = Util.decodeURLParam(img, "UTF-8");
                Picasso.get().load(getImagePath(img, "_T2")).into(holder.iv_thumb);
            } else {
                holder.iv_thumb.setVisibility(View.GONE);
            }

            // Same elapsed seconds as getPastTime; the colour switches at one hour, which is 3600
            // s.
            long pastTime  = (System.currentTimeMillis() - item.getUPLOAD_TIME()) / 1000;
            if(pastTime >= 60*60) {
                holder.tv_date.setTextColor(Color.parseColor("#5c7895"));
            } else {
                holder.tv_date.setTextColor(Color.parseColor("#e80c3a"));
            }

            // Deletes this row's bookmark straight away, with no confirmation, using the same
            // sequence as drawDeletePopup.
            holder.bt_scrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)MainActivity._context).deleteBookMark(item.getCID());

                    SQLiteUtil.getInstance(mContext).singletonOpen();
                    SQLiteUtil.getInstance(mContext).deleteBookmarkNews(item.getCID());
                    // After the delete, an empty current page moves back one page, clamped at
                    // zero, before the new codes are read.
                    if(SQLiteUtil.getInstance(mContext).selectBookmarkNewsVO(mNowPage * mLimit, mLimit).getDATA().size() <= 0){
                        mNowPage--;
                        if(mNowPage < 0) mNowPage = 0;
                    }
                    ArrayList<String> arrayList = SQLiteUtil.getInstance(mContext).selectBookmarkNewsCode(mNowPage * mLimit, mLimit);
                    mTotalCnt = SQLiteUtil.getInstance(mContext).getBookmarkNewsCount();
                    SQLiteUtil.getInstance(mContext).singletonClose();

                    if(mTotalCnt > 0) {
                        String url = ((YonhapApplication)(mContext.getApplicationContext())).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getBOOKMARK_LIST();
                        requestBookmark(url, arrayList);
                    } else {
                        mModel.removeAll(mModel);
                        setPage();
                    }
                }
            });

            // Opens the article in a DetailWebViewFragment placed in fl_content; the URL is the
            // url_scheme string, a fixed host and the item's NEWS_URL.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailWebViewFragment fragment = new DetailWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString("url", getString(R.string.url_scheme)+".press.example"+item.getNEWS_URL());
                    // Marks the detail screen as opened from bookmarks.
                    args.putString("tag", "book");
                    fragment.setArguments(args);
                    viewContent(fragment, "detailFragment", R.id.fl_content);
                }
            });

            return view;
        }
    }

    /**
     * Fetches the server list of content IDs to remove from local bookmarks, deletes them, then
     * loads the current page with requestBookmark.
     */
    private void requestDeleteList() {

        // Offline, no request is made and the popup's retry runs this method again.
        if(!Util.isConnectNetwork(mContext)) {
            drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_connect_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        requestDeleteList();
                    }
                }
            });
            return;
        }

        // The loading bar is not dismissed on success here; requestBookmark dismisses it at the
        // end of the chain.
        showLoadingBar();
        String url = ((YonhapApplication)(mContext.getApplicationContext())).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getDEL_LIST();

        Retrofit retrofit = ApiClientService.retrofit;
        // A stored IS_QA flag switches to the alternate Retrofit instance for both requests.
        if((boolean)SharedData.getSharedData(mContext, "IS_QA", new Boolean(false))) retrofit = ApiClientService.retrofit_QA;

        ApiClientService service = retrofit.create(ApiClientService.class);
        Call<PushModel> call = service.getPushList(url);
        call.enqueue(new Callback<PushModel>() {
            @Override
            public void onResponse(Call<PushModel> call, Response<PushModel> response) {
                // A reply that comes after the user has left the screen is dropped.
                if(!isAdded()) return;

                if(response.isSuccessful()) {
                    PushModel model = response.body();
                    if(model != null) {

                        SQLiteUtil.getInstance(mContext).singletonOpen();
                        List<PushModel.Data> sectionArray = model.getDATA();
                        // A reply with no DATA list has nothing to delete.
                        if (sectionArray != null) {
                            for (final PushModel.Data section : sectionArray) {
                                // Each listed CID is removed from the local table; CIDs that are
                                // not bookmarked locally are passed to deleteBookmarkNews as well.
                                SQLiteUtil.getInstance(mContext).deleteBookmarkNews(section.getCID());
                            }
                        }

                        // Codes are read after the deletes, so the page reflects the purge; the
                        // page is not stepped back here if it became empty.
                        ArrayList<String> arrayList = SQLiteUtil.getInstance(mContext).selectBookmarkNewsCode(mNowPage * mLimit, mLimit);
                        mTotalCnt = SQLiteUtil.getInstance(mContext).getBookmarkNewsCount();
                        SQLiteUtil.getInstance(mContext).singletonClose();

                        String url = ((YonhapApplication)(mContext.getApplicationContext())).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getBOOKMARK_LIST();
                        // requestBookmark returns without calling setPage when the code list is
                        // empty, so the list and counters keep their current contents in that
                        // case.
                        requestBookmark(url, arrayList);

                    } else {
                        // A body-less reply ends the chain: the loading bar is dismissed and a
                        // retry popup restarts from the purge.
                        dismissLoadingBar();
                        drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_server_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    requestDeleteList();
                                }
                            }
                        });
                    }
                } else {
                    dismissLoadingBar();
                    // For an HTTP error the popup shows the status code and message.
                    drawNetWorkPopup(getString(R.string.popup_title), response.code() + "\n" + response.message(), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                requestDeleteList();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<PushModel> call, Throwable t) {
                // Like onResponse, a failure after the fragment is detached is ignored, so
                // getString and the dialogs are not reached.
                if(!isAdded()) return;
                dismissLoadingBar();
                drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_server_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            requestDeleteList();
                        }
                    }
                });

                Util.Log(mContext.getString(R.string.service_network_error) + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Fetches details for the given content codes from the URL template and merges them with the
     * local rows into a new mModel.
     */
    private void requestBookmark(final String url, final ArrayList<String> codeList) {

        if(!Util.isConnectNetwork(mContext)) {
            // The loading bar is dismissed first because it may still be up from
            // requestDeleteList.
            dismissLoadingBar();
            drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_connect_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        requestBookmark(url, codeList);
                    }
                }
            });
            return;
        }

        // An empty code list sends no request and leaves mModel and the views unchanged.
        if(codeList.size() <= 0) {
            dismissLoadingBar();
            return;
        }

        showLoadingBar();
        Retrofit retrofit = ApiClientService.retrofit;
        if((boolean)SharedData.getSharedData(mContext, "IS_QA", new Boolean(false))) retrofit = ApiClientService.retrofit_QA;

        ApiClientService service = retrofit.create(ApiClientService.class);

        // Joins the codes with commas, so ["a","b","c"] becomes "a,b,c", for the {CONTENTS_IDS}
        // placeholder in the URL.
        StringBuffer id = new StringBuffer();
        for(String s : codeList) {
            if(id.length() > 0)
                id.append(",");

            id.append(s);
        }

        Call<BookmarkNewsModel> call = service.requestBookmark(url.replace("{CONTENTS_IDS}", id.toString()));
        call.enqueue(new Callback<BookmarkNewsModel>() {
            @Override
            public void onResponse(Call<BookmarkNewsModel> call, Response<BookmarkNewsModel> response) {
                if(!isAdded()) return;

                if(response.isSuccessful()) {
                    BookmarkNewsModel model = response.body();
                    // A fresh list replaces mModel on every successful reply, so the current page
                    // is rebuilt, not appended to.
                    mModel = new ArrayList<BookmarkNewsModel.BookmarkNews>();
                    if(model != null) {
                        SQLiteUtil.getInstance(mContext).singletonOpen();
                        // The local rows for the same page are read again to merge with the server
                        // reply.
                        BookmarkNewsModel dbNews = SQLiteUtil.getInstance(mContext).selectBookmarkNewsVO(mNowPage * mLimit, mLimit);
                        SQLiteUtil.getInstance(mContext).singletonClose();
                        // Nested match on CID: each server item that has a local row becomes one
                        // merged entry in server order; server items with no local row, and local
                        // rows the server didn't return, are left out.
                        for(int i = 0; i < model.getDATA().size(); ++i) {
                            BookmarkNewsModel.BookmarkNews item = model.getDATA().get(i);
                            String id = item.getCID();

                            for(int j = 0; j < dbNews.getDATA().size(); ++j) {
                                BookmarkNewsModel.BookmarkNews dbItem = dbNews.getDATA().get(j);
                                String dbId = dbItem.getCID();
                                if(id.equals(dbId)) {
                                    BookmarkNewsModel.BookmarkNews bookmark = new BookmarkNewsModel().new BookmarkNews();
                                    // The local row supplies CID, P_COUNT, SECTION_CODE,
                                    // UPLOAD_TIME, SITE_NAME and NEWS_URL.
                                    bookmark.setCID(dbItem.getCID());
                                    bookmark.setP_COUNT(dbItem.getP_COUNT());
                                    bookmark.setSECTION_CODE(dbItem.getSECTION_CODE());
                                    bookmark.setUPLOAD_TIME(dbItem.getUPLOAD_TIME());
                                    bookmark.setSITE_NAME(dbItem.getSITE_NAME());
                                    bookmark.setNEWS_URL(dbItem.getNEWS_URL());

                                    // The server item supplies CONTENTS_ID, IMG, DATETIME, KEYWORD
                                    // and TITLE.
                                    bookmark.setCONTENTS_ID(item.getCONTENTS_ID());
                                    bookmark.setIMG(item.getIMG());
                                    bookmark.setDATETIME(item.getDATETIME());
                                    bookmark.setKEYWORD(item.getKEYWORD());
                                    bookmark.setTITLE(item.getTITLE());
                                    mModel.add(bookmark);
                                }
                            }
                        }

                        setPage();
                    } else {
                        // A successful reply with no body offers a retry of this request only, not
                        // of the purge.
                        drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_server_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    requestBookmark(url, codeList);
                                }
                            }
                        });
                    }
                } else {
                    drawNetWorkPopup(getString(R.string.popup_title), response.code() + "\n" + response.message(), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                requestBookmark(url, codeList);
                            }
                        }
                    });
                }
                // Runs on each path through onResponse after the isAdded check, so the loading bar
                // is closed whether or not the merge succeeded.
                dismissLoadingBar();
            }

            @Override
            public void onFailure(Call<BookmarkNewsModel> call, Throwable t) {
                if(!isAdded()) return;
                Util.Log(t.getMessage());
                dismissLoadingBar();
                drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_server_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            requestBookmark(url, codeList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Rewrites a known size suffix in an image path to the given type, and prefixes a host when
     * the path is not absolute.
     */
    public static String getImagePath(String img, String type) {


        String imageHost = "";

        String[] sizeSuffixes = {"_C1", "_C2","_R1","_R2","_R3","_R4","_T","_T2","_P1","_P2","_P4"};
        String replace_url = img;

        // Every suffix in the list is tested against the original img, not the running result, so
        // if several suffixes occur only the last match in list order is applied; a suffix at
        // index 0 is ignored because position must be greater than zero.
        for(int i=0; i<sizeSuffixes.length; ++i) {
            // Worked case: for img "x/n_T2.jpg" and type "_T2", "_T" matches first and gives
            // "x/n_T22.jpg", but "_T2" matches later and resets replace_url from img to
            // "x/n_T2.jpg".
            int position = img.indexOf(sizeSuffixes[i]);
            if (position > 0) {
                replace_url = img.replace(sizeSuffixes[i], type);
            }
        }

        // relative paths get one of the image hosts, picked by the path's hash
        if(!img.startsWith("http")) {
            // Java's % keeps the sign of a negative hash, so abs is needed; a hash ending in -37
            // gives -7 and then 7, which keeps the index in the range 0 to 9.
            int hashValue = Math.abs(img.hashCode() % 10);
            imageHost = "https://img" + hashValue + ".press.example";
        }

        // For an http path imageHost stays empty, so only the suffix rewrite is applied.
        return imageHost + replace_url;
    }

    /**
     * Sets the list's height to the sum of its measured rows, so every row on the page is laid out
     * at full height.
     */
    private void setListViewHeight() {

        if (mListViewAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < mListViewAdapter.getCount(); i++) {
            // Each row is built fresh through getView with no convertView, so each measurement
            // inflates a new row and attaches its listeners.
            View view = mListViewAdapter.getView(i, null, mListView);
            // The width is capped at the list's current width and the height is left free, so each
            // row reports its natural height.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight;
        mListView.setLayoutParams(params);
        mListView.requestLayout();
    }

    /**
     * Shows a non-cancelable error dialog: the positive button sends what = 1 to the caller's
     * handler, which callers treat as retry, and the negative button finishes the host activity.
     */
    public void drawNetWorkPopup(String title, String msg, String okButton, String noButton, final Handler handler){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Back and outside touches are disabled, so the user has to choose between retry and
        // closing the screen.
        builder.setCancelable(false);
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                // The message is obtained from the caller's handler, so the retry runs on that
                // handler's thread and not inside the dialog callback.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        })
        .setNegativeButton(noButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });

        builder.show();
    }

    /**
     * Shows the loading dialog only if it exists and is not already showing, so repeated calls are
     * harmless.
     */
    public void showLoadingBar(){
        if(mLoadingDialog != null) {
            if(!mLoadingDialog.isShowing()) mLoadingDialog.show();
        }
    }

    /**
     * Dismisses only a showing dialog, so the request paths can call this more than once.
     */
    public void dismissLoadingBar(){
        if(mLoadingDialog != null) {
            if(mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
        }
    }
}
