package kr.co.valdaren.YonhapNewsSpain.fragment;

import android.content.Intent;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.SectionsMenuActivity;

/**
 * Search results page: the "query" argument holds the search URL built by SearchActivity. A
 * menu:// link opens the section menu, whose result SearchActivity hands on.
 */
public class SearchLpFragment extends DetailWebViewFragment {

    @Override
    protected String urlArgument() {
        return "query";
    }

    @Override
    protected boolean overrideUrl(String url) {
        if (url.startsWith("menu://")) {
            // The menu is started on the activity, so the activity's onActivityResult receives the
            // section choice, not this fragment's.
            getActivity().startActivityForResult(new Intent(getActivity(), SectionsMenuActivity.class), MainActivity.REQUEST_CODE_SECTTION);
            getActivity().overridePendingTransition(R.anim.appear_from_left, R.anim.not_move);
            return true;
        }
        return false;
    }
}
