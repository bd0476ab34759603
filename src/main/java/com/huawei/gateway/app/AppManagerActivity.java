/*
 * Builds a two-tab screen of the router's apps. The installed tab is filled page by page through
 * AppManager as the list scrolls; the market tab loads its first page the first time it is shown,
 * and later pages from its footer row. Results arrive as listener callbacks or as handler messages
 * decoded in handlerMessage; the operation callbacks post to the UI thread before touching views.
 * Market rows are marked installed after each page and on resume. Tapping an installed app fetches
 * its state and opens a dialog to start, stop, uninstall, clean or reach its phone app; the allow
 * switch follows the router without echoing back.
 */
package com.huawei.gateway.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.atp.bean.AppInstandBean;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.gateway.app.bean.App;
import com.huawei.gateway.app.bean.AppStatus;
import com.huawei.gateway.app.bean.Application;
import com.huawei.gateway.app.bean.InstalledAppNum;
import com.huawei.gateway.app.controller.Allow3rdpartappController;
import com.huawei.gateway.app.controller.InstalledAppNumController;
import com.huawei.gateway.app.controller.QueryInstalledController;
import com.huawei.gateway.app.download.DownloadAppManager;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The router's apps: the installed ones (started, stopped, uninstalled, cleaned, with their phone
 * companion app) and the market's, whose rows open MarketAppDetailActivity. The "allow third-party
 * apps" switch sits above both lists.
 */
public class AppManagerActivity extends BaseActivity implements View.OnClickListener, AppManager.IOperateAppListener,
        AppManager.IStartAppListener {
    private static final String TAG = "AppManagerActivity";

    /** Installed apps fetched per request. */
    private static final int PAGE_SIZE = 10;

    /** AppManager's handler messages: icons (20000/20001) and market pages (10000/10001). */
    private static final int MSG_ICON_SAVED = 20000;

    private static final int MSG_ICON_FAILED = 20001;

    private static final int MSG_MARKET_PAGE = 10000;

    private static final int MSG_MARKET_FAILED = 10001;

    private AppManager mAppManager;

    private DownloadAppManager mDownloadManager;

    private Allow3rdpartappController mAllowController;

    /**
     * Replaced whole by each successful callback, never appended to here; the copy means later
     * changes to AppManager's list do not reach the adapter until the next callback.
     */
    private List<App> mInstalled = new ArrayList<App>();

    /**
     * Index-aligned with the market rows; a position at or past its size is the footer row.
     */
    private List<Application> mMarket = new ArrayList<Application>();

    /**
     * Cleared by onNoMoreApps and set again when loadInstalled restarts, it stops the scroll
     * listener asking for more.
     */
    private boolean hasMoreInstalled = true;

    /**
     * Set before each installed-list request and cleared in every list callback, so a scroll
     * cannot start a second request while one is pending.
     */
    private boolean isLoading = false;

    /**
     * Set on the first switch to the market tab, before the request, so later switches never
     * request that page again, even after a failure.
     */
    private boolean isMarketLoaded = false;

    private ListView mInstalledList;

    private ListView mMarketList;

    private TextView mInstalledTab;

    private TextView mMarketTab;

    private TextView mCountTx;

    private CheckBox mAllowCb;

    private BaseAdapter mInstalledAdapter;

    private BaseAdapter mMarketAdapter;

    private AppManager.IGetApplistListener mListListener = new AppManager.IGetApplistListener() {
        @Override
        public void onGetAppsSuccess(List<App> appList) {
            isLoading = false;
            // Replaces rather than appends, so the adapter shows exactly the list of the latest
            // callback.
            mInstalled = new ArrayList<App>(appList);
            mInstalledAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGetAppsFail() {
            isLoading = false;
            ToastUtil.showShortToast(AppManagerActivity.this, R.string.app_manager_load_fail);
        }

        @Override
        public void onNoMoreApps() {
            isLoading = false;
            // Only here does paging stop; a failure leaves hasMoreInstalled set, so the next
            // scroll to the end tries again.
            hasMoreInstalled = false;
        }
    };

    private CompoundButton.OnCheckedChangeListener mAllowListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
            // The new state is sent at once; on failure the box is turned back through
            // setAllowChecked, which detaches this listener first, so the undo is not sent.
            mAllowController.setAllowInstall(isChecked, new IControllerCallback() {
                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object result) {
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, Object result) {
                    ToastUtil.showShortToast(AppManagerActivity.this,
                            getString(R.string.app_manager_operate_fail, getString(R.string.app_manager_allow)));
                    setAllowChecked(!isChecked);
                }
            });
        }
    };

    @Override
    protected void initData() {
        mAppManager = new AppManager();
        // Routes start, stop, uninstall and clean results to this activity's callbacks.
        mAppManager.setIOperateAppListener(this);
        mDownloadManager = new DownloadAppManager(this);
        mAllowController = new Allow3rdpartappController();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.app_manager);
        mInstalledTab = (TextView) findViewById(R.id.install);
        mMarketTab = (TextView) findViewById(R.id.app_market_tab);
        mCountTx = (TextView) findViewById(R.id.app_installed_count);
        mAllowCb = (CheckBox) findViewById(R.id.app_allow_third_party);
        mInstalledList = (ListView) findViewById(R.id.install_app_list);
        mMarketList = (ListView) findViewById(R.id.market_app_list);
        // Both tabs share onClick, which shows the installed list only for the install id.
        bindOnClickListener(this, mInstalledTab, mMarketTab);

        mInstalledAdapter = new InstalledAdapter();
        mInstalledList.setAdapter(mInstalledAdapter);
        mInstalledList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openApp(mInstalled.get(position));
            }
        });
        // The next page of installed apps is asked for when the list is scrolled to its end.
        mInstalledList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Example: 10 rows, first 4, 6 visible gives 4 + 6 >= 10, so the next page is
                // asked for; total 0 asks nothing before the first load, and isLoading stops
                // repeats while scrolling.
                if (total > 0 && first + visible >= total && hasMoreInstalled && !isLoading) {
                    isLoading = true;
                    mAppManager.getMoreAppList(mListListener, mHandler, null);
                }
            }
        });

        View more = LayoutInflater.from(this).inflate(R.layout.app_market_footer, mMarketList, false);
        // The footer is the load-more row; it sits after the adapter's rows, so its position
        // equals mMarket.size().
        mMarketList.addFooterView(more);
        mMarketAdapter = new MarketAdapter();
        mMarketList.setAdapter(mMarketAdapter);
        mMarketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < mMarket.size()) {
                    Intent intent = new Intent(AppManagerActivity.this, MarketAppDetailActivity.class);
                    // Only the package name is passed on.
                    intent.putExtra("packageName", mMarket.get(position).packageName);
                    goToActivity(intent, false);
                } else {
                    showProgDialog(null, getString(R.string.app_manager_loading));
                    // The reply comes back as MSG_MARKET_PAGE or MSG_MARKET_FAILED, and either one
                    // closes the progress dialog.
                    mAppManager.getNextPage(AppManagerActivity.this, mHandler);
                }
            }
        });
        // Opens on the installed tab, which does not load the market.
        showTab(true);
    }

    @Override
    protected void initComplete() {
        ImageLoader loader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; it is set up once, with defaults, before the
        // market rows call displayImage.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // The switch listener is attached only in one of these callbacks, so toggling the box
        // before the reply sends nothing.
        mAllowController.queryAllow3rdpartapp(new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                // Any reply other than Boolean.TRUE, null included, shows the box unchecked.
                setAllowChecked(Boolean.TRUE.equals(result));
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                // The switch still sends what the user chooses, though the router's state is unknown.
                mAllowCb.setOnCheckedChangeListener(mAllowListener);
            }
        });
        loadInstalled();
    }

    private void setAllowChecked(boolean checked) {
        // Detaching first keeps a change made in code from being sent to the router as the user's
        // choice.
        mAllowCb.setOnCheckedChangeListener(null);
        mAllowCb.setChecked(checked);
        mAllowCb.setOnCheckedChangeListener(mAllowListener);
    }

    /** The installed count sizes the list; the list is then read again from its start. */
    private void loadInstalled() {
        new InstalledAppNumController().getInfo(new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                // A reply of any other type counts as 0 installed apps.
                int total = result instanceof InstalledAppNum ? ((InstalledAppNum) result).Total : 0;
                mCountTx.setText(getString(R.string.app_manager_installed_count, total));
                mAppManager.initIndex(total, PAGE_SIZE);
                hasMoreInstalled = true;
                // Both flags are set before the request, so a scroll while it is pending does not
                // page ahead.
                isLoading = true;
                mAppManager.getRefreshAppList(mListListener, mHandler, null);
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                ToastUtil.showShortToast(AppManagerActivity.this, R.string.app_manager_load_fail);
            }
        });
    }

    private void showTab(boolean installed) {
        mInstalledTab.setSelected(installed);
        mMarketTab.setSelected(!installed);
        mInstalledList.setVisibility(installed ? View.VISIBLE : View.GONE);
        mMarketList.setVisibility(installed ? View.GONE : View.VISIBLE);
        // Runs only on the first switch to the market tab; switching back and forth never repeats
        // it.
        if (!installed && !isMarketLoaded) {
            isMarketLoaded = true;
            // Closed in handlerMessage by either market message.
            showProgDialog(null, getString(R.string.app_manager_loading));
            // From page 0 this is the first page, cached or fetched.
            mAppManager.getLastPage(this, mHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail page may have installed a market app (on its own copy of the entry): the
        // router is asked again.
        if (!mMarket.isEmpty()) {
            // Runs only after a market page has arrived; before that there is nothing to mark.
            queryInstalled();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_ICON_SAVED:
            // Saved or failed, the installed rows are redrawn; a row whose icon is still
            // unreadable keeps the launcher icon.
            case MSG_ICON_FAILED:
                mInstalledAdapter.notifyDataSetChanged();
                break;
            case MSG_MARKET_PAGE:
                closeProgressDialog();
                // A null page closes the dialog but keeps the current list and its marks.
                if (msg.obj != null) {
                    // The page replaces the whole list, so the install marks are asked for again
                    // for the new entries.
                    mMarket = new ArrayList<Application>((List<Application>) msg.obj);
                    mMarketAdapter.notifyDataSetChanged();
                    queryInstalled();
                }
                break;
            case MSG_MARKET_FAILED:
                closeProgressDialog();
                ToastUtil.showShortToast(this, R.string.app_manager_market_fail);
                break;
            default:
                break;
        }
    }

    /** Marks the market apps the router has installed already. */
    private void queryInstalled() {
        new QueryInstalledController().query(mMarket, new IControllerCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                if (result == null) {
                    return;
                }
                // Every reply entry is compared with every market app by package name, so
                // duplicates in either list are all updated; apps absent from the reply keep their
                // previous mark.
                for (AppInstandBean bean : (List<AppInstandBean>) result) {
                    for (Application app : mMarket) {
                        if (TextUtils.equals(app.packageName, bean.PackageName)) {
                            app.isinstall = bean.Status;
                        }
                    }
                }
                mMarketAdapter.notifyDataSetChanged();
            }

            // A failure leaves every mark as it was.
            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the installed tab selects the market tab.
        showTab(v.getId() == R.id.install);
    }

    /** Reads the app's running state, then shows what can be done with it. */
    private void openApp(final App app) {
        showProgDialog(null, getString(R.string.app_manager_loading));
        // Running and stopped both open the same dialog, which reads app.status to offer Start or
        // Stop.
        mAppManager.getAppStatus(app, new AppManager.IGetAppStatusListener() {
            @Override
            public void onStoped() {
                closeProgressDialog();
                showAppDialog(app);
            }

            @Override
            public void onRunning() {
                closeProgressDialog();
                showAppDialog(app);
            }

            @Override
            public void onGetStatusFailed() {
                closeProgressDialog();
                ToastUtil.showShortToast(AppManagerActivity.this, R.string.app_status_error);
            }
        });
    }

    private void showAppDialog(final App app) {
        // A missing status counts as stopped, so the dialog offers Start.
        final boolean running = app.status != null && app.status.State == AppStatus.APPSTATUS_RUNNING;
        View view = LayoutInflater.from(this).inflate(R.layout.app_operate_dialog, null);
        ((TextView) view.findViewById(R.id.app_dialog_intro)).setText(
                getString(R.string.app_introduction) + ": " + nonNull(app.info.Description));
        ((TextView) view.findViewById(R.id.app_dialog_data)).setText(
                getString(R.string.app_data) + ": " + (app.status == null ? "" : nonNull(app.status.Data)));
        ((TextView) view.findViewById(R.id.app_dialog_cache)).setText(
                getString(R.string.app_cache) + ": " + (app.status == null ? "" : nonNull(app.status.Memory)));
        TextView start = (TextView) view.findViewById(R.id.app_dialog_start);
        start.setText(running ? R.string.app_stop : R.string.app_start);
        View phone = view.findViewById(R.id.app_dialog_phone);
        // The phone button shows only when the app has an Android download URL.
        phone.setVisibility(TextUtils.isEmpty(app.info.AndroidDownloadURL) ? View.GONE : View.VISIBLE);
        final Dialog dialog = new CustomAlertDialog.Builder(this).setTitle(app.info.Name).setView(view).create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // running is the value captured when the dialog was built, not read again at the
                // click.
                operate(v.getId(), app, running);
            }
        };
        bindOnClickListener(listener, start, phone, view.findViewById(R.id.app_dialog_uninstall),
                view.findViewById(R.id.app_dialog_clear_data), view.findViewById(R.id.app_dialog_clear_cache));
        dialog.show();
    }

    private void operate(int id, final App app, boolean running) {
        switch (id) {
            case R.id.app_dialog_start:
                if (running) {
                    confirm(getString(R.string.app_stop_sure, app.info.Name), new Runnable() {
                        @Override
                        public void run() {
                            // While this flag is set, the row shows the changing text instead of
                            // running or stopped.
                            app.isStoping = true;
                            mAppManager.stop(app);
                        }
                    });
                } else {
                    // Start runs without confirmation; stop and uninstall ask first.
                    app.isStarting = true;
                    mAppManager.start(app, this);
                }
                break;
            case R.id.app_dialog_uninstall:
                confirm(getString(R.string.app_uninstall_sure, app.info.Name), new Runnable() {
                    @Override
                    public void run() {
                        showProgDialog(null, getString(R.string.app_uninstall_app));
                        // The progress dialog stays until onAppUninstall or onAppOperateFail
                        // closes it.
                        mAppManager.uninstall(app);
                    }
                });
                break;
            case R.id.app_dialog_clear_data:
                // Cleaning data or cache has no confirmation or progress dialog; only a toast
                // reports the result.
                mAppManager.cleanData(app);
                break;
            case R.id.app_dialog_clear_cache:
                mAppManager.cleanMemory(app);
                break;
            case R.id.app_dialog_phone:
                openPhoneApp(app);
                break;
            default:
                break;
        }
    }

    /** The companion app opens when the phone has it; otherwise it is downloaded and installed. */
    private void openPhoneApp(App app) {
        try {
            // A launch intent exists only when the companion app is installed on the phone, so
            // this is the installed test.
            if (getPackageManager().getLaunchIntentForPackage(app.info.PackageName) != null) {
                mDownloadManager.openClientApp(app.info.PackageName);
            } else {
                mDownloadManager.updatePhoneApp(app);
                ToastUtil.showShortToast(this, R.string.app_manager_phoneapp_downloading);
            }
        } catch (Exception e) {
            // Any exception from the lookup or the download manager ends in a log line and a
            // failure toast.
            LogUtil.e(TAG, "phone app of " + app.info.PackageName + ": " + e.getMessage());
            ToastUtil.showShortToast(this, R.string.app_install_fail);
        }
    }

    private void confirm(String message, final Runnable action) {
        // Cancel only closes the dialog; only OK runs the action.
        new CustomAlertDialog.Builder(this).setTitle(getString(R.string.dialog_warning_title)).setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                }).show();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private void refreshInstalled() {
        // Posted to the UI thread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInstalledAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAppStart() {
        refreshInstalled();
    }

    @Override
    public void onAppStartFail(String appOperate) {
        // A failed start shows the same failure toast as any other operation.
        onAppOperateFail(appOperate);
    }

    @Override
    public void onAppStoped() {
        refreshInstalled();
    }

    /** An uninstall changes the count, so the list is read again. */
    @Override
    public void onAppUninstall() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                ToastUtil.showShortToast(AppManagerActivity.this, R.string.app_uninstall_success);
                // loadInstalled reads the count again and restarts paging from the start, so the
                // removed app leaves the list.
                loadInstalled();
            }
        });
    }

    @Override
    public void onAppCleanMemory() {
        showDone(R.string.app_clear_cache);
    }

    @Override
    public void onAppCleanData() {
        showDone(R.string.app_clear_data);
    }

    private void showDone(final int actionId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(AppManagerActivity.this,
                        getString(R.string.app_manager_done, getString(actionId)));
            }
        });
    }

    @Override
    public void onAppOperateFail(final String appOperate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                // The rows are redrawn so each one's status text matches its app's flags after the
                // failure.
                ToastUtil.showShortToast(AppManagerActivity.this, getString(R.string.app_manager_operate_fail, appOperate));
                mInstalledAdapter.notifyDataSetChanged();
            }
        });
    }

    private class InstalledAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mInstalled.size();
        }

        @Override
        public Object getItem(int position) {
            return mInstalled.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since the rows carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every view in the row is set below, so nothing from an
            // earlier app remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.app_installed_item,
                        parent, false);
            }
            App app = mInstalled.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.install_app_icon);
            // The icon file is written by AppManager; until then (or if it is unreadable) the
            // launcher icon stands in.
            Bitmap bitmap = app.iconLocalUrl == null ? null : BitmapFactory.decodeFile(app.iconLocalUrl);
            // bitmap is null for a null path or an unreadable file; the file is decoded from disk
            // on every getView call.
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else {
                icon.setImageResource(R.drawable.ic_launcher);
            }
            ((TextView) convertView.findViewById(R.id.install_app_name)).setText(app.info.Name);
            ((TextView) convertView.findViewById(R.id.install_app_size)).setText(
                    getString(R.string.app_version) + nonNull(app.info.Version));
            // A missing status counts as stopped, and a start or stop in progress shows as
            // changing whatever the reported state.
            boolean running = app.status != null && app.status.State == AppStatus.APPSTATUS_RUNNING;
            ((TextView) convertView.findViewById(R.id.install_app_status)).setText(
                    app.isStarting || app.isStoping ? R.string.app_manager_changing
                            : running ? R.string.app_manager_running : R.string.app_manager_stopped);
            return convertView;
        }
    }

    private class MarketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMarket.size();
        }

        @Override
        public Object getItem(int position) {
            return mMarket.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.app_market_item,
                        parent, false);
            }
            Application app = mMarket.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.market_app_icon);
            // The placeholder is set first, so a recycled row never shows the previous app's icon
            // while the new one loads.
            icon.setImageResource(R.drawable.ic_launcher);
            if (!TextUtils.isEmpty(app.iconUri)) {
                ImageLoader.getInstance().displayImage(app.iconUri, icon);
            }
            ((TextView) convertView.findViewById(R.id.market_app_name)).setText(app.name);
            // the market gives the size in bytes
            ((TextView) convertView.findViewById(R.id.market_app_size)).setText(!TextUtils.isEmpty(app.size)
                    && TextUtils.isDigitsOnly(app.size) ? Formatter.formatFileSize(AppManagerActivity.this, Long.parseLong(app.size)) : app.size);
            TextView state = (TextView) convertView.findViewById(R.id.market_app_state);
            // Whether the row shows as installed is decided by AppManager from the entry.
            boolean installed = mAppManager.isInstalled(app);
            state.setText(installed ? R.string.app_manager_installed : R.string.app_not_install);
            // Resource 0 clears the background and the left icon of an installed row, undoing what
            // a recycled not-installed row had set.
            state.setBackgroundResource(installed ? 0 : R.drawable.bg_not_install);
            state.setCompoundDrawablesWithIntrinsicBounds(installed ? 0 : R.drawable.ic_app_download, 0, 0, 0);
            return convertView;
        }
    }
}
