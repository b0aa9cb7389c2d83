/*
 * Shows a three-page swipe introduction in a pager, with a row of page dots that is rebuilt each
 * time the page changes. The start button on the last page and the close button both call
 * goActivity. When the screen was started with type INTRO, goActivity saves the WELCOME flag and
 * opens MainActivity with an empty url; when started from options, it only closes. The back key is
 * ignored, so those two buttons are the only ways out.
 */
package kr.co.valdaren.YonhapNewsSpain.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;

public class WelcomeActivity extends BaseFragmentActivity implements View.OnClickListener {

    ViewPager viewPager;

    Context mContext;

    /**
     * The two arrays are parallel and indexed by page position; getCount uses topImage's length,
     * so bottomImage needs at least as many entries.
     */
    int[] topImage = {R.drawable.wc_img_txt1, R.drawable.wc_img_txt2, R.drawable.wc_img_txt4};
    int[] bottomImage = {R.drawable.wc_img_view1, R.drawable.wc_img_view2, R.drawable.wc_img_view4};

    LinearLayout ll_page_index;
    String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Callers must pass a "type" extra holding a Type name; goActivity compares against it.
        mType = getIntent().getExtras().getString("type");
        setContentView(R.layout.act_welcome);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_close).setOnClickListener(this);

        viewPager = findViewById(R.id.pager);

        ll_page_index = findViewById(R.id.ll_page_index);

        ViewPagerAdapter mAdapter = new ViewPagerAdapter(mContext);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Asks the parent not to intercept touches, so swipes reach the pager. Returning
                // false leaves the normal pager handling in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPageIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Draws the dots for the first page, which is shown without a page-selected callback.
        setPageIndex(0);
    }

    public class ViewPagerAdapter extends PagerAdapter {

        LayoutInflater inflater;
        Context context;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return topImage.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the inflated view as the page key, so a page matches by
            // identity. The root of item_welcome must be a LinearLayout for this cast and the one
            // in destroyItem.
            return v == ((LinearLayout) obj);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_welcome, container, false);

            ImageView iv_top = view.findViewById(R.id.iv_top);
            ImageView iv_bottom = view.findViewById(R.id.iv_bottom);
            iv_top.setBackgroundResource(topImage[position]);
            iv_bottom.setBackgroundResource(bottomImage[position]);

            TextView tv_start = view.findViewById(R.id.bt_start);
            tv_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goActivity();
                }
            });

            // The start button is shown only on the last page: with three images, position 2.
            if (position >= (topImage.length - 1)) {
                tv_start.setVisibility(View.VISIBLE);
            } else {
                tv_start.setVisibility(View.INVISIBLE);
            }

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((LinearLayout) object);
        }

    }


    /**
     * Rebuilds one dot per page each time and marks only the dot at index as selected.
     */
    private void setPageIndex(int index) {
        ll_page_index.removeAllViews();

        for (int idx = 0; idx < topImage.length; idx++) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mIndexView = mInflater.inflate(R.layout.layout_page_index, null);

            ImageView iv_index = mIndexView.findViewById(R.id.iv_index);

            if (idx == index) {
                iv_index.setSelected(true);
            } else {
                iv_index.setSelected(false);
            }

            ll_page_index.addView(mIndexView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                goActivity();
                break;
        }
    }

    /**
     * With type INTRO, the WELCOME flag is set before MainActivity starts; with type OPTION, the
     * screen only closes.
     */
    private void goActivity() {
        if(mType.equals(Type.INTRO.name())) {
            SharedData.saveSharedData(mContext, SharedData.Type.WELCOME.name(), new Boolean(true));
            Intent mIntent = new Intent(mContext, MainActivity.class);
            mIntent.putExtra("url", "");
            startActivity(mIntent);
        }
        finish();
    }


    /**
     * Back is swallowed, so the user must leave through the close or start button.
     */
    @Override
    public void onBackPressed() {
        // back is ignored on the welcome screen
    }

    public enum Type {
        INTRO, OPTION
    }

}
