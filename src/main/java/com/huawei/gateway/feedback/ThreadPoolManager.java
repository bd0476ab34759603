/*
 * Process-wide holder of one ThreadPoolExecutor that runs feedback tasks in the background.
 * getInstance creates the pool on first use and again after release() has shut it down, reusing
 * the same bounded queue and rejection policy. Callers obtain the manager only through
 * getInstance, so execute always finds a pool.
 */
package com.huawei.gateway.feedback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolManager {

    // time unit of keepAliveTime
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

    // core thread number, 2 thread running always
    private static int corePoolSize = 2;

    // max thread number, 5 thread running max
    private static int maxPoolSize = 5;

    /**
     * Threads beyond the two core threads end after 3600 idle seconds, which is one hour.
     */
    private static int keepAliveTime = 3600;

    // max waiting task number
    private static int queueCapacity = (corePoolSize + maxPoolSize) / 2;

    private static ThreadPoolManager manager = new ThreadPoolManager();

    private volatile ThreadPoolExecutor mThreadPool = null;

    private RejectedExecutionHandler mRejectedExecutionHandler = null;

    private BlockingQueue<Runnable> mWorkQueue = null;

    private ThreadPoolManager() {
        // Once five threads are busy and the queue is full, the oldest waiting task is dropped
        // without running, so its listener is never called.
        mRejectedExecutionHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
        // Capacity is (2 + 5) / 2 = 3 by integer division. The pool grows past its two core
        // threads only when all three slots are full.
        mWorkQueue = new ArrayBlockingQueue<Runnable>(queueCapacity);
    }

    public static ThreadPoolManager getInstance() {
        // Locking on the eagerly built singleton keeps two callers from creating two pools at
        // once.
        synchronized (manager) {
            if ((manager.mThreadPool == null) || manager.mThreadPool.isShutdown()) {
                manager.mThreadPool =
                    new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TIME_UNIT, manager.mWorkQueue,
                        manager.mRejectedExecutionHandler);
            }
            return manager;
        }
    }

    public void execute(Runnable run) {
        mThreadPool.execute(run);
    }

    public void release() {
        if ((mThreadPool != null) && (! mThreadPool.isShutdown())) {
            mThreadPool.shutdown();
        }
    }
}
