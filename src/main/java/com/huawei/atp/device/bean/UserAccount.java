/*
 * Account details for a gateway user, with checks on level and first login and a factory for the
 * default level-2 account.
 */
package com.huawei.atp.device.bean;

import com.huawei.atp.bean.Bean;

public class UserAccount extends Bean {

    public String username;

    public int userlevel;

    public String ID;

    public boolean DBenableprompt;

    public boolean enableprompt;

    public String promptinfo;

    public String DBpromptinfo;

    public int FirstLogin = 1;

    public String newpwd;

    public String confirmpwd;

    public String curpwd;

    /**
     * Level 2 makes isAdminUser return true for this account; FirstLogin keeps its default of 1.
     */
    public static UserAccount createDefaultUser() {
        UserAccount ua = new UserAccount();
        ua.username = "admin";
        ua.ID = "InternetGatewayDevice.UserInterface.X_Web.UserInfo.1.";
        ua.userlevel = 2;

        return ua;
    }

    /**
     * True for any FirstLogin other than 1, so the default 1 yields false and 0 yields true.
     */
    public boolean isFirstLogin() {
        if (1 != FirstLogin) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAdminUser() {
        if (2 == this.userlevel) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The three password fields are left out of the output.
     */
    @Override
    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("username: " + username + "\n");
        sb.append("userlevel: " + userlevel + "\n");
        sb.append("ID: " + ID + "\n");
        sb.append("DBenableprompt: " + DBenableprompt + "\n");
        sb.append("enableprompt: " + enableprompt + "\n");
        sb.append("promptinfo: " + promptinfo + "\n");
        sb.append("DBpromptinfo: " + DBpromptinfo + "\n");
        sb.append("FirstLogin: " + FirstLogin + "\n");
        return sb.toString();
    }

}
