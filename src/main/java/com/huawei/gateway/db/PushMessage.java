/*
 * Immutable value for one stored push message: there are no setters, so marking it read changes
 * only the table, and a reread is needed to see that.
 */
package com.huawei.gateway.db;

/**
 * One row of the "msg" table in pushmessage.db: the raw push JSON, when it came, and whether it is
 * still unread (read == 1, as PushMessageDB.getUnReadCount counts it; 0 once read).
 */
public class PushMessage {

    public static final int UNREAD = 1;
    public static final int READ = 0;

    private int id;
    private String message;
    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives them.
     */
    private long timestmp;
    private int read;

    /** A message that has just arrived: stamped now and unread. */
    public PushMessage(String message) {
        // id -1 marks a message built here rather than read back from the table.
        this(-1, message, System.currentTimeMillis(), UNREAD);
    }

    public PushMessage(int id, String message, long timestmp, int read) {
        this.id = id;
        this.message = message;
        this.timestmp = timestmp;
        this.read = read;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestmp() {
        return timestmp;
    }

    public int getRead() {
        return read;
    }
}
