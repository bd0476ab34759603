/*
 * Lets the user edit the time window and enabled weekdays of the shared static currModel, using
 * four wheel pickers and seven day checkboxes. On startup, initData loads the hour and minute
 * label arrays, initView sets the layout, and initComplete fills the widgets from currModel and
 * then snapshots it into originalModel. Day clicks change currModel at once, while wheel values
 * are written back only by setModelTime, which first validates them. onSave, onCancel and
 * onBackPressed share the inherited isSaveClicked flag to decide whether leaving skips or shows
 * the unsaved-changes dialog.
 */
package com.huawei.gateway.parent;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.atp.bean.TimeModelBean;
import com.huawei.atp.common.ToastUtil;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.ArrayWheelAdapter;
import com.huawei.gateway.ui.view.WheelView;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

/*******
 * @brief 修改模式中确定时间按钮击后的处理
 * 
 */
public class ParentCtrlTimeModelActivity extends BaseActivity
{
    
    /**
     * Day tags 0 to 6 are set on the day checkboxes in initTimeView and matched in the click
     * switch, so these values must stay equal to those setTag calls.
     */
    public static final int SUN_TAG = 0;
    
    public static final int MON_TAG = 1;
    
    public static final int TUE_TAG = 2;
    
    public static final int WED_TAG = 3;
    
    public static final int THU_TAG = 4;
    
    public static final int FRI_TAG = 5;
    
    public static final int SAT_TAG = 6;
    
    /**
     * Separates hour and minute, both when parsing stored times and when building new ones in
     * formatTimeString.
     */
    private static final String SPLIT = ":";
    
    private static final String TAG = "ParentCtrlTimeModelActivity";
    
    /**
     * Pad digit used by formatTimeString to make two-character fields.
     */
    private static final String ZERO = "0";
    
    /**
     * 选中的需要修改的模式
     */
    protected static TimeModelBean currModel = null;
    
    /**
     * Minute and hour labels shared by all instances; they stay empty until initData runs, so the
     * wheel adapters must be built after it.
     */
    private static String[] mins = new String[0];
    
    private static String[] hour = new String[0];
    
    /**
     * 未更改之前的数据存储，更改后，如果需要保存的提示，按回退键则弹出提示给用户
     */
    private TimeModelBean originalModel = null;
    
    /**
     * 开始小时滚动列表
     */
    private WheelView startHour;
    
    /**
     * 开始分钟滚动列表
     */
    private WheelView startMinutes;
    
    /**
     * 结束小时滚动列表
     */
    private WheelView offHour;
    
    /**
     * 结束分钟滚动列表
     */
    private WheelView offMinutes;
    
    /**
     * This method is used to initialize data.
     */
    @Override
    protected void initData()
    {
        
        // 取数字
        mins = this.getResources().getStringArray(R.array.clockadd_mins_array);
        // The wheel position is later used as the numeric hour or minute, so these arrays are
        // expected to start at zero and count up by one.
        hour = this.getResources().getStringArray(R.array.clockadd_hour_array);
        
    }
    
    @Override
    protected void initView()
    {
        setContentView(R.layout.parent_control_time_modify);
        
    }
    
    /**
     * initTimeView must run first, because its null branch can replace currModel; the copy is then
     * the baseline that onBackPressed compares against to detect unsaved changes.
     */
    @Override
    protected void initComplete()
    {
        initTimeView(currModel);
        originalModel = TimeModelBean.copy(currModel);
        
    }
    
    /**
     * 初始化时间显示
     */
    private void initTimeView(TimeModelBean model)
    {
        // With a null model nothing is set up, so the wheels and checkboxes stay unbound.
        if (null != model)
        {
            String fromTime = getString(R.string.default_start_time);
            String toTime = getString(R.string.default_end_time);
            
            // For the same-every-day mode (TimeMode 0) the Daily times are shown; otherwise the
            // first enabled day with a valid range is shown, checked Monday through Sunday, and if
            // none qualifies the default start and end strings are kept.
            if (null != currModel)
            {
                // 按照截取的结果获取初始展示时间
                
                // 按小时模式
                if (0 == currModel.TimeMode)
                {
                    fromTime = currModel.DailyFrom;
                    toTime = currModel.DailyTo;
                }
                else if (currModel.Mondayenable && validModelTime(currModel.MondayFrom, currModel.MondayTo))
                {
                    fromTime = currModel.MondayFrom;
                    toTime = currModel.MondayTo;
                    
                }
                else if (currModel.Tuesdayenable && validModelTime(currModel.TuesdayFrom, currModel.TuesdayTo))
                {
                    fromTime = currModel.TuesdayFrom;
                    toTime = currModel.TuesdayTo;
                    
                }
                else if (currModel.Wednesdayenable && validModelTime(currModel.WednesdayFrom, currModel.WednesdayTo))
                {
                    fromTime = currModel.WednesdayFrom;
                    toTime = currModel.WednesdayTo;
                    
                }
                else if (currModel.Thursdayenable && validModelTime(currModel.ThursdayFrom, currModel.ThursdayTo))
                {
                    fromTime = currModel.ThursdayFrom;
                    toTime = currModel.ThursdayTo;
                    
                }
                else if (currModel.Fridayenable && validModelTime(currModel.FridayFrom, currModel.FridayTo))
                {
                    fromTime = currModel.FridayFrom;
                    toTime = currModel.FridayTo;
                    
                }
                else if (currModel.Saturdayenable && validModelTime(currModel.SaturdayFrom, currModel.SaturdayTo))
                {
                    fromTime = currModel.SaturdayFrom;
                    toTime = currModel.SaturdayTo;
                    
                }
                else if (currModel.Sundayenable && validModelTime(currModel.SundayFrom, currModel.SundayTo))
                {
                    fromTime = currModel.SundayFrom;
                    toTime = currModel.SundayTo;
                    
                }
            }
            else
            {
                // Builds a fresh model from the default times so that the checkbox code below has
                // a model to read.
                currModel = TimeModelBean.getDefaultModel(fromTime, toTime);
            }
            
            startHour = (WheelView) findViewById(R.id.start_hour);
            startMinutes = (WheelView) findViewById(R.id.start_minutes);
            offHour = (WheelView) findViewById(R.id.off_hour);
            offMinutes = (WheelView) findViewById(R.id.off_minutes);
            
            // Both hour wheels share the hour labels and both minute wheels the minute labels;
            // cyclic wheels wrap, for example from the last hour back to the first.
            startHour.setAdapter(new ArrayWheelAdapter<String>(hour));
            startHour.setCyclic(true);
            // These zero positions are placeholders; the parsed times overwrite them at the end of
            // this method.
            startHour.setCurrentItem(0);
            
            startMinutes.setAdapter(new ArrayWheelAdapter<String>(mins));
            startMinutes.setCyclic(true);
            startMinutes.setCurrentItem(0);
            
            offHour.setAdapter(new ArrayWheelAdapter<String>(hour));
            offHour.setCyclic(true);
            offHour.setCurrentItem(0);
            
            offMinutes.setAdapter(new ArrayWheelAdapter<String>(mins));
            offMinutes.setCyclic(true);
            offMinutes.setCurrentItem(0);
            
            CheckBox sunday = (CheckBox) findViewById(R.id.sunday);
            CheckBox monday = (CheckBox) findViewById(R.id.monday);
            CheckBox tuesday = (CheckBox) findViewById(R.id.tuesday);
            CheckBox wednesday = (CheckBox) findViewById(R.id.wednesday);
            CheckBox thursday = (CheckBox) findViewById(R.id.thursday);
            CheckBox friday = (CheckBox) findViewById(R.id.friday);
            CheckBox saturday = (CheckBox) findViewById(R.id.saturday);
            
            // Each box shows the model's enabled flag and gets the tag that the click listener
            // switches on.
            sunday.setChecked(currModel.Sundayenable);
            sunday.setTag(0);
            monday.setChecked(currModel.Mondayenable);
            monday.setTag(1);
            tuesday.setChecked(currModel.Tuesdayenable);
            tuesday.setTag(2);
            wednesday.setChecked(currModel.Wednesdayenable);
            wednesday.setTag(3);
            thursday.setChecked(currModel.Thursdayenable);
            thursday.setTag(4);
            friday.setChecked(currModel.Fridayenable);
            friday.setTag(5);
            saturday.setChecked(currModel.Saturdayenable);
            saturday.setTag(6);
            
            // Binding happens after the initial setChecked calls, so those calls do not run the
            // toggle logic.
            bindWeeklyOnClickListener(sunday, monday, tuesday, wednesday, thursday, friday, saturday);
            

            
            int sHour = 0;
            int sMinute = 0;
            int oHour = 0;
            int oMinute = 0;
            
            // Splits "HH:MM" on the colon: the first piece is the hour and any later piece the
            // minute, so "08:30" gives sHour 8 and sMinute 30. A piece that is not a number makes
            // parseInt throw NumberFormatException.
            String[] start = fromTime.split(SPLIT);
            int i = 0;
            for (String s : start)
            {
                if (0 == i)
                {
                    sHour = Integer.parseInt(s);
                }
                else
                {
                    sMinute = Integer.parseInt(s);
                }
                
                i++;
            }
            
            String[] off = toTime.split(SPLIT);
            int j = 0;
            for (String s : off)
            {
                if (0 == j)
                {
                    oHour = Integer.parseInt(s);
                }
                else
                {
                    oMinute = Integer.parseInt(s);
                }
                
                j++;
            }
            
            // 初始化当前的数值
            startHour.setCurrentItem(sHour);
            // The parsed number is used directly as the wheel index, so "08:30" selects index 8 on
            // the hour wheel and index 30 on the minute wheel.
            startMinutes.setCurrentItem(sMinute);
            offHour.setCurrentItem(oHour);
            offMinutes.setCurrentItem(oMinute);
            
        }
        
    }
    
    /**
     * A range is accepted only when both ends are non-empty, the two ends differ, and neither
     * matches the invalid-start or invalid-end marker strings that setModelTime writes for
     * disabled days.
     */
    private boolean validModelTime(String timeFrom, String timeTo)
    {
        return !TextUtils.isEmpty(timeFrom) && !TextUtils.isEmpty(timeTo) && !TextUtils.equals(timeFrom, timeTo)
                && !TextUtils.equals(timeFrom, getString(R.string.default_invalid_start))
                && !TextUtils.equals(timeTo, getString(R.string.default_invalid_end));
    }
    
    /**
     * Attaches one click listener per non-null view; each listener edits the shared currModel
     * directly rather than a local copy.
     */
    private void bindWeeklyOnClickListener(TextView... views)
    {
        for (TextView view : views)
        {
            if (null != view)
            {
                // Clears the inherited save flag so that a later back press checks for unsaved
                // changes.
                isSaveClicked = false;
                
                view.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // 设置CheckBox的选中状态
                        int tag = (Integer) v.getTag();
                        
                        // The cast assumes every bound view is a CheckBox carrying an Integer tag,
                        // as initTimeView sets up.
                        CheckBox tx = (CheckBox) v;
                        
                        // Each case flips the matching day flag on currModel and then sets the box
                        // from that flag, so the box always matches the model after the click; an
                        // unknown tag changes nothing.
                        switch (tag)
                        {
                            case SUN_TAG:
                                
                                currModel.Sundayenable = !currModel.Sundayenable;
                                tx.setChecked(currModel.Sundayenable);
                                
                                break;
                            case MON_TAG:
                                
                                currModel.Mondayenable = !currModel.Mondayenable;
                                tx.setChecked(currModel.Mondayenable);
                                
                                break;
                            case TUE_TAG:
                                
                                currModel.Tuesdayenable = !currModel.Tuesdayenable;
                                tx.setChecked(currModel.Tuesdayenable);
                                
                                break;
                            case WED_TAG:
                                
                                currModel.Wednesdayenable = !currModel.Wednesdayenable;
                                tx.setChecked(currModel.Wednesdayenable);
                                
                                break;
                            case THU_TAG:
                                
                                currModel.Thursdayenable = !currModel.Thursdayenable;
                                tx.setChecked(currModel.Thursdayenable);
                                
                                break;
                            case FRI_TAG:
                                
                                currModel.Fridayenable = !currModel.Fridayenable;
                                tx.setChecked(currModel.Fridayenable);
                                
                                break;
                            case SAT_TAG:
                                
                                currModel.Saturdayenable = !currModel.Saturdayenable;
                                tx.setChecked(currModel.Saturdayenable);
                                
                                break;
                            default:
                                break;
                        }
                        
                        if (currModel.Saturdayenable && currModel.Fridayenable && currModel.Thursdayenable
                                && currModel.Wednesdayenable && currModel.Tuesdayenable && currModel.Mondayenable
                                && currModel.Sundayenable)
                        {
                            // 周同
                            currModel.TimeMode = 0;
                            
                        }
                        else
                        {
                            // 周异
                            currModel.TimeMode = 1;
                        }
                        // TimeMode is now 0 only when all seven days are enabled and 1 otherwise,
                        // so unchecking any single day switches the model to per-day times.
                        LogUtil.d(TAG, "current time mode = " + currModel.TimeMode);
                    }
                });
            }
        }
    }
    
    /**
     * 将滚选选中的值写入时间段中
     * 
     * @param model 时间模式
     */
    private boolean setModelTime(TimeModelBean model)
    {
        // Starts as true, so a null model is reported as success without any checks.
        boolean result = true;
        if (null != model)
        {
            // Marker strings written into disabled days; validModelTime rejects them, so
            // initTimeView never picks such a day.
            String invalidStart = getString(R.string.default_invalid_start);
            String invalidEnd = getString(R.string.default_invalid_end);
            // 取小时
            int sHour = startHour.getCurrentItem();
            
            // 取分钟
            int sMinute = startMinutes.getCurrentItem();
            
            // Wheel indices are taken as clock values, for example index 17 as hour 17.
            int oHour = offHour.getCurrentItem();
            int oMinute = offMinutes.getCurrentItem();
            
            // 时间合法性判断
            if (sHour == oHour && oMinute - sMinute <= 1)
            {
                // Same-hour ranges need the end at least two minutes after the start: 08:30 to
                // 08:31 is rejected here and 08:30 to 08:32 passes. Same-hour ranges whose end is
                // before the start are also caught here.
                ToastUtil.showShortToast(getApplicationContext(), R.string.start_end_incorrect);
                
                result = false;
            }
            else if (oHour < sHour)
            {
                // Ranges that cross midnight are rejected, for example 22:00 to 06:00, because 6
                // is less than 22.
                ToastUtil.showShortToast(getApplicationContext(), R.string.time_invalid_tips);
                
                result = false;
            }
            else if (oHour == sHour && oMinute <= sMinute)
            {
                // Repeats the same-hour ordering check of the first branch with a different
                // message.
                ToastUtil.showShortToast(getApplicationContext(), R.string.time_invalid_tips);
                
                result = false;
            }
            else if (!currModel.Saturdayenable && !currModel.Fridayenable && !currModel.Thursdayenable
                    && !currModel.Wednesdayenable && !currModel.Tuesdayenable && !currModel.Mondayenable
                    && !currModel.Sundayenable)
            {
                // At least one day must be enabled; this reads the shared currModel rather than
                // the parameter.
                ToastUtil.showShortToast(getApplicationContext(), R.string.select_day_tips);
                
                result = false;
            }
            else
            {
                // Converts the wheel values to zero-padded text, for example hour 7 and minute 5
                // become "07:05".
                String fromTime = formatTimeString(sHour, sMinute);
                String toTime = formatTimeString(oHour, oMinute);
                
                // Rejects the result if it equals the invalid-marker strings or is otherwise
                // invalid.
                if (!validModelTime(fromTime, toTime))
                {
                    ToastUtil.showShortToast(getApplicationContext(), R.string.time_invalid_tips);
                    result = false;
                }
                else
                {
                    // 写入模式的时间部分
                    // 如果模式是每天均同，则只修改 DailyFrom 和 DailyTo
                    if (0 == model.TimeMode)
                    {
                        // In the same-every-day mode only the Daily pair is written, and the
                        // per-day fields keep their old values.
                        model.DailyFrom = fromTime;
                        model.DailyTo = toTime;
                    }
                    else if (1 == model.TimeMode)
                    {
                        // In per-day mode every enabled day gets the same new range and every
                        // disabled day gets the invalid markers, so all seven pairs are rewritten.
                        // A TimeMode other than 0 or 1 writes nothing but still returns true.
                        if (model.Sundayenable)
                        {
                            model.SundayFrom = fromTime;
                            model.SundayTo = toTime;
                        }
                        else
                        {
                            model.SundayFrom = invalidStart;
                            model.SundayTo = invalidEnd;
                        }
                        
                        if (model.Saturdayenable)
                        {
                            model.SaturdayFrom = fromTime;
                            model.SaturdayTo = toTime;
                        }
                        else
                        {
                            model.SaturdayFrom = invalidStart;
                            model.SaturdayTo = invalidEnd;
                        }
                        
                        if (model.Fridayenable)
                        {
                            model.FridayFrom = fromTime;
                            model.FridayTo = toTime;
                        }
                        else
                        {
                            model.FridayFrom = invalidStart;
                            model.FridayTo = invalidEnd;
                        }
                        
                        if (model.Thursdayenable)
                        {
                            model.ThursdayFrom = fromTime;
                            model.ThursdayTo = toTime;
                        }
                        else
                        {
                            model.ThursdayFrom = invalidStart;
                            model.ThursdayTo = invalidEnd;
                        }
                        
                        if (model.Wednesdayenable)
                        {
                            model.WednesdayFrom = fromTime;
                            model.WednesdayTo = toTime;
                        }
                        else
                        {
                            model.WednesdayFrom = invalidStart;
                            model.WednesdayTo = invalidEnd;
                        }
                        
                        if (model.Tuesdayenable)
                        {
                            model.TuesdayFrom = fromTime;
                            model.TuesdayTo = toTime;
                        }
                        else
                        {
                            model.TuesdayFrom = invalidStart;
                            model.TuesdayTo = invalidEnd;
                        }
                        
                        if (model.Mondayenable)
                        {
                            model.MondayFrom = fromTime;
                            model.MondayTo = toTime;
                        }
                        else
                        {
                            model.MondayFrom = invalidStart;
                            model.MondayTo = invalidEnd;
                        }
                        
                    }
                }
            }
        }
        // True means the model was updated, or that the model was null; false means a toast
        // already told the user why.
        return result;
    }
    
    /**
     * Pads each field to two digits; a value with more than two digits becomes "00", so (8, 5)
     * gives "08:05" and (123, 7) gives "00:07".
     */
    private String formatTimeString(int hour, int minute)
    {
        String ret = new String();
        
        String strHour;
        String strMinute;
        
        strHour = String.valueOf(hour);
        strMinute = String.valueOf(minute);
        
        if (strHour.length() < 2)
        {
            strHour = ZERO + strHour;
        }
        else if (strHour.length() > 2)
        {
            strHour = ZERO + ZERO;
        }
        
        if (strMinute.length() < 2)
        {
            strMinute = ZERO + strMinute;
        }
        else if (strMinute.length() > 2)
        {
            strMinute = ZERO + ZERO;
        }
        
        ret = strHour + SPLIT + strMinute;
        
        return ret;
    }
    
    /**
     * @brief 保存当前选择的时间并返回
     * @param view the clicked view
     */
    public void onSave(View view)
    {
        // Set from the validation result so that onBackPressed after a successful save exits
        // directly. If validation fails, the flag stays false and a later back press still offers
        // the unsaved-changes prompt.
        isSaveClicked = setModelTime(currModel);
        // On success the flag is true, so the onBackPressed call below closes the screen at once
        // without showing the dialog.
        if (isSaveClicked)
        {
            
            // The edits are already in the static currModel, so only a result code is returned.
            setResult(RESULT_OK);
            onBackPressed();
            
        }
        
    }
    
    /**
     * @brief 取消修改并返回
     * @param view the clicked view
     */
    public void onCancel(View view)
    {
        // Setting the flag before onBackPressed makes it skip the unsaved-changes check. Day
        // toggles already applied to currModel are not undone on this path.
        LogUtil.d(TAG, "<<===onCancel===>>");
        isSaveClicked = true;
        setResult(RESULT_CANCELED);
        onBackPressed();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // Three outcomes: leave at once after save or cancel, prompt when the model differs from
        // the snapshot, or leave when nothing changed.
        LogUtil.d(TAG, "onBackPressed");
        
        // True after a successful save, after cancel, or after onSave(null) from the dialog
        // succeeds.
        if (isSaveClicked)
        {
            super.onBackPressed();
        }
        else if (!TimeModelBean.isEqualTimeModel(originalModel, currModel))
        {
            // Wheel movements do not change currModel until setModelTime runs, so only day toggles
            // can make it differ from the snapshot; restore() runs before the dialog is shown.
            restore();
            this.showNotSaveAlertDialog(new SaveDialogInterface()
            {
                @Override
                public void onPositiveButtonClick()
                {
                    // Saving from the dialog validates the current wheel positions; if validation
                    // fails a toast is shown and the screen stays open.
                    onSave(null);
                }
                
                @Override
                public void onNegativeButtonClick()
                {
                    // Calls the parent implementation directly, bypassing this override, so
                    // discarding closes the screen without checking again.
                    ParentCtrlTimeModelActivity.super.onBackPressed();
                }
            });
        }
        else
        {
            // Nothing differs from the snapshot, so the screen closes with no prompt.
            super.onBackPressed();
        }
        
    }
}
