/*
 * Pairs an Application with a result code that stays -1 until set to GET_DETAIL_SUCC or
 * GET_DETAIL_FAILD.
 */
package com.huawei.gateway.app.bean;

/**
 * 详情数据
 * @ClassName: DetailAppInfo
 * @projectName: SoftMarket
 */
public class DetailAppInfo
{
    
    public static final int GET_DETAIL_SUCC = 0;
    public static final int GET_DETAIL_FAILD = 1;
    public Application application;
    public int rtnCode = -1;
}
