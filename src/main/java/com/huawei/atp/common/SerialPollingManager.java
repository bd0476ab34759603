package com.huawei.atp.common;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Poll and process a list of procedures which must be queued automatically that
 * the next one starts only after the previous again and again.
 */
public class SerialPollingManager {

    /**
     * Methods a sub-class must instance.
     */
    public static abstract class SerialTask {
        /**
         * Identifies the task; tasks with the same tag are treated as equal.
         */
        String taskTag = null;

        public SerialTask(String clsStr) {
            this.taskTag = clsStr;
        }

        /**
         * A method should be override by sub-class basing on the real request channel/way
         */
        public abstract void processTask();

        @Override
        public boolean equals(Object o) {
            boolean isEquals;
            if (o == null) {
                isEquals = false;
            } else {
                // Casts without a type check, so comparing against an object that is not a
                // SerialTask throws ClassCastException.
                SerialTask task = ((SerialTask) o);
                isEquals = TextUtils.equals(taskTag, task.taskTag);
            }
            return isEquals;
        }
    }

    private static SerialPollingManager mInstance = null;

    /**
     * An array list for holding all types of polling tasks.
     */
    private ArrayList<SerialTask> mSerialTasks = new ArrayList<SerialTask>();

    /**
     * This counter identify the index of the current task which will be handled the next.
     */
    private int currIndex = 0;

    /**
     * When true, processNext does nothing until resume is called.
     */
    private boolean isStop = false;

    private SerialPollingManager() {
        // do nothing
    }

    /**
     * Lazy creation without locking; only the first call creates the instance.
     */
    public static SerialPollingManager getInstance() {
        if (mInstance == null) {
            mInstance = new SerialPollingManager();
        }
        return mInstance;
    }

    /**
     * Register a method for polling as a element of the collection.
     * @param tasks implementations of the inner abstract class <code>SerialTask</code>
     */
    public void registerTask(SerialTask... tasks) {
        for (SerialTask task : tasks) {
            // Uses equals, so a second task with the same tag is dropped even if it is a different
            // instance.
            if (!mSerialTasks.contains(task)) {
                mSerialTasks.add(task);
            }
        }
    }

    /**
     * Process the current task by executing its <code>processTask</code> method.
     */
    public void processNext() {
        // Runs at most one task per call; the caller drives the cycle by calling again, usually
        // when the previous task completes. With an empty list this does nothing.
        if (!isStop && (mSerialTasks != null) && mSerialTasks.size() > 0 && currIndex < mSerialTasks.size()) {
            SerialTask curTask = mSerialTasks.get(currIndex);
            curTask.processTask();
            currIndex++;
            // Wraps around so the tasks repeat in registration order: with three tasks, indices go
            // 0, 1, 2, 0, and so on.
            if (currIndex >= mSerialTasks.size()) {
                currIndex = 0;
            }
        }
    }

    public void resume() {
        isStop = false;
        // Runs the task at the saved index, so polling continues where it stopped rather than from
        // the start.
        processNext();
    }
    /**
     * Change the stop flag to true and the circulate would be end by meeting the break condition.
     */
    public void stop() {
        isStop = true;
    }

    /**
     * Clear the collection of registered procedure, any getting of it are invalid after it.
     */
    public void clearTasks() {
        if (mSerialTasks != null) {
            mSerialTasks.clear();
        }
        // Resets the index so that tasks registered later start from the first one.
        currIndex = 0;
    }
}
