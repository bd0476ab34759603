/*
 * Holds the router's upload and download speed as integers and turns each into a display string.
 * Values above 1024 are shown in Mb/s with two decimals, and all other values are shown as whole
 * Kb/s.
 */
package com.huawei.atp.bean;

/** 上传网速和下载网速实体
 */
public class BandWidthBean extends Bean
{

    /**
     * Starts at -1 so that an object whose status was never filled in can be told apart from any
     * status the device reports.
     */
    public int SpeedtestStatus = -1;

    public int UpBandwidth;

    public int DownBandwidth;

    /**
     * The boundary is strict, so 1024 gives "1024Kb/s" and 2048 gives "2.00Mb/s". String.format
     * uses the default locale, so the decimal separator can change with it.
     */
    public String getUpBandwidth()
    {
        if (UpBandwidth > 1024)
        {
            return String.format("%.2f", UpBandwidth / 1024.d) + "Mb/s";
        }
        else
        {
            return String.valueOf(UpBandwidth) + "Kb/s";
        }

    }

    public String getDownBandwidth()
    {
        if (DownBandwidth > 1024)
        {
            return String.format("%.2f", DownBandwidth / 1024.d) + "Mb/s";
        }
        else
        {
            return String.valueOf(DownBandwidth) + "Kb/s";
        }
    }
}
