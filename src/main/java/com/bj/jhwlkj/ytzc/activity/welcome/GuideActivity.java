/*
 * Shows a swipeable sequence of full-screen images, one page per entry of imageRes, with a row of
 * indicator dots beside it. onCreate builds every page and dot up front, and an anonymous
 * PagerAdapter hands those prebuilt views to the pager. MyOnPageChangeListner keeps the dot
 * matching the selected page highlighted. Tapping the last image calls startLogin. It opens
 * LoginActivity only when the launching intent carries IS_RUN_YIN_DAO_PAGE as true, stores false
 * under that key so StartPageActivity skips the guide later, and finishes.
 */
package com.bj.jhwlkj.ytzc.activity.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.LoginActivity;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.util.SPUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    // 新版特性展示vp
    private ViewPager pager;

    private InputStream is;

    // 第一张页面
    private View view1;

    private View view2;
    // 第三张页面
    private View view3,wpage3;

    /**
     * Indicator dots, one per image, at the same index as their page; onPageSelected depends on
     * this alignment.
     */
    private ArrayList<ImageView> mPage = new ArrayList<ImageView>();

    private LinearLayout ll_dao_hang_dian;

    // 点击进入的按钮
    private ImageButton startBtn;

    boolean isShowDiffer = false;

    private boolean hasUpdate = false;

    /**
     * The array order is the page order, and its length sets how many pages and dots are built.
     * The page built from the last entry is the one that leaves the guide.
     */
    private int[] imageRes = new int []{
            R.drawable.welcome_publicitypage_01,
            R.drawable.welcome_publicitypage_02,
            R.drawable.welcome_publicitypage_03,
    };

    /**
     * Each page's ImageView, in page order.
     */
    private ArrayList<ImageView> listImage = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        getIntent();
        getSharedPreferences("updateInfo", 0);
        ll_dao_hang_dian = (LinearLayout) findViewById(R.id.ll_dao_hang_dian);

        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(new MyOnPageChangeListner());

        LayoutInflater inflater = LayoutInflater.from(this);
        // 各个页面的view
        final ArrayList<View> views = new ArrayList<View>();

        // Each pass builds one page and one dot, so views, listImage and mPage grow together and
        // share indexes.
        for (int i=0;i< imageRes.length;i++){
            int imgResId = imageRes[i];
            View view = inflater.inflate(R.layout.welcomepage3, null);
            ImageView iv = (ImageView) view.findViewById(R.id.wpage3);
            iv.setImageResource(imgResId);
            listImage.add(iv);

            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(layoutParams);

            // The first dot starts highlighted to match the pager's initial page 0.
            if (i == 0) {
                imageView.setImageResource(R.drawable.page_now);
            } else {
                imageView.setImageResource(R.drawable.page);
            }
            mPage.add(imageView);
            ll_dao_hang_dian.addView(imageView);
            // The dot row is hidden, so the dots are still updated on each page change but are not
            // visible.
            ll_dao_hang_dian.setVisibility(View.GONE);

            // Only the final page gets a click handler; with three images that is index 2.
            if(i == imageRes.length-1){
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLogin(v);
                    }
                });
            }

            views.add(view);
        }

        // The adapter creates nothing. instantiateItem adds the prebuilt view at that position and
        // returns the view itself as the key, which isViewFromObject compares by identity.
        // destroyItem removes that same view, so it can be added again when the user swipes back.
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));

            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }

        };
        pager.setAdapter(pagerAdapter);

    }

    // 立即体验按钮
    public void startLogin(View v) {
        Intent intent = getIntent();
        // StartPageActivity puts this extra as true. Without it the default is false, and the
        // guide just finishes without opening login.
        boolean isYinDao = intent.getBooleanExtra("IS_RUN_YIN_DAO_PAGE",false);
        if(isYinDao) {
            Intent startIntent = new Intent(this, LoginActivity.class);
            startActivity(startIntent);
        }
        // Written whether or not login was opened. StartPageActivity reads the same key at the
        // next launch and then routes to auto-login or login instead of the guide.
        SPUtils.putBoolean(GuideActivity.this, "IS_RUN_YIN_DAO_PAGE",false);
        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the view's drawable and background only when it holds a BitmapDrawable. A null view
     * or any other drawable type leaves it untouched.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDra = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDra.getBitmap();
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(0);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.isRecycled();
            }
        }
    }

    class MyOnPageChangeListner implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Walks every dot, highlighting the one at position and resetting the rest, so exactly one
         * dot is marked. For example, swiping to page 1 gives dot 1 page_now and dots 0 and 2
         * page.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mPage.size(); i++) {
                ImageView iv = mPage.get(i);
                if (i == position) {
                    iv.setImageResource(R.drawable.page_now);
                } else {
                    iv.setImageResource(R.drawable.page);
                }
            }
        }
    }
}
