/*
 * Holds one network connection's settings: name, default flag, credentials, connection type and
 * static IPv4 parameters. Every field is public and also has a plain getter and setter, so both
 * routes reach the same storage. The IPv4 address, mask, gateway and DNS values are kept as
 * strings, with no parsing or validation here.
 */
package com.huawei.atp.bean;

public class SettingNetBean extends Bean {
    public String ID; //连接名称

    /**
     * Held as an int, not a boolean, so callers compare it against numeric values.
     */
    public int IsDefault; //是否默认连接

    public String Username;

    public String Password;

    public String ConnectionType;//连接类型

    public String IPv4AddrType;//地址模式

    public String IPv4Addr;

    public String IPv4Mask;

    public String IPv4Gateway;

    public String IPv4DnsServers;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getConnectionType() {
        return ConnectionType;
    }

    public void setConnectionType(String connectionType) {
        ConnectionType = connectionType;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    /**
     * Returns the stored string as-is, with no masking.
     */
    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public int getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(int isDefault) {
        IsDefault = isDefault;
    }

    public String getIPv4AddrType() {
        return IPv4AddrType;
    }

    public void setIPv4AddrType(String iPv4AddrType) {
        IPv4AddrType = iPv4AddrType;
    }

    public String getIPv4Addr() {
        return IPv4Addr;
    }

    public void setIPv4Addr(String iPv4Addr) {
        IPv4Addr = iPv4Addr;
    }

    public String getIPv4Mask() {
        return IPv4Mask;
    }

    public void setIPv4Mask(String iPv4Mask) {
        IPv4Mask = iPv4Mask;
    }

    public String getIPv4Gateway() {
        return IPv4Gateway;
    }

    public void setIPv4Gateway(String iPv4Gateway) {
        IPv4Gateway = iPv4Gateway;
    }

    public String getIPv4DnsServers() {
        return IPv4DnsServers;
    }

    public void setIPv4DnsServers(String iPv4DnsServers) {
        IPv4DnsServers = iPv4DnsServers;
    }
}
