/*
 * Wraps a numeric result code and classifies it: 0 is success, and -100 means to continue.
 */
package com.huawei.atp.bean;

public class ErrorCodeBean extends Bean
{
    /**
     * The default of -1 means both isSuccess and isContinus return false until a code is set.
     */
    public int errcode = -1;
    
    public boolean isSuccess()
    {
        return (0 == errcode);
    }
    
    public boolean isContinus()
    {
        return (-100 == errcode);
    }
}
