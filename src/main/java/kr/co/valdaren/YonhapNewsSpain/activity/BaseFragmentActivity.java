/*
 * Gives subclasses three helpers over the support fragment manager: replacing the fragment in the
 * main content container, stacking a fragment into a given container, and looking up fragments by
 * tag. addContent adds a new tagged fragment with a back stack entry of the same name. When that
 * tag already exists, it shows that fragment and hides every other fragment named in the back
 * stack.
 */
package kr.co.valdaren.YonhapNewsSpain.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.common.Util;

/**
 *  액티비티에 프래그먼트 연결 클래스
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 내용 Fragment 삽입
	 */
	public void replaceContent(Fragment f, String tag) {
		// A failed commit, for example after the activity state is saved, is only logged, so the
		// content can stay unchanged without any error reaching the caller.
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fl_content, f, tag);
			ft.commit();
		} catch (Exception ex) {
			Util.Log("ex:" + ex.getMessage());
		}

	}

	/**
	 * 내용 Fragment 추가(쌓임)
	 */
	public void addContent(Fragment f, String tag, int resourceId) {
		FragmentManager manager = getSupportFragmentManager();
		int count = manager.getBackStackEntryCount();

		FragmentTransaction transaction = manager.beginTransaction();
		Fragment currentFragment = getContent(tag);

		// 현재 프래그먼트가 없는 경우 추가
		if (currentFragment == null) {
			transaction.add(resourceId, f, tag);
			// The entry is named with the tag, which the loop below depends on to map each entry
			// name back to its fragment.
			transaction.addToBackStack(tag);
		} else {
			for (int i=0; i<count; i++) {
				String name = manager.getBackStackEntryAt(i).getName();
				Fragment fragment = getContent(name);
				if(name.equals(tag)) {
					transaction.show(fragment);
				} else {
					transaction.hide(fragment);
				}
			}
		}

		transaction.commit();
	}

	/**
	 * 해당 태그의 Fragment 리턴
	 */
	public Fragment getContent(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}
}
