package kr.co.valdaren.YonhapNewsSpain.fragment;

import androidx.fragment.app.Fragment;

import kr.co.valdaren.YonhapNewsSpain.activity.BaseFragmentActivity;

/**
 * Fragment base that stacks another fragment into its host activity's container.
 */
public class BaseFragment extends Fragment {

    /**
     * The host must be a BaseFragmentActivity, or the cast throws. A detached fragment has no
     * activity and fails with a NullPointerException.
     */
    public void viewContent(Fragment fragment, String tag, int containerId) {
        ((BaseFragmentActivity) getActivity()).addContent(fragment, tag, containerId);
    }
}
