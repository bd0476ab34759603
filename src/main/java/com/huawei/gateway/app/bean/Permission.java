package com.huawei.gateway.app.bean;

import java.io.Serializable;

/**
 * APP简介的权限列表项目
 * 
 * @ClassName: Permission
 * @projectName: App_Market_Client
 * 
 */
public class Permission implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String description; // 权限的描述，用于界面显示。
    public String groupDescription; // 暂无用场，预留字段。
    /**
     * Serializable with a fixed serialVersionUID of 1, matching Application, which holds these in
     * lists.
     */
    public boolean isShow; // 作用是本地判断“不安全权限列表”获取的这段String有没有在 "权限列表" 之上
}
