package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launches() {
        IntroActivity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertNotNull(a.findViewById(android.R.id.content));
    }
}
