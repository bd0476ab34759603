/*
 * Shows a three-page swipe guide on the first launch and goes straight to GuideHilinkActivity on
 * later launches. initData reads a boolean from the "table_guide" preferences to choose between
 * the two. Only the first-run path calls initGuideView, which builds the pages, a row of indicator
 * dots and the controls on the last page. MyPagerAdapter serves views from mViewList to the pager,
 * and MyOnPageChangeListener moves the lit dot, with mPreSelectedBt holding the dot that is
 * currently lit so it can be reset.
 */
package com.huawei.gateway.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.gateway.home.GuideHilinkActivity;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.adapter.UIViewPagerAdapter;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.util.PreUtil;
import com.huawei.library.googleanalytics.GoogleAnalyticsParser;
import com.huawei.rumate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Guide Interface class
 *
 */
public class GuideActivity extends BaseActivity {
    private static final String TAG = "GuideActivity";
    /**
     * Preference file and key for the first-run flag; the key is written true as soon as the guide
     * has been built.
     */
    private static final String GUIDE_PREFERENCE = "table_guide";
    private static final String GUIDE_FISRT_INIT = "first_init";
    private ViewPager mPager;
    /**
     * Page views in display order; the adapter indexes this list by pager position, and the
     * indicator gets one dot per entry.
     */
    private List<View> mViewList = new ArrayList<View>();
    /**
     * The dot currently drawn as selected, kept so onPageSelected can turn it back to normal
     * before lighting the next one.
     */
    private ImageView mPreSelectedBt;
    private LinearLayout mNumLayout;
    private Button enterHome;
    private CheckBox guideCheckbox;
    private TextView guideProtocol;
    @Override
    protected void initData() {
        // Swipe-back is turned off before either path is taken.
        this.setSwipeBackEnable(false);
        // When file logging is on, the log folder under external storage is created up front;
        // mkdirs also creates any missing parent folders, and its result is not checked.
        if (LogUtil.IS_NEED_FILELOG) {
            String LOG_FOLDER = Environment.getExternalStorageDirectory()
                    .getPath() + "/Rumate/log";
            File folder = new File(LOG_FOLDER);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        PreUtil util = new PreUtil(getApplicationContext(), GUIDE_PREFERENCE);

        // A missing key leaves hasInit false, so a fresh install shows the guide.
        boolean hasInit = false;
        if (util.containsKey(GUIDE_FISRT_INIT)) {
            hasInit = util.getBoolean(GUIDE_FISRT_INIT, false);
        }
        if (hasInit) {
            goToActivity(new Intent(this, GuideHilinkActivity.class), true);
        } else {
            initGuideView();
            // The flag is saved when the pages are built, not when the enter button is tapped, so
            // every later launch skips the guide even if this one was left before the last page.
            util.saveBoolean(GUIDE_FISRT_INIT, true);
        }
    }

    /**
     * Empty because the layout is only set in initGuideView; on the redirect path no content view
     * is set.
     */
    protected void initView() {

    }

    private void initGuideView() {
        setContentView(R.layout.guide_activity);
        this.mPager = (ViewPager) this.findViewById(R.id.pager);
        LayoutInflater inflater = LayoutInflater.from(this
                .getApplicationContext());

        View view1;
        View view2;
        View view3;
        view1 = inflater.inflate(R.layout.guide_layout_1, null);
        view2 = inflater.inflate(R.layout.guide_layout_2, null);
        view3 = inflater.inflate(R.layout.guide_layout_3, null);
        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);
        // Only the third page carries the enter button, the analytics checkbox and the protocol
        // link.
        enterHome = (Button) view3.findViewById(R.id.enter_rumate);
        guideCheckbox = (CheckBox) view3.findViewById(R.id.guide_checkbox);
        guideProtocol = (TextView) view3.findViewById(R.id.guide_protocol);
        PreUtil preference = new PreUtil(this,"google_analytics");
        // The checkbox starts from the same "google_analytics"/"isOpen" preference that
        // AboutActivity's consent dialog reads, defaulting to on; it is set before its listener is
        // attached, so this initial state does not reach GoogleAnalyticsParser.
        guideCheckbox.setChecked(preference.getBoolean("isOpen", true));

        this.mNumLayout = (LinearLayout) this.findViewById(R.id.num_layout);
        // The selected-dot bitmap is decoded only for its size, which every dot then uses, so both
        // drawables are shown at the selected one's dimensions.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_dote_choose);
        for (int i = 0; i < mViewList.size(); i++) {
            ImageView bt = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    bitmap.getWidth(), bitmap.getHeight());
            // A 10 pixel gap to the right of every dot, the last one included.
            params.rightMargin = 10;
            bt.setLayoutParams(params);

            // With three pages this adds three dots, the first lit and remembered as selected, so
            // child i of mNumLayout is the dot for page i.
            if (i <= 0) {
                bt.setBackgroundResource(R.drawable.ic_dote_choose);
                mPreSelectedBt = bt;
            } else {
                bt.setBackgroundResource(R.drawable.ic_dote_normal);
            }
            this.mNumLayout.addView(bt);
        }
        // The pager reaches MyPagerAdapter through the UIViewPagerAdapter wrapper rather than
        // directly.
        mPager.setAdapter(new UIViewPagerAdapter(new MyPagerAdapter()));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        enterHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                goToActivity(new Intent(GuideActivity.this, GuideHilinkActivity.class), true);
            }
        });
        guideCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is passed on at once, unlike AboutActivity, where the choice waits
                // for the OK button.
                GoogleAnalyticsParser.isOpen(GuideActivity.this, isChecked);
            }
        });
        guideProtocol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the consumer page address from resources in whatever app handles VIEW for
                // it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri
                        .parse(getResources().getString(R.string.html_consumer)));
                startActivity(intent);
            }
        });
    }

    class MyPagerAdapter implements UIViewPagerAdapter.UIPagerAdapterInterface {
        @Override
        public int getCount() {
            // mViewList is created with the activity, so the branch returning 0 is only a guard.
            return null == GuideActivity.this.mViewList ? 0
                    : GuideActivity.this.mViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instance that instantiateItem added for this position.
            LogUtil.i(TAG, "destroy item: " + position);
            ((ViewPager) container).removeView(GuideActivity.this.mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the page view at child index 0 and returns the view itself as the page key.
            LogUtil.i(TAG, "instantiate item: " + position);
            ((ViewPager) container).addView(GuideActivity.this.mViewList.get(position), 0);
            return GuideActivity.this.mViewList.get(position);
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {

        }

        @Override
        public void onPageScrolled(int position, float rate, int offset) {

        }

        /**
         * Resets the previous dot, then lights the child of mNumLayout at the new position; moving
         * from page 0 to page 2 turns dot 0 normal and dot 2 chosen. It relies on child i being
         * the dot for page i, as the loop in initGuideView adds them.
         */
        @Override
        public void onPageSelected(int position) {
            LogUtil.d(TAG, "onPageSelected - position = " + position);
            if (GuideActivity.this.mPreSelectedBt != null) {
                GuideActivity.this.mPreSelectedBt
                        .setBackgroundResource(R.drawable.ic_dote_normal);
            }
            ImageView currentBt = (ImageView) GuideActivity.this.mNumLayout
                    .getChildAt(position);
            currentBt.setBackgroundResource(R.drawable.ic_dote_choose);
            GuideActivity.this.mPreSelectedBt = currentBt;
        }

    }

    @Override
    protected void initComplete() {

    }
}
