/*
 * Checks the tutorial pager in WelcomeActivity for both launch types. "INTRO" comes from start-up:
 * back is ignored, and the start button on the last page marks WELCOME and opens main. "OPTION"
 * only closes and leaves WELCOME unset. The page dots follow the pager's current page.
 */
package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.WelcomeActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;

public class WelcomeTest extends AppTest {

    private WelcomeActivity open(String type) {
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class).putExtra("type", type)).setup().get();
    }

    @Test
    public void tutorialFromStartUpPagesToStartAndOpensMain() {
        WelcomeActivity welcome = open("INTRO");
        ViewPager pager = welcome.findViewById(R.id.pager);
        ViewGroup dots = welcome.findViewById(R.id.ll_page_index);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).findViewById(R.id.iv_index).isSelected());
        // On page 0 the start button is INVISIBLE rather than GONE, so page layouts keep the same
        // height.
        assertEquals(View.INVISIBLE, pager.getChildAt(0).findViewById(R.id.bt_start).getVisibility());

        // Back is swallowed during the start-up tutorial, so users can't skip it that way.
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dots.getChildAt(2).findViewById(R.id.iv_index).isSelected());
        assertFalse(dots.getChildAt(0).findViewById(R.id.iv_index).isSelected());
        // Pager children aren't kept in page order, so the last page's button is found as the one
        // that is visible.
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.bt_start).getVisibility() == View.VISIBLE) {
                start = pager.getChildAt(i).findViewById(R.id.bt_start);
            }
        }
        int[] button = new int[2], index = new int[2];
        start.getLocationInWindow(button);
        dots.getLocationInWindow(index);
        // The start button must sit fully above the dot row, and the dot row must fit inside the
        // window, so a tap on the button can't hit the dots.
        assertTrue(button[1] + start.getHeight() <= index[1]);
        assertTrue(index[1] + dots.getHeight() <= welcome.getWindow().getDecorView().getHeight());
        tap(start, start.getWidth() / 2f, start.getHeight() / 2f);
        assertTrue((Boolean) SharedData.getSharedData(app, "WELCOME", false));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tutorialFromOptionsOnlyCloses() {
        WelcomeActivity welcome = open("OPTION");
        welcome.findViewById(R.id.btn_close).performClick();
        assertTrue(welcome.isFinishing());
        // From options, close starts nothing and leaves WELCOME as it was.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse((Boolean) SharedData.getSharedData(app, "WELCOME", false));
    }
}
