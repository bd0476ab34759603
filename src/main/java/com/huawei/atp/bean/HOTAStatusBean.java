/*
 * Holds the firmware update state the device reports, as one integer UpdateState, together with
 * version and download progress. Each predicate compares UpdateState with one of the constants
 * 0x10 to 0x16, so exactly one of them matches a known state. Unknown values match none of them.
 */
package com.huawei.atp.bean;

public class HOTAStatusBean extends Bean
{
    public static final int HOTA_STATE_INIT = 0x10;
    
    public static final int HOTA_STATE_NO_NEW_VERSION = 0x11;
    
    public static final int HOTA_STATE_HAS_NEW_VERSION = 0x12;
    
    public static final int HOTA_STATE_UPDATING = 0x13;
    
    public static final int HOTA_STATE_UPDATED_FAIL = 0x14;
    
    public static final int HOTA_STATE_UPDATED_FINISH = 0x15;
    
    public static final int SERVICE_ERROR = 0x16;
    
    public String Version;
    
    public int UpdateState;
    
    public int DownloadProcess;
    
    public int ImageSize;
    
    public int DownloadSize;

    /**
     * True for every value except HOTA_STATE_INIT. This includes the failure state, the
     * service-error state and unrecognized values.
     */
    public boolean isCheckOver()
    {
        return (HOTA_STATE_INIT != UpdateState);
    }
    
    public boolean hasNewVersion()
    {
        return (HOTA_STATE_HAS_NEW_VERSION == UpdateState);
    }
    
    public boolean noNewVersion()
    {
        return (HOTA_STATE_NO_NEW_VERSION == UpdateState);
    }
    
    public boolean isUpdating()
    {
        return (HOTA_STATE_UPDATING == UpdateState);
    }
    
    public boolean isUpdateSuccess()
    {
        return (HOTA_STATE_UPDATED_FINISH == UpdateState);
    }
    
    public boolean isUpdateFailed()
    {
        return (HOTA_STATE_UPDATED_FAIL == UpdateState);
    }
    
    public boolean isServiceError()
    {
        return (SERVICE_ERROR == UpdateState);
    }
}
