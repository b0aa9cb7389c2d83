/*
 * Builds a search-options panel where the user picks a search scope, a date period and a sort
 * order, and saves each choice in SharedData so the panel reopens with it. initView restores the
 * saved values, falling back to all, date and entire, marks the matching option views selected,
 * and hands all five values to the host SearchActivity through setSearchOption. Each click goes
 * through onClick to initRange, initPeriods or initOrderBy. Each of these stores the new value,
 * clears the selection across its group, selects the clicked view and pushes the values to the
 * activity again. With the custom period, the start and end boxes open date pickers whose
 * listeners accept a date only if the start is not after the end.
 */
package kr.co.valdaren.YonhapNewsSpain.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.activity.SearchActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;

/**
 * Option views in each group act as radio buttons: their selected state shows the current choice,
 * and every handler clears the whole group before selecting one view.
 */
public class SearchOptionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, taken in onCreateView; used for SharedData access, dialogs and strings.
     */
    Context mContext = null;

    View mContentView = null;

    /**
     * Row holding the start and end date boxes; shown while the custom period is chosen and hidden
     * by initPeriods for every other period.
     */
    LinearLayout ll_period;

    FrameLayout fl_all, fl_title, fl_contents, fl_keyword; // 기사 범위.

    FrameLayout fl_1year, fl_1month, fl_1week, fl_entire; // 기사 기간.

    FrameLayout fl_custom, fl_period_start, fl_period_end;


    FrameLayout fl_newest, fl_relevant; // 기사 순서.

    TextView tv_period_start, tv_period_end;

    /**
     * Scope is one of all, title, text_body or keyword; sort is date or weight; period is 1y, 1m,
     * 1w, entire or custom.
     */
    String mScope, mSort, mPeriod;

    /**
     * Range bounds as eight-digit yyyyMMdd strings, or empty when the period is entire.
     */
    String mStart;
    String mEnd;

    /**
     * The host activity must be a SearchActivity, since initView and every handler cast
     * getActivity() to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent container; initView looks up every child by id in this view,
        // so it must run after this assignment.
        mContentView = inflater.inflate(R.layout.frag_search_option, null);
        mContext = getActivity();

        initView();

        return mContentView;
    }

    /**
     * Binds the option views, restores the saved choices and reports them to the activity; needs
     * mContentView and mContext set first.
     */
    private void initView() {
        fl_all = mContentView.findViewById(R.id.fl_all);
        fl_title = mContentView.findViewById(R.id.fl_title);
        fl_contents = mContentView.findViewById(R.id.fl_contents);
        fl_keyword = mContentView.findViewById(R.id.fl_keyword);
        fl_entire = mContentView.findViewById(R.id.fl_entire);
        fl_1year = mContentView.findViewById(R.id.fl_1year);
        fl_1month = mContentView.findViewById(R.id.fl_1month);
        fl_1week = mContentView.findViewById(R.id.fl_1week);

        fl_custom = mContentView.findViewById(R.id.fl_custom);
        fl_period_start = mContentView.findViewById(R.id.fl_period_start);
        fl_period_end = mContentView.findViewById(R.id.fl_period_end);

        fl_newest = mContentView.findViewById(R.id.fl_newest);
        fl_relevant = mContentView.findViewById(R.id.fl_relevant);

        ll_period = mContentView.findViewById(R.id.ll_period);

        tv_period_start = mContentView.findViewById(R.id.tv_period_start);
        tv_period_end = mContentView.findViewById(R.id.tv_period_end);

        fl_all.setOnClickListener(this);
        fl_title.setOnClickListener(this);
        fl_contents.setOnClickListener(this);
        fl_keyword.setOnClickListener(this);
        fl_entire.setOnClickListener(this);
        fl_1year.setOnClickListener(this);
        fl_1month.setOnClickListener(this);
        fl_1week.setOnClickListener(this);

        fl_custom.setOnClickListener(this);
        fl_period_start.setOnClickListener(this);
        fl_period_end.setOnClickListener(this);

        fl_newest.setOnClickListener(this);
        fl_relevant.setOnClickListener(this);

        // The date boxes start out selected; the first period click, handled by initPeriods,
        // clears them along with the rest of the period group.
        fl_period_start.setSelected(true);
        fl_period_end.setSelected(true);

        // A missing saved start falls back to one year ago, so the start box always holds a full
        // yyyyMMdd value that the picker code can split.
        mStart = (String)SharedData.getSharedData(mContext, SharedData.SearchOption.START.name(), new String());
        if(mStart.length() <= 0) {
            mStart = Util.getAgoYearDate(1, "yyyyMMdd");
        }
        tv_period_start.setText(mStart);

        // Likewise, a missing saved end falls back to today's date.
        mEnd = (String)SharedData.getSharedData(mContext, SharedData.SearchOption.END.name(), new String());
        if(mEnd.length() <= 0) {
            mEnd = Util.getDate(new Date(System.currentTimeMillis()), "yyyyMMdd");
        }
        tv_period_end.setText(mEnd);

        // 초기 옵션 값
        mScope = (String)SharedData.getSharedData(mContext, SharedData.SearchOption.SCOPE.name(), new String());
        // A saved string that matches no branch below selects no view in its group, and the value
        // is still passed on to the activity as it is.
        mSort = (String)SharedData.getSharedData(mContext, SharedData.SearchOption.SORT.name(), new String());
        mPeriod = (String)SharedData.getSharedData(mContext, SharedData.SearchOption.PERIOD.name(), new String());

        // Empty means nothing was saved; the default goes into the field but is not written to
        // SharedData until the user clicks an option.
        if (mScope.length() <= 0) {
            fl_all.setSelected(true);
            mScope = "all";
        } else if (mScope.equals("all")) {
            fl_all.setSelected(true);
        } else if (mScope.equals("title")) {
            fl_title.setSelected(true);
        } else if (mScope.equals("text_body")) {
            fl_contents.setSelected(true);
        } else if (mScope.equals("keyword")) {
            fl_keyword.setSelected(true);
        }

        if (mSort.length() <= 0) {
            fl_newest.setSelected(true);
            mSort = "date";
        } else if (mSort.equals("date")) {
            fl_newest.setSelected(true);
        } else if (mSort.equals("weight")) {
            fl_relevant.setSelected(true);
        }

        if (mPeriod.length() <= 0) {
            fl_entire.setSelected(true);
            mPeriod = "entire";
        } else if (mPeriod.equals("1y")) {
            fl_1year.setSelected(true);
            // A preset range is worked out from today, as initPeriods does, not taken from the
            // dates saved on the day it was picked.
            mStart = Util.getAgoYearDate(1, "yyyyMMdd");
            mEnd = Util.getDate(new Date(System.currentTimeMillis()), "yyyyMMdd");
        } else if (mPeriod.equals("1m")) {
            fl_1month.setSelected(true);
            mStart = Util.getAgoMonthDate(1, "yyyyMMdd");
            mEnd = Util.getDate(new Date(System.currentTimeMillis()), "yyyyMMdd");
        } else if (mPeriod.equals("1w")) {
            fl_1week.setSelected(true);
            mStart = Util.getAgoDayDate(7, "yyyyMMdd");
            mEnd = Util.getDate(new Date(System.currentTimeMillis()), "yyyyMMdd");
        } else if (mPeriod.equals("entire")) {
            fl_entire.setSelected(true);

            mStart = "";
            mEnd = "";
        } else if (mPeriod.equals("custom")) {
            fl_custom.setSelected(true);

            ll_period.setVisibility(View.VISIBLE);

            // Custom reads the text boxes, which were just filled from the saved START and END
            // values or their defaults, so a picked range survives reopening the panel.
            mStart = tv_period_start.getText().toString();
            mEnd = tv_period_end.getText().toString();
        }



        ((SearchActivity) getActivity()).setSearchOption(mStart, mEnd, mPeriod, mScope, mSort);

        // Any exception while reading the limit message from the app config is ignored, leaving
        // the info text as the layout defines it.
        try {
            //환경 설정에 따라 텍스트 설정.
            String infoText = ((SearchActivity)getActivity()).getYonhapApplication().getMobileAppConfig().getVARIABLE_PHASE().getSRCH_LIMIT_MSG();
            ((TextView) mContentView.findViewById(R.id.tv_search_opt_info)).setText(infoText);
        } catch (Exception e) {

        }

    }

    /**
     * Routes each click by view id: the four scope ids, five period ids and two sort ids go to
     * their group handler, and the two date boxes open pickers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_all:
            case R.id.fl_title:
            case R.id.fl_keyword:
            case R.id.fl_contents:
                // 검색 범위 - 전체, 기사제목, 기사내용, 키워드
                initRange(v);
                break;
            case R.id.fl_1year:
            case R.id.fl_entire:
            case R.id.fl_1week:
            case R.id.fl_1month:
                // 검색 기간 - 1년, 1달, 1주, 전체
                initPeriods(v);

                break;
            case R.id.fl_custom:

                initPeriods(v);
                // initPeriods hides the date row first, so it is shown again here only after that
                // call.
                ll_period.setVisibility(View.VISIBLE);
                break;
            case R.id.fl_newest:
            case R.id.fl_relevant:
                // 기사 정렬 - 최신순, 관련도순
                initOrderBy(v);
                break;
            case R.id.fl_period_start:
                // The date boxes open a picker only while custom is selected; otherwise the click
                // does nothing.
                if(fl_custom.isSelected() == true) {
                    String oldStartDate = tv_period_start.getText().toString();
                    // The box text is split as yyyyMMdd; DatePickerDialog counts months from zero,
                    // so a month of 03 is passed as 2.
                    int oldYear = Util.stringToInt(oldStartDate.substring(0, 4));
                    int oldMonth = Util.stringToInt(oldStartDate.substring(4, 6)) - 1;
                    int oldDay = Util.stringToInt(oldStartDate.substring(6, 8));

                    // The picker opens on the date now in the box and reports the user's pick to
                    // startListener.
                    new DatePickerDialog(mContext, startListener, oldYear, oldMonth, oldDay).show();
                }
                break;
            case R.id.fl_period_end:
                if(fl_custom.isSelected() == true) {
                    String oldEndDate = tv_period_end.getText().toString();
                    int endYear = Util.stringToInt(oldEndDate.substring(0, 4));
                    int endMonth = Util.stringToInt(oldEndDate.substring(4, 6)) - 1;
                    int endDay = Util.stringToInt(oldEndDate.substring(6, 8));

                    // Same as the start box, but the pick goes to endListener.
                    new DatePickerDialog(mContext, endListener, endYear, endMonth, endDay).show();
                }
                break;
        }
    }

    /**
     * Maps the clicked view id to the scope string the activity receives, saves it, then moves the
     * selection to that view.
     */
    private void initRange(View v) {
        switch (v.getId()) {
            case R.id.fl_all:
                mScope = "all";
                break;
            case R.id.fl_contents:
                mScope = "text_body";
                break;
            case R.id.fl_keyword:
                mScope = "keyword";
                break;
            case R.id.fl_title:
                mScope = "title";
                break;
        }

        SharedData.saveSharedData(mContext, SharedData.SearchOption.SCOPE.name(), mScope);

        // All four are cleared before the clicked view is selected, so one scope stays marked.
        fl_title.setSelected(false);
        fl_all.setSelected(false);
        fl_contents.setSelected(false);
        fl_keyword.setSelected(false);

        v.setSelected(true);

        ((SearchActivity) getActivity()).setSearchOption(mStart, mEnd, mPeriod, mScope, mSort);


    }

    /**
     * Same pattern as initRange for the sort order: date for newest, weight for relevance.
     */
    private void initOrderBy(View v) {

        switch (v.getId()) {
            case R.id.fl_newest:
                mSort = "date";
                break;
            case R.id.fl_relevant:
                mSort = "weight";
                break;
        }

        SharedData.saveSharedData(mContext, SharedData.SearchOption.SORT.name(), mSort);

        fl_newest.setSelected(false);
        fl_relevant.setSelected(false);

        v.setSelected(true);

        ((SearchActivity) getActivity()).setSearchOption(mStart, mEnd, mPeriod, mScope, mSort);


    }

    /**
     * Sets period and bounds for the clicked view: the three presets count back from today by one
     * year, one month or seven days, entire empties both bounds, and custom takes the dates shown
     * in the boxes.
     */
    private void initPeriods(View v) {
        // Hidden first for every period; onClick shows it again only for custom.
        ll_period.setVisibility(View.GONE);

        switch (v.getId()) {
            case R.id.fl_1year:
                mPeriod = "1y";
                mStart = Util.getAgoYearDate(1, "yyyyMMdd");
                mEnd = Util.getDate(new Date(System.currentTimeMillis()), "yyyyMMdd");
                break;
            case R.id.fl_1month:
                mPeriod = "1m";
                mStart = Util.getAgoMonthDate(1, "yyyyMMdd");
                mEnd = Util.getDate(new Date(System.currentTimeMillis()), "yyyyMMdd");
                break;
            case R.id.fl_1week:
                mPeriod = "1w";
                mStart = Util.getAgoDayDate(7, "yyyyMMdd");
                mEnd = Util.getDate(new Date(System.currentTimeMillis()), "yyyyMMdd");
                break;
            case R.id.fl_entire:
                mPeriod = "entire";
                mStart = "";
                mEnd = "";
                break;
            case R.id.fl_custom:
                mPeriod = "custom";
                mStart = tv_period_start.getText().toString();
                mEnd = tv_period_end.getText().toString();
                break;
        }
        // Start and end are saved with the period, so choosing entire writes empty strings;
        // initView then falls back to default dates for the boxes.
        SharedData.saveSharedData(mContext, SharedData.SearchOption.PERIOD.name(), mPeriod);
        SharedData.saveSharedData(mContext, SharedData.SearchOption.START.name(), mStart);
        SharedData.saveSharedData(mContext, SharedData.SearchOption.END.name(), mEnd);

        fl_entire.setSelected(false);
        fl_1year.setSelected(false);
        fl_1month.setSelected(false);
        fl_1week.setSelected(false);

        fl_custom.setSelected(false);
        // The date boxes lose their selected look with the rest of the group, and only the clicked
        // view is selected again.
        fl_period_start.setSelected(false);
        fl_period_end.setSelected(false);

        v.setSelected(true);

        ((SearchActivity) getActivity()).setSearchOption(mStart, mEnd, mPeriod, mScope, mSort);


    }

    /**
     * Shows a message dialog titled with the app name and one confirm button whose handler does
     * nothing beyond the dialog closing.
     */
    public void drawPopup(String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);

        adb.setTitle(getString(R.string.app_name));
        adb.setMessage(message);
        adb.setPositiveButton(getString(R.string.popup_btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        adb.show();
    }


    /**
     * Builds the picked date as yyyyMMdd, adding one to the zero-based month, and accepts it only
     * if it is not after the end box date; on rejection the box and saved value stay as they were
     * and a validation message pops up.
     */
    private DatePickerDialog.OnDateSetListener startListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Zero padding keeps the string at eight digits, so a picked month index of 2 with day
            // 5 becomes the 03 and 05 parts of the date.
            String startDate = String.format("%04d", year)
                    + String.format("%02d", monthOfYear + 1)
                    + String.format("%02d", dayOfMonth);
            String currentEndDate = tv_period_end.getText().toString();
            int iStartDate = Util.stringToInt(startDate);
            int iEndDate = Util.stringToInt(currentEndDate);

            // On success the box, the field and SharedData are all updated before the activity is
            // told, so all three agree.
            if (validationDate(iStartDate, iEndDate)) {
                tv_period_start.setText(startDate);
                mStart = startDate;

                SharedData.saveSharedData(mContext, SharedData.SearchOption.START.name(), startDate);


                ((SearchActivity) getActivity()).setSearchOption(mStart, mEnd, mPeriod, mScope, mSort);



            } else {
                drawPopup(mContext.getString(R.string.validation_date));
            }
        }
    };

    /**
     * Mirror of startListener for the end date: the new end is accepted only if the start box date
     * is not after it.
     */
    private DatePickerDialog.OnDateSetListener endListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // The start is read from the box, which holds the last accepted start.
            String currentStartDate = tv_period_start.getText().toString();
            String endDate = String.format("%04d", year)
                    + String.format("%02d", monthOfYear + 1)
                    + String.format("%02d", dayOfMonth);
            int iStartDate = Util.stringToInt(currentStartDate);
            int iEndDate = Util.stringToInt(endDate);

            if (validationDate(iStartDate, iEndDate)) {
                tv_period_end.setText(endDate);

                mEnd = endDate;

                SharedData.saveSharedData(mContext, SharedData.SearchOption.END.name(), endDate);

                ((SearchActivity) getActivity()).setSearchOption(mStart, mEnd, mPeriod, mScope, mSort);


            } else {
                drawPopup(mContext.getString(R.string.validation_date));
            }
        }
    };

    /**
     * Compares yyyyMMdd values as integers; because the digits run from year down to day, numeric
     * order matches date order. Equal dates pass, so a one-day range is allowed.
     */
    private boolean validationDate(int iStartDate, int iEndDate) {
        if (iStartDate <= iEndDate) {
            return true;
        } else {
            return false;
        }
    }
}
