/*
 * Holds hard disk information as private fields behind getters and setters. It also interprets the
 * integer Format as disk presence and formatted state, using the constants below.
 */
package com.huawei.atp.bean;

/**
 * 硬盘信息实体
 */
public class HardDiskBean extends Bean
{

    /**
     * 硬盘格式化
     */
    private static final int FORMATED_DISK = 1;
    
    /**
     * 硬盘未格式化
     */
    private static final int NOT_FORMATED_DISK = 0;
    
    /**
     * 无硬盘
     */
    private static final int NO_HARD_DISK = 2;
    
    /**
     * Compared against FORMATED_DISK and NO_HARD_DISK by isFormat and isDiskExisted. Other values
     * pass through the getter unchanged.
     */
    private int Format;
    
    /**
     * 硬盘总容量
     */
    private String Capacity;
    
    /**
     * 硬盘已使用容量
     */
    private String UsedSpace;
    
    /**
     * 硬盘名字
     */
    private String Name;
    
    /**
     * 硬盘类型
     */
    private String DeviceType;
    
    /**
     * Stored and returned as-is. Nothing in this class interprets it.
     */
    private int Result;

    /**
     * True for every Format value except 2. An unformatted disk (0) and unrecognized values count
     * as present.
     */
    public boolean isDiskExisted()
    {
        return NO_HARD_DISK != Format;
    }
    
    /**
     * True only when Format is 1. A missing disk, 2, gives false here too.
     */
    public boolean isFormat()
    {
        return FORMATED_DISK == Format;
    }
    
    public int getFormat()
    {
        return Format;
    }

    public void setFormat(int format)
    {
        Format = format;
    }

    public String getCapacity()
    {
        return Capacity;
    }

    public void setCapacity(String capacity)
    {
        Capacity = capacity;
    }
    
    /**
     * @return 硬盘使用容量
     */
    public String getUsedSpace()
    {
        return UsedSpace;
    }

    /**
     * @param space
     *            设置硬盘使用容量
     */
    public void setUsedSpace(String space)
    {
        UsedSpace = space;
    }
    
    /**
    * @return 硬盘名字
    */
    public String getName()
    {
        return Name;
    }

    /**
     * @param name
     *            设置硬盘名字
     */
    public void setName(String name)
    {
        Name = name;
    }
    
    /**
     * @return 硬盘类型
     */
    public String getDeviceType()
    {
        return DeviceType;
    }

    /**
     * @param deviceType
     *            设置硬盘类型
     */
    public void setDeviceType(String deviceType)
    {
        DeviceType = deviceType;
    }

    public int getResult()
    {
        return Result;
    }

    public void setResult(int result)
    {
        Result = result;
    }
}
