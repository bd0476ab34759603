/*
 * Holds the phone's pending operation-log records in one shared instance with two lists, all
 * reached through synchronized methods so that upload and recording threads never see a
 * half-changed list. Callers read copies of a list, clear cache 1 once its records are handled,
 * and move cache 2 across so that records made meanwhile go in the next round.
 */
package com.huawei.hwid.core.datatype;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation log records waiting for upload. Cache 1 is what the current upload sends; records
 * made while it runs wait in cache 2.
 */
public class OpLogInfo
{
    /**
     * Created on first getInstance call and kept for the life of the process; the context argument
     * is not stored.
     */
    private static OpLogInfo sInstance;

    private final List<OpLogItem> mCache1 = new ArrayList<OpLogItem>();

    private final List<OpLogItem> mCache2 = new ArrayList<OpLogItem>();

    private OpLogInfo()
    {
    }

    public static synchronized OpLogInfo getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new OpLogInfo();
        }
        return sInstance;
    }

    public synchronized void addOpLogItemToCache1(OpLogItem item)
    {
        mCache1.add(item);
    }

    public synchronized void addOpLogItemToCache2(OpLogItem item)
    {
        mCache2.add(item);
    }

    /**
     * Returns a copy, so the caller can iterate or send it without holding the lock while new
     * items are added.
     */
    public synchronized List<OpLogItem> getOpLogCache1()
    {
        return new ArrayList<OpLogItem>(mCache1);
    }

    public synchronized List<OpLogItem> getOpLogCache2()
    {
        return new ArrayList<OpLogItem>(mCache2);
    }

    public synchronized void clearCache1()
    {
        mCache1.clear();
    }

    /**
     * Runs as one locked step, so no item added to cache 2 between the copy and the clear can be
     * lost; cache 2 items land after any still in cache 1.
     */
    public synchronized void moveCache2ToCache1()
    {
        mCache1.addAll(mCache2);
        mCache2.clear();
    }

    /** The records of cache 1, one per line. */
    @Override
    public synchronized String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (OpLogItem item : mCache1)
        {
            sb.append(item.toString()).append('\n');
        }
        return sb.toString();
    }
}
