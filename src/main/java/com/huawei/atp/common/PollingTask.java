/*
 * Repeats an IPolling callback on a Handler every mDelayTime milliseconds, either FOREVER or
 * mCount times followed by one onTimeout call. start restores the count from mOrignCount, so the
 * same task can run again after finishing or stopping.
 */
package com.huawei.atp.common;

import android.os.Handler;

import com.huawei.gateway.util.LogUtil;

/**
 * Describe:
 * 创建一个延时任务
 */
public class PollingTask {
    private final String TAG = "PollingTask";

    /*外部传入的循环次数*/
    private int mCount = 1;

    //保存原始的循环次数，用于重复使用
    private int mOrignCount = mCount;

    /*外部传入的间隔时间（默认：1秒）*/
    private int mDelayTime = 1000;

    /*轮询器接口*/
    private IPolling mPolling;

    /*延时器*/
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    /*循环任务标志*/
    public static final int FOREVER = -9999;

    public PollingTask(int count, int delayTime, IPolling polling) {
        CreatePollingTask(count, delayTime, polling);
    }

    public PollingTask(IPolling polling) {
        // Uses the defaults of one run and a delay of 1000 milliseconds.
        CreatePollingTask(mCount, mDelayTime, polling);
    }

    private void CreatePollingTask(int count, int delayTime, IPolling polling) {
        mCount = count;
        mOrignCount = count;
        mDelayTime = delayTime;
        mPolling = polling;
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (FOREVER == mCount) {
                    mPolling.doSomething();
                    mHandler.postDelayed(this, mDelayTime);
                } else {
                    // With a count of 3, ticks one to three call doSomething and tick four calls
                    // onTimeout without reposting. The default count of 1 gives one doSomething
                    // and then the timeout.
                    mCount--;
                    if (mCount >= 0) {
                        LogUtil.d(TAG, "mCount " + mCount);
                        mPolling.doSomething();
                        mHandler.postDelayed(this, mDelayTime);
                    } else {
                        mPolling.onTimeout();
                        mHandler.removeCallbacks(mRunnable);
                    }
                }
            }
        };
    }

    public void start() {
        // Call stop before starting again, because each start posts another chain that shares
        // mCount.
        mCount = mOrignCount;
        mHandler.postDelayed(mRunnable, mDelayTime);
    }

    public void stop() {
        mHandler.removeCallbacks(mRunnable);
    }

    public void setCount(int Count) {
        this.mCount = Count;
        this.mOrignCount = Count;
    }

    public void setDelayTime(int DelayTime) {
        // The runnable reads the field on every repost, so a new delay also affects a task that is
        // already running.
        this.mDelayTime = DelayTime;
    }

    /*轮询器接口定义*/
    public interface IPolling {
        /*轮询接口*/
        public void doSomething();

        /*超时回调接口*/
        public void onTimeout();
    }
}
