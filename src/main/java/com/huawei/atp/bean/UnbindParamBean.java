/*
 * Carries the unbind request's account fields and the router's reported status, and writes itself
 * whole as JSON with Gson.
 */
package com.huawei.atp.bean;

import com.google.gson.Gson;

/**
 * The LAN unbind request, and the bind state the router reports while it unbinds.
 */
public class UnbindParamBean extends Bean
{
    private static final long serialVersionUID = 1L;

    public String UserName;

    public String UserId;

    public String Authorization;

    /**
     * 1 unbound, 2 failed, 3 in progress (UnbindController's codes).
     */
    public int Status;

    public void setUserName(String userName)
    {
        UserName = userName;
    }

    public void setUserId(String userId)
    {
        UserId = userId;
    }

    public void setAuthorization(String authorization)
    {
        Authorization = authorization;
    }

    public int getStatus()
    {
        return Status;
    }

    /**
     * The JSON body that UnbindController posts.
     */
    @Override
    public String toString()
    {
        // Gson writes every public field under its Java name and leaves null fields out, so Status
        // always appears, 0 unless the bean was filled from a reply.
        return new Gson().toJson(this);
    }
}
