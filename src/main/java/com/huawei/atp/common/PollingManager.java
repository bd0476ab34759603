/*
 * Manages repeating PollingHandler tasks. mTasks holds registered tasks and mRuningTasks holds
 * those already posted, so start never posts the same task twice. pause removes pending callbacks
 * and empties the running list while keeping registrations, so a later start resumes every
 * registered task, and stop also drops the registrations. Each PollingHandler reposts itself every
 * space milliseconds, either indefinitely or for a fixed count of runs before onTimeout.
 */
package com.huawei.atp.common;

import android.os.Handler;

import com.huawei.gateway.util.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PollingManager {
    public static final String TAG = "PollingManager";
    public ArrayList<PollingHandler> mTasks = new ArrayList<PollingHandler>();
    public PollingHandler mTaskHandler = null;

    public ArrayList<PollingHandler> mRuningTasks = null;

    public boolean registTask(PollingHandler handler){
        if(null == mTasks){
            mTasks = new ArrayList<PollingHandler>();
        }
        // Duplicates are judged with contains, so a handler already in the list is rejected and
        // false is returned.
        if(mTasks.contains(handler)){
            return false;
        }
        mTasks.add(handler);
        return true ;
    }


    public void start(PollingHandler ... hanlers){
        // Null or empty arguments return without starting anything, and otherwise every registered
        // task is started, not only the ones passed in.
        if(null == hanlers || 0 == hanlers.length)return;
        for(PollingHandler handler : hanlers){
            if(null != handler && !isRegisted(handler)){
               registTask(handler);
            }
        }
        start();
    }
    public void start(){
        if (mTasks != null) {
            if(null == mRuningTasks) mRuningTasks = new ArrayList<PollingHandler>();
            for (PollingHandler task : mTasks) {
                if(null == task)continue;
                if(mRuningTasks.contains(task)) continue;
                mRuningTasks.add(task);
                // The first run comes after one interval rather than immediately.
                task.handler.postDelayed(task, task.space);
            }
        }
    }

    public boolean isRegisted(PollingHandler handler){
        return null != handler && null != mTasks && mTasks.contains(handler) ;
    }
    public boolean stopTask(PollingHandler handler){
        if(null == handler) return false ;
        boolean flag = pauseTask(handler);
        if(null != mTasks ){
            mTasks.remove(handler);
        }
        return flag;
    }
    /**
     * The result is true only when the running list exists and every entry is non-null and stopped
     * successfully. The list is cleared in every case, so a later start posts every registered
     * task again.
     */
    public boolean pause(){
        boolean flag = false;
        if (mRuningTasks != null) {
            flag = true;
            lo:
            for (PollingHandler task : mRuningTasks) {
                if(null == task){
                    flag = false;
                    continue lo;
                }
                if(flag && task.stop()){
                    flag = true;
                }else{
                    flag = false ;
                }
            }
            mRuningTasks.clear();
        }
        return flag;
    }

    public boolean pauseTask(PollingHandler handler){
        // Only a task currently in the running list is stopped, and it stays registered, so start
        // posts it again.
        return null != handler && (null != mRuningTasks && mRuningTasks.remove(handler)) ?  handler.stop() : false ;

    }

    public boolean stop(){
        boolean flag = pause();
        if ( null != mTasks ) {
            mTasks.clear();
        }
        return flag;
    }


    /**
     * Subclasses supply doSomething and onTimeout, and run posts itself back to handler after each
     * successful round.
     */
    public static abstract class PollingHandler implements Runnable{

        long space;
        Handler handler;
        AtomicInteger count = new AtomicInteger();

        public static final int NO_TIMEOUT = -1 ;

        public PollingHandler(Handler handler, long space){
            this.space = space;
            this.handler = handler;
            // NO_TIMEOUT replaces the default counter, so this handler repeats until it is
            // stopped.
            this.count = new AtomicInteger(NO_TIMEOUT);
        }

        public PollingHandler(Handler handler, long space, int count){
            this.space = space;
            this.handler = handler;
            this.count = new AtomicInteger(count);
        }
        public abstract void doSomething();
        public abstract void onTimeout();
        @Override
        public void run() {
            if(count.get() == NO_TIMEOUT){
                doSomething();
                handler.postDelayed(this, space);
            }else {
                // With a count of 2, runs one and two decrement to 1 and 0 and call doSomething,
                // and run three reaches -1 and calls onTimeout, so doSomething runs exactly count
                // times.
                int c = count.decrementAndGet();
                if(c >= 0){
                    LogUtil.d(TAG, "mCount " + count);
                    doSomething();
                    handler.postDelayed(this, space);
                }else{
                    // Resetting to 0 keeps the counter from staying at -1, which equals NO_TIMEOUT
                    // and would switch a restarted handler into endless polling. A restart after a
                    // timeout instead goes straight to onTimeout.
                    count.set(0);
                    onTimeout();
                }
            }
        }

        public boolean stop(){
            if(null == handler){
                return false;
            }
            // Removes any pending post of this runnable, and returns false only when there is no
            // handler.
            handler.removeCallbacks(this);
            return true ;
        }
    }
}
