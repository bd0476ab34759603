/*
 * Screen that shows one market app's details (icon, name, version, size, date, description,
 * developer and screenshots) along with install, update and progress controls. initData looks up
 * the app from the "packageName" intent extra. initView, which relies on that lookup, binds the
 * views and either attaches to an install task already cached in AppCache or shows the error view.
 * initComplete asks AppManager for fresh details, which come back to mHandler. mHandler also takes
 * install-status codes and redraws the controls, with refreshButton choosing one of four button
 * states from the Application's flags and AppManager's checks.
 */
package com.huawei.gateway.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.gateway.app.bean.Application;
import com.huawei.gateway.app.task.AppInstallTask;
import com.huawei.gateway.app.util.AppCache;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MarketAppDetailActivity extends BaseActivity implements AppManager.IStartAppListener{
    private static final String TAG = "MarketAppDetailActivity";

    /**
     * Handled in mHandler. On success, msg.obj replaces mApplication and the view is redrawn; on
     * failure, the error view is shown.
     */
    public static final int GET_DETAIL_SUCCESS = 50000;
    public static final int GET_DETAIL_FAIL = 50001;

    /**
     * Shared singleton. It is initialized in initComplete, and its caches are cleared in
     * onDestroy.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private AppManager mAppManager;

    private Application mApplication;

    private Gallery mAppScreenShotGallery;

    private ScreenShotAdapter mScreenShotAdapter;

    private ImageView mAppIconIV;

    private TextView mAppNameTV;

    private TextView mAppVersionTV;

    private TextView mAppSizeTV;

    private TextView mAppTimeTV;

    private TextView mAppDescrip1TV;

    private TextView mAppDescrip2TV;

    private TextView mAppDevelperTV;

    private Button mInstallBtn;

    private Button mUpdateBtn;

    private TextView mAlreadyInstallTV;

    private ProgressBar mInstallProgress;

    private TextView mProgressTV;

    /**
     * On failure it redraws the buttons from mApplication's current flags; the begin callback does
     * nothing.
     */
    private AppManager.IAppInstallListener installListener;

    private LinearLayout mEmptyLayout;

    private View pBar;

    private TextView waiting;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mAppManager = new AppManager();
        String packageName = intent.getStringExtra("packageName");

        // The result can be null; initView then shows the error view instead of the details.
        mApplication = mAppManager.getAppByPackageName(packageName);
        // with no app the error view is shown by initView, once the views are set
        if (mApplication != null) {
            LogUtil.d(TAG, "appName=" + mApplication.name + ",appPackage="
                    + mApplication.packageName + ",appId=" + mApplication.id);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.market_app_detail_layout);

        CustomTitle customTitle = (CustomTitle) findViewById(R.id.custom_title);
        customTitle.setBackgroundColor(Color.TRANSPARENT);

        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_view);
        pBar = findViewById(R.id.empty_pb);
        waiting = (TextView) findViewById(R.id.empty_wait);

        mAppIconIV = (ImageView) findViewById(R.id.market_app_icon);

        mAppNameTV = (TextView) findViewById(R.id.market_app_name);
        mAppVersionTV = (TextView) findViewById(R.id.market_app_version);
        mAppSizeTV = (TextView) findViewById(R.id.market_app_size);
        mAppTimeTV = (TextView) findViewById(R.id.market_app_time);
        mAppDescrip1TV = (TextView) findViewById(R.id.app_description1);
        mAppDescrip2TV = (TextView) findViewById(R.id.app_description2);
        // Each tap flips the visibility of both description views. Both show the same text, so if
        // exactly one starts visible, taps swap which one is shown.
        android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAppDescrip1TV
                        .setVisibility((mAppDescrip1TV.getVisibility() == View.VISIBLE) ? View.GONE
                                : View.VISIBLE);
                mAppDescrip2TV
                        .setVisibility((mAppDescrip2TV.getVisibility() == View.VISIBLE) ? View.GONE
                                : View.VISIBLE);
            }
        };
        mAppDescrip1TV.setOnClickListener(onClickListener);
        mAppDescrip2TV.setOnClickListener(onClickListener);


        mAppDevelperTV = (TextView) findViewById(R.id.app_develper);

        mAppScreenShotGallery = (Gallery) findViewById(R.id.app_screenshot_gallery);

        mScreenShotAdapter = new ScreenShotAdapter();
        mAppScreenShotGallery.setAdapter(mScreenShotAdapter);
        mInstallBtn = (Button) findViewById(R.id.app_install);
        mUpdateBtn = (Button) findViewById(R.id.app_update);
        mAlreadyInstallTV = (TextView) findViewById(R.id.app_already_install);
        // Both buttons share one listener, and null views are skipped.
        bindClickListener(btnsOnClickListener, mInstallBtn, mUpdateBtn);

        mInstallProgress = (ProgressBar) findViewById(R.id.app_install_progress);
        // InstallProcess is drawn directly as the progress value, so it is treated as a 0 to 100
        // percentage.
        mInstallProgress.setMax(100);
        mProgressTV = (TextView) findViewById(R.id.app_progress);
        installListener = new AppManager.IAppInstallListener() {

            @Override
            public void onAppInstallFail() {
                refreshButton(mApplication);
            }

            @Override
            public void onAppInstallBegin() {
            }
        };

        // If a task for this package is already in AppCache, it gets this screen's handler and
        // listener, so its status messages reach this instance.
        if (mApplication != null) {
            AppInstallTask appInstallTask = AppCache.getInstance().getTaskbyPackagename(
                    mApplication.packageName);
            // 如果当前 app 正在安装中
            if (appInstallTask != null) {
                appInstallTask.initDetailInfo(mHandler, installListener);
            }
            refreshView(mApplication);
        } else {
            setEmptyContentError();
        }

    }

    /**
     * Install and update follow the same path. A task is looked up in AppCache by package name, or
     * a new one is created. A new task is cached before execute, so a second tap reuses it instead
     * of starting another. A cached task is not executed again; it is only pointed at this
     * screen's handler, listener and progress views.
     */
    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_install:
                case R.id.app_update: {

                    AppInstallTask appInstallTask = AppCache.getInstance().getTaskbyPackagename(
                            mApplication.packageName);
                    if (appInstallTask == null) {
                        appInstallTask = new AppInstallTask(mAppManager, mApplication);
                        AppCache.getInstance().setTask(mApplication.packageName, appInstallTask);
                        appInstallTask.initDetailInfo(mHandler, installListener,
                                mInstallProgress,mProgressTV);
                        appInstallTask.execute();
                    } else {
                        appInstallTask.initDetailInfo(mHandler, installListener,
                                mInstallProgress,mProgressTV);
                    }
                    // 更新当前 app 安装状态
                    mApplication.isInstalling = true;
                    // isInstalling is set right before the redraw so that the progress bar
                    // replaces the buttons at once, without waiting for a status message.
                    refreshButton(mApplication);

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The handler is built with a Callback. Returning false lets Handler.handleMessage run
     * afterwards, which here is the default no-op.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DETAIL_SUCCESS:
                    // A success message with a null obj is ignored, so the empty view stays as it
                    // was.
                    if (msg.obj != null) {
                        setEmptyContentGone();
                        mApplication = (Application) msg.obj;
                        refreshView(mApplication);
                    }
                    break;
                case GET_DETAIL_FAIL:
                    setEmptyContentError();
                    break;
                case 30001:
                    // The isFinishing checks keep late status messages from redrawing a screen
                    // that is closing.
                    if (!isFinishing()) {
                        refreshButton(mApplication);
                    }
                    break;
                case 30000:
                	LogUtil.v(TAG, "mHandler handler msg 30000");
                    if (!isFinishing()) {
                    	LogUtil.v(TAG, "mHandler refreshButton ");
                        refreshButton(mApplication);
                    }
                    break;
                case 30002:
					// Sets the installed layout directly and resets progress to 0%, without
					// calling refreshButton or consulting AppManager.
					if (!isFinishing()) {
						// 安装完成
						mInstallBtn.setVisibility(View.GONE);
		                mAlreadyInstallTV.setVisibility(View.VISIBLE);
		                mUpdateBtn.setVisibility(View.GONE);
		                mInstallProgress.setVisibility(View.GONE);
		                mProgressTV.setVisibility(View.GONE);
		    			mInstallProgress.setProgress(0);
		    			mProgressTV.setText("0%");
					}
						break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void initComplete() {
        // get data
        mAppManager.getMarketAppDetail(this, mHandler, mApplication);
        
        // init icon picture config
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // These options (placeholder for an empty URI, failure image, memory and disk caching) are
        // used for both the icon and the gallery screenshots.
        imageLoader.init(config);
        iconLoadoptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty_icon) // resource or drawable
                .showImageOnFail(R.drawable.ic_failed) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Fills every detail field from the given app, then redraws the screenshots and buttons. The
     * size string is parsed as a byte count: an empty or non-numeric value stays 0 and is
     * formatted as zero bytes, while "2048" is formatted by Formatter.formatFileSize as a kilobyte
     * value.
     */
    private void refreshView(Application application) {
        imageLoader.displayImage(application.iconUri, mAppIconIV, iconLoadoptions);
        mAppNameTV.setText(application.name);
        mAppVersionTV.setText(getString(R.string.app_version) + application.curVersion);
        long size = 0;
        if (!TextUtils.isEmpty(application.size)) {
            try {
                size = Long.valueOf(application.size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAppSizeTV.setText(Formatter.formatFileSize(this, size));

        mAppTimeTV.setText(application.releaseDate);

        mAppDescrip1TV.setText(application.desc);

        mAppDescrip2TV.setText(application.desc);

        mAppDevelperTV.setText(getString(R.string.app_developer) + application.developer);
        // The adapter reads mApplication directly, so a refresh here is needed only when there are
        // screenshots to show.
        if (application.images != null && !application.images.isEmpty()) {
            mScreenShotAdapter.notifyDataSetChanged();
        }
        // Uses the field rather than the parameter; every caller passes mApplication, so the two
        // are the same.
        refreshButton(mApplication);

    }

    /**
     * 刷新按钮状态
     * 
     * @param application
     */
    private void refreshButton(Application application) {
        LogUtil.d(TAG, "app.isInstalling = " + application.isInstalling
                + ",isInstalled=" + mAppManager.isInstalled(application)
                + ",isNeedUpdate="+ mAppManager.isNeedUpdate(application));
    	// The states are checked in order of precedence: installing, then not installed, then
    	// needs update, then installed. For example, an installed app with an update available
    	// that is not installing shows only the update button. While installing, a null
    	// installStatus shows 0%, and an InstallProcess of 45 sets the bar to 45 and the text to
    	// "45%".
    	if (application.isInstalling) {
            mInstallBtn.setVisibility(View.GONE);
            mAlreadyInstallTV.setVisibility(View.GONE);
            mUpdateBtn.setVisibility(View.GONE);
            mInstallProgress.setVisibility(View.VISIBLE);
            mProgressTV.setVisibility(View.VISIBLE);
			if (application.installStatus == null) {
				mInstallProgress.setProgress(0);
				mProgressTV.setText("0%");
			} else {
				LogUtil.e(TAG, " Process = " + application.installStatus.InstallProcess);
				mInstallProgress.setProgress(application.installStatus.InstallProcess);
				mProgressTV.setText(application.installStatus.InstallProcess + "%");
			}
    	} else if (!mAppManager.isInstalled(application)) {
            mInstallBtn.setVisibility(View.VISIBLE);
            mAlreadyInstallTV.setVisibility(View.GONE);
            mUpdateBtn.setVisibility(View.GONE);
            mInstallProgress.setVisibility(View.GONE);
            mProgressTV.setVisibility(View.GONE);
            mInstallProgress.setProgress(0);
            mProgressTV.setText("0%");
        }  else if (mAppManager.isNeedUpdate(application)) {
            mInstallBtn.setVisibility(View.GONE);
            mAlreadyInstallTV.setVisibility(View.GONE);
            mUpdateBtn.setVisibility(View.VISIBLE);
            mInstallProgress.setVisibility(View.GONE);
            mProgressTV.setVisibility(View.GONE);
            mInstallProgress.setProgress(0);
            mProgressTV.setText("0%");
        } else {
            mInstallBtn.setVisibility(View.GONE);
            mAlreadyInstallTV.setVisibility(View.VISIBLE);
            mUpdateBtn.setVisibility(View.GONE);
            mInstallProgress.setVisibility(View.GONE);
            mProgressTV.setVisibility(View.GONE);
            mInstallProgress.setProgress(0);
            mProgressTV.setText("0%");
            
        }

    }

    private DisplayImageOptions iconLoadoptions;
    /**
     * Used only for gallery screenshots. When the app's imageTag is "H" (case-insensitive) and the
     * loaded bitmap is portrait, the bitmap is rotated 270 degrees, so a 480x800 image is shown as
     * 800x480. Landscape bitmaps and other tags are left as loaded.
     */
    private ImageLoadingListener imgLoadListener = new ImageLoadingListener() {
        public void onLoadingStarted(String paramString, View paramView) {
        }

        public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
        }

        public void onLoadingComplete(String paramString,
                View paramView, Bitmap bitmap) {
            LogUtil.d(TAG, "imgLoadListener onLoadingComplete() ");
            if (mApplication.imageTag ==null) {
                LogUtil.d(TAG, "imgLoadListener imageTag == null   !!! ");
            } else {
                LogUtil.d(TAG, "imgLoadListener imageTag =" +mApplication.imageTag);
            }
            if ((mApplication.imageTag != null) 
                
                    && (mApplication.imageTag.equalsIgnoreCase("H"))
                    && (paramView != null)
                    && (bitmap != null)
                    ) {

                int orgWidth = bitmap.getWidth();
                int orgHeight = bitmap.getHeight();
                LogUtil.d(TAG, "imgLoadListener onLoadingComplete() imageTag == H  orgWidth=" +orgWidth+";  orgHeight=" +orgHeight );
                if (orgWidth < orgHeight) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(270);
                    Bitmap reBM = Bitmap.createBitmap(bitmap, 0, 0, orgWidth, orgHeight, matrix, true);
                    ImageView iv = (ImageView)paramView;
                    iv.setImageBitmap(reBM);
                    LogUtil.d(TAG, "imgLoadListener onLoadingComplete() end  H  rotate to S--- ");
                }
            }
        }

        public void onLoadingCancelled(String paramString, View paramView) {
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the caches of the shared singleton, so images loaded for other screens must also
        // be fetched again.
        imageLoader.clearDiscCache();
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    private void setEmptyContentGone() {
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the spinner with a failure icon and the error text, without changing mEmptyLayout's
     * own visibility.
     */
    private void setEmptyContentError() {

        pBar.setVisibility(View.GONE);
        waiting.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.ic_apply_fail, 0, 0);
        waiting.setText(getResources().getString(R.string.host_info_erro));
    }

    /**
     * Reads mApplication.images on every call. When there is no app or no image list, the count is
     * 0 and items are null.
     */
    public class ScreenShotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mApplication != null && mApplication.images != null ? mApplication.images.size()
                    : 0;
        }

        @Override
        public Object getItem(int position) {
            return mApplication != null && mApplication.images != null ? mApplication.images
                    .get(position) : null;
        }

        @Override
        public long getItemId(int id) {
            // The item id is simply the position.
            return id;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Inflates a fresh item view on each call and loads images.get(position) with
            // imgLoadListener, so portrait "H" images are rotated.
            LayoutInflater layoutInflater = LayoutInflater.from(MarketAppDetailActivity.this);
            View view = layoutInflater.inflate(R.layout.market_app_gallery_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.market_app_gallery_image);
            if ((mApplication != null) &&
                    (mApplication.images != null)) {
                 imageLoader.displayImage(mApplication.images.get(position), imageView,
                         iconLoadoptions, imgLoadListener);
            }
            return view;
        }

    }
    
    /**
     * Attaches the listener to each given view, skipping nulls; nothing is attached when the
     * listener itself is null.
     */
    private void bindClickListener(View.OnClickListener listener, View... views) {
        for (View v : views) {
            if (listener != null && v != null) {
            v.setOnClickListener(listener);
            }
        }
    }

    /**
     * Both start callbacks only redraw the buttons from the current state.
     */
    @Override
    public void onAppStart() {
        refreshButton(mApplication);
    }

    @Override
    public void onAppStartFail(String actions) {
        refreshButton(mApplication);        
    }

}
