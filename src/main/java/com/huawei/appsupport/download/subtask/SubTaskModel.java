/*
 * A plain record of one sub-task: its id, the owning resource's id, and its start, current and end
 * positions. Because endPos is inclusive, a range from 0 to 999 covers 1000 bytes.
 */
package com.huawei.appsupport.download.subtask;

/**
 * 分片记录：起始、当前、结束位置（结束位置含在分片内）
 */
public class SubTaskModel {

    private long id;

    private String resId;

    private long startPos;

    private long currPos;

    private long endPos;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public long getCurrPos() {
        return currPos;
    }

    public void setCurrPos(long currPos) {
        this.currPos = currPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }
}
