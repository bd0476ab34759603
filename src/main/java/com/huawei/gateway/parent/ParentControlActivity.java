/*
 * Shows the devices under parental control one at a time, with the shown device's time rules in a
 * swipe list whose adapter reads mModels directly. Every change, whether adding or removing
 * devices or creating, editing, toggling or deleting rules, goes to ParentCtrlManager with
 * mReloadCallback. That callback reloads the device list on the UI thread, and showDevices then
 * picks the device by mSelectedId and swaps mModels. A rule is edited by handing a TimeModelBean
 * to ParentCtrlTimeModelActivity through its static currModel and reading it back in
 * onActivityResult, where isNewModel decides between create and update.
 */
package com.huawei.gateway.parent;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.atp.bean.TimeModelBean;
import com.huawei.atp.common.ToastUtil;
import com.huawei.gateway.parent.manager.ParentCtrlManager;
import com.huawei.gateway.parent.manager.model.ParentCtrlDevice;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.SwipeListView;
import com.huawei.gateway.ui.view.SwipeListViewListener;
import com.huawei.rumate.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Parental control: the devices under control, one of them shown with its time rules. Rules are
 * added and edited in ParentCtrlTimeModelActivity, switched on and off in their row and deleted by
 * sliding the row; devices are added from the others on the router and removed again.
 */
public class ParentControlActivity extends BaseActivity implements View.OnClickListener, SwipeListViewListener {
    private static final String TAG = "ParentControlActivity";

    /**
     * Request code for ParentCtrlTimeModelActivity; onActivityResult acts on this code only.
     */
    private static final int REQUEST_MODEL = 1;

    private ParentCtrlManager mManager;

    /**
     * Devices from the last successful load, replaced whole by reload; a failed load leaves the
     * previous list in place.
     */
    private ArrayList<ParentCtrlDevice> mDevices = new ArrayList<ParentCtrlDevice>();

    /**
     * The device on screen, set only by showDevices; null when mDevices is empty.
     */
    private ParentCtrlDevice mDevice;

    /** The device to show after a reload; the first one when it is gone. */
    private String mSelectedId;

    /**
     * The list returned by mDevice.getmTimeModels(), so adapter positions are the positions passed
     * to onClickFrontView and onClickBackView.
     */
    private List<TimeModelBean> mModels = new ArrayList<TimeModelBean>();

    /** Whether ParentCtrlTimeModelActivity.currModel is a rule to create or one to update. */
    private boolean isNewModel;

    private SwipeListView mModelList;

    private ModelAdapter mAdapter;

    private View mContentLayout;

    private View mNoDeviceLayout;

    private TextView mDeviceName;

    /**
     * Labels from R.array.model_array: daysOf uses index 0 for daily rules and index 1 when no
     * weekday is on.
     */
    private String[] mModeNames;

    /**
     * Short weekday names indexed by the Calendar day constants, so index 0 is unused and Sunday
     * is 1.
     */
    private String[] mWeekdays;

    /**
     * Every change ends in a reload of the devices and their rules. deleteMultiModels and
     * deleteMultiDevices answer from a worker thread.
     */
    private ParentCtrlManager.IParentCtrlCallback mReloadCallback = new ParentCtrlManager.IParentCtrlCallback() {
        @Override
        public void onOperationSuccess(int errorCode, Object object) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }

        @Override
        public void onOperationFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failure still reloads, so the screen shows the state as read back rather
                    // than the one attempted.
                    ToastUtil.showShortToast(ParentControlActivity.this, R.string.parent_control_operate_fail);
                    reload();
                }
            });
        }
    };

    @Override
    protected void initData() {
        mManager = ParentCtrlManager.getInstance(getApplicationContext());
        mModeNames = getResources().getStringArray(R.array.model_array);
        // Read once, in the default locale; daysOf indexes this array with i + 1.
        mWeekdays = new DateFormatSymbols().getShortWeekdays();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.parent_control);
        mContentLayout = findViewById(R.id.parent_content_layout);
        mNoDeviceLayout = findViewById(R.id.no_device_layout);
        mDeviceName = (TextView) findViewById(R.id.parent_device_name);
        mModelList = (SwipeListView) findViewById(R.id.model_list);
        // The footer is inflated against the list for its layout params but not attached;
        // addFooterView attaches it after the last rule row.
        View footer = LayoutInflater.from(this).inflate(R.layout.parent_model_footer, mModelList, false);
        mModelList.addFooterView(footer);
        mAdapter = new ModelAdapter();
        mModelList.setAdapter(mAdapter);
        mModelList.setSwipeListViewListener(this);
        // Rows go to the swipe listener; only the footer reaches the item listener.
        mModelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null rule makes editModel start a new rule for the shown device.
                editModel(null);
            }
        });
        bindOnClickListener(this, findViewById(R.id.header), findViewById(R.id.parent_add_first),
                findViewById(R.id.parent_remove_device), findViewById(R.id.parent_delete_rules));
    }

    @Override
    protected void initComplete() {
        mManager.init();
        reload();
    }

    private void reload() {
        // Every path through both callbacks below closes this dialog.
        showProgDialog(null, getString(R.string.parent_control_loading));
        mManager.getParentCtrlDevices(new ParentCtrlManager.IParentCtrlCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onOperationSuccess(int errorCode, final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        // Unchecked cast, because the manager hands the device list over as
                        // Object.
                        mDevices = (ArrayList<ParentCtrlDevice>) object;
                        showDevices();
                    }
                });
            }

            @Override
            public void onOperationFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        ToastUtil.showShortToast(ParentControlActivity.this, R.string.parent_control_load_fail);
                        // The old mDevices is shown again, so a failed load leaves the screen as
                        // it was, apart from closing any open row.
                        showDevices();
                    }
                });
            }
        });
    }

    private void showDevices() {
        mDevice = null;
        // The first device is kept as a fallback, and a device whose ID equals mSelectedId
        // replaces it. For example, with IDs [A, B, C] and mSelectedId B, B is shown; once B is
        // removed, A is shown. If IDs repeat, the last match wins.
        for (ParentCtrlDevice device : mDevices) {
            if (mDevice == null || TextUtils.equals(device.getDeviceID(), mSelectedId)) {
                mDevice = device;
            }
        }
        // Open rows are closed because their positions may now refer to other rules.
        mModelList.closeOpenedItems();
        mModels = mDevice == null ? new ArrayList<TimeModelBean>() : mDevice.getmTimeModels();
        mNoDeviceLayout.setVisibility(mDevice == null ? View.VISIBLE : View.GONE);
        mContentLayout.setVisibility(mDevice == null ? View.GONE : View.VISIBLE);
        if (mDevice != null) {
            // A fallback choice becomes the new selection, so later reloads stay on it.
            mSelectedId = mDevice.getDeviceID();
            // Keeps the manager's selected device in step with the one on screen.
            mManager.recordSelectedDevice(mDevice);
            mDeviceName.setText(mDevice.getDeviceName());
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Title menu: a device of the router that is not under control yet joins. */
    public void onAddDevice(View v) {
        // Router devices that are not under control yet; null or empty means there is nothing to
        // add.
        final ArrayList<ParentCtrlDevice> others = mManager.getParentCtrlDisableDevices();
        if (others == null || others.isEmpty()) {
            ToastUtil.showShortToast(this, R.string.parent_control_no_other_device);
            return;
        }
        new CustomAlertDialog.Builder(this).setTitle(getString(R.string.parent_control_add_device))
                .setSingleChoiceItems(namesOf(others), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The new device is selected before the request, so the reload that
                        // follows shows it.
                        mSelectedId = others.get(which).getDeviceID();
                        showProgDialog(null, getString(R.string.parent_control_loading));
                        // true adds the device to control; the remove path passes false for the
                        // same call.
                        mManager.addOrDeleteCtrlEnableDevice(mSelectedId, true, mReloadCallback);
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_add_first:
                onAddDevice(v);
                break;
            case R.id.header:
                chooseDevice();
                break;
            case R.id.parent_remove_device:
                // After removal mSelectedId no longer matches any device, so showDevices falls
                // back to the first remaining one or shows the no-device layout.
                confirm(R.string.parent_control_remove_device_sure, new Runnable() {
                    @Override
                    public void run() {
                        mManager.addOrDeleteCtrlEnableDevice(mDevice.getDeviceID(), false, mReloadCallback);
                    }
                });
                break;
            case R.id.parent_delete_rules:
                // When the shown device has no rules, no confirmation is shown and nothing is
                // sent.
                if (!mModels.isEmpty()) {
                    confirm(R.string.parent_control_delete_rules_sure, new Runnable() {
                        @Override
                        public void run() {
                            // A snapshot of the current rules is passed instead of the live
                            // mModels reference.
                            mManager.deleteMultiModels(mDevice, new ArrayList<TimeModelBean>(mModels), mReloadCallback);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /** The header picks the device to show; the dialog can also take every device out of control. */
    private void chooseDevice() {
        new CustomAlertDialog.Builder(this).setTitle(getString(R.string.parent_control_choose_device))
                .setSingleChoiceItems(namesOf(mDevices), mDevices.indexOf(mDevice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mSelectedId = mDevices.get(which).getDeviceID();
                        // Switching devices is local: no request is sent, and showDevices redraws
                        // from the loaded list.
                        showDevices();
                    }
                })
                .setNegativeButton(getString(R.string.parent_control_remove_all), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirm(R.string.parent_control_remove_all_sure, new Runnable() {
                            @Override
                            public void run() {
                                // A snapshot of every loaded device is passed, not the mDevices
                                // field itself.
                                mManager.deleteMultiDevices(new ArrayList<ParentCtrlDevice>(mDevices), mReloadCallback);
                            }
                        });
                    }
                }).show();
    }

    /**
     * Runs action only on OK, after opening the progress dialog that the reload started by
     * mReloadCallback later closes; Cancel does nothing.
     */
    private void confirm(int messageId, final Runnable action) {
        new CustomAlertDialog.Builder(this).setTitle(getString(R.string.dialog_warning_title))
                .setMessage(getString(messageId))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgDialog(null, getString(R.string.parent_control_loading));
                        action.run();
                    }
                }).show();
    }

    /**
     * Names come out in list order, so a dialog's choice index points at the same element of the
     * list that was passed in.
     */
    private static String[] namesOf(List<ParentCtrlDevice> devices) {
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getDeviceName();
        }
        return names;
    }

    /**
     * Opens the time page on a copy of the rule, or on a new rule for this device (null), so that
     * a cancelled edit leaves the shown rule as it was.
     */
    private void editModel(TimeModelBean model) {
        // Without a device there is no MAC address to bind a rule to, so nothing opens.
        if (mDevice == null) {
            return;
        }
        // Kept on the activity because onActivityResult gets only the edited rule back, through
        // the static currModel.
        isNewModel = model == null;
        if (isNewModel) {
            model = TimeModelBean.getDefaultModel(getString(R.string.default_start_time),
                    getString(R.string.default_end_time));
            // A new rule is named after the device and bound to its MAC address, with the default
            // start and end times from resources.
            model.RuleName = mDevice.getDeviceName();
            model.addDevice(mDevice.getDeviceMacAddr());
        } else {
            model = TimeModelBean.copy(model);
        }
        // A static hand-off: the time page edits this very object, and onActivityResult reads it
        // from the same field.
        ParentCtrlTimeModelActivity.currModel = model;
        goToActivity(ParentCtrlTimeModelActivity.class, false, REQUEST_MODEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With a non-OK result or a null currModel nothing is sent and no reload happens.
        if (requestCode == REQUEST_MODEL && resultCode == RESULT_OK && ParentCtrlTimeModelActivity.currModel != null) {
            showProgDialog(null, getString(R.string.parent_control_loading));
            if (isNewModel) {
                mManager.createTimeModel(ParentCtrlTimeModelActivity.currModel, mReloadCallback);
            } else {
                mManager.updateTimeModel(ParentCtrlTimeModelActivity.currModel, mReloadCallback);
            }
        }
    }

    /** "08:00-12:00" from the daily times, or from the first day that is on. */
    private String timeOf(TimeModelBean m) {
        // Index 0 holds the daily pair and 1 to 7 hold Monday to Sunday; on[] uses the same order.
        String[][] days = { { m.DailyFrom, m.DailyTo }, { m.MondayFrom, m.MondayTo }, { m.TuesdayFrom, m.TuesdayTo },
                { m.WednesdayFrom, m.WednesdayTo }, { m.ThursdayFrom, m.ThursdayTo }, { m.FridayFrom, m.FridayTo },
                { m.SaturdayFrom, m.SaturdayTo }, { m.SundayFrom, m.SundayTo } };
        boolean[] on = { m.TimeMode == ParentCtrlManager.TIME_MODE_DAILY, m.Mondayenable, m.Tuesdayenable,
                m.Wednesdayenable, m.Thursdayenable, m.Fridayenable, m.Saturdayenable, m.Sundayenable };
        for (int i = 0; i < on.length; i++) {
            // An enabled day whose times fail validModelTime is skipped. For example, a weekly
            // rule with Monday off and Tuesday on at 08:00 to 12:00 yields "08:00-12:00".
            if (on[i] && ParentCtrlManager.validModelTime(days[i][0], days[i][1])) {
                return days[i][0] + "-" + days[i][1];
            }
        }
        // Without an enabled day that has valid times, the row shows no time.
        return "";
    }

    /** The mode name for every day, otherwise the short names of the days that are on. */
    private String daysOf(TimeModelBean m) {
        if (m.TimeMode == ParentCtrlManager.TIME_MODE_DAILY) {
            return mModeNames[0];
        }
        // Sunday comes first here, unlike in timeOf, so i + 1 below picks the matching weekday
        // name.
        boolean[] on = { m.Sundayenable, m.Mondayenable, m.Tuesdayenable, m.Wednesdayenable, m.Thursdayenable,
                m.Fridayenable, m.Saturdayenable };
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < on.length; i++) {
            if (on[i]) {
                // DateFormatSymbols counts the days from Calendar.SUNDAY (1).
                days.append(days.length() == 0 ? "" : " ").append(mWeekdays[i + 1]);
            }
        }
        // For example, Monday and Friday on gives "Mon Fri" in an English locale, and no day on
        // gives mModeNames[1].
        return days.length() == 0 ? mModeNames[1] : days.toString();
    }

    @Override
    public void onClickFrontView(int position) {
        // Opens the time page on a copy of the tapped rule.
        editModel(mModels.get(position));
    }

    @Override
    public void onClickBackView(int position) {
        // The back view of a slid row deletes that rule at once, without confirmation.
        showProgDialog(null, getString(R.string.parent_control_loading));
        mManager.deleteTimeModel(mModels.get(position).ID, mReloadCallback);
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {}

    @Override
    public void onStartClose(int position, boolean right) {}

    @Override
    public void onMove(int position, float x) {}

    @Override
    public void onListChanged() {}

    @Override
    public void onDismiss(int[] reverseSortedPositions) {}

    @Override
    public void onOpened(int position, boolean toRight) {}

    @Override
    public void onClosed(int position, boolean fromRight) {}

    @Override
    public void onChoiceChanged(int position, boolean selected) {}

    @Override
    public void onChoiceStarted() {}

    @Override
    public void onChoiceEnded() {}

    @Override
    public void onFirstListItem() {}

    @Override
    public void onLastListItem() {}

    @Override
    public int onChangeSwipeMode(int position) {
        return 0;
    }

    /**
     * Reads mModels on every call, so notifyDataSetChanged after each swap in showDevices is
     * enough.
     */
    private class ModelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mModels.size();
        }

        @Override
        public Object getItem(int position) {
            return mModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as IDs, so a rule's ID changes if a reload returns the rules in
            // another order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ParentControlActivity.this).inflate(R.layout.parent_model_item,
                        parent, false);
            }
            final TimeModelBean model = mModels.get(position);
            // A recycled row may still have its front view slid aside; resetting the translation
            // shows the row closed.
            convertView.findViewById(R.id.front).setTranslationX(0);
            ((TextView) convertView.findViewById(R.id.time)).setText(timeOf(model));
            ((TextView) convertView.findViewById(R.id.mode)).setText(daysOf(model));
            final CheckBox enable = (CheckBox) convertView.findViewById(R.id.time_enable);
            // A missing Enable flag counts as on.
            enable.setChecked(model.Enable == null || model.Enable);
            enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle sends a changed copy; the shown rule keeps its old flag until the
                    // reload replaces mModels.
                    TimeModelBean changed = TimeModelBean.copy(model);
                    changed.Enable = enable.isChecked();
                    showProgDialog(null, getString(R.string.parent_control_loading));
                    mManager.updateTimeModel(changed, mReloadCallback);
                }
            });
            return convertView;
        }
    }
}
