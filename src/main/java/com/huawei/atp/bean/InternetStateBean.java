/*
 * Holds the WAN connection state for both IPv4 and IPv6: access type and status, connection
 * status, addresses, DNS servers, gateways and the IPv6 prefix details. Every field is public and
 * also has a matching getter and setter, so callers may use either; both reach the same storage.
 * The two string constants give known values that can be compared with ErrReason.
 */
package com.huawei.atp.bean;

public class InternetStateBean extends Bean
{
    /**
     * Compare these against ErrReason with equals. They are plain string constants, so the
     * comparison is case-sensitive.
     */
    public static final String REASON_LAYER2DOWN = "ErrLayer2Down";
    
    public static final String REASON_AUTHFIALED = "ErrAuthFail";

    public String ID;
    
    public String AccessType;
    
    public String AccessStatus;
    
    public String ConnectionType;
    
    public String SearchingStatus;
    
    public String PVCResult;
    
    public String WanResult;
    
    public boolean IPv4Enable;
    
    public String ConnectionStatus;
    
    public String ExternalIPAddress;
    
    public String DNSServers;
    
    public String DefaultGateway;
    
    public boolean IPv6Enable;
    
    public String IPv6ConnectionStatus;
    
    public String IPv6Address;
    
    public String IPv6DNSServers;
    
    public String IPv6PrefixList;
    
    public String IPv6AddressingType;
    
    /**
     * Held as an int, unlike the other IPv6 fields, which are strings.
     */
    public int IPv6PrefixLength;
    
    public String IPv6DefaultGateway;
    
    /**
     * Null until it is set, so a comparison should call equals on a constant rather than on this
     * field.
     */
    public String ErrReason;

    /**
     * The accessors below only read or write one field each, with no checking or conversion.
     */
    public String getID()
    {
        return ID;
    }

    public void setID(String iD)
    {
        ID = iD;
    }

    public String getAccessType()
    {
        return AccessType;
    }

    public void setAccessType(String accessType)
    {
        AccessType = accessType;
    }

    public String getAccessStatus()
    {
        return AccessStatus;
    }

    public void setAccessStatus(String accessStatus)
    {
        AccessStatus = accessStatus;
    }

    public String getConnectionType()
    {
        return ConnectionType;
    }

    public void setConnectionType(String connectionType)
    {
        ConnectionType = connectionType;
    }

    public String getSearchingStatus()
    {
        return SearchingStatus;
    }

    public void setSearchingStatus(String searchingStatus)
    {
        SearchingStatus = searchingStatus;
    }

    public String getPVCResult()
    {
        return PVCResult;
    }

    public void setPVCResult(String pVCResult)
    {
        PVCResult = pVCResult;
    }

    public String getWanResult()
    {
        return WanResult;
    }

    public void setWanResult(String wanResult)
    {
        WanResult = wanResult;
    }

    /**
     * The boolean getters use the get prefix rather than is.
     */
    public boolean getIPv4Enable()
    {
        return IPv4Enable;
    }

    public void setIPv4Enable(boolean iPv4Enable)
    {
        IPv4Enable = iPv4Enable;
    }

    public String getConnectionStatus()
    {
        return ConnectionStatus;
    }

    public void setConnectionStatus(String connectionStatus)
    {
        ConnectionStatus = connectionStatus;
    }

    public String getExternalIPAddress()
    {
        return ExternalIPAddress;
    }

    public void setExternalIPAddress(String externalIPAddress)
    {
        ExternalIPAddress = externalIPAddress;
    }

    public String getDNSServers()
    {
        return DNSServers;
    }

    public void setDNSServers(String dNSServers)
    {
        DNSServers = dNSServers;
    }

    public String getDefaultGateway()
    {
        return DefaultGateway;
    }

    public void setDefaultGateway(String defaultGateway)
    {
        DefaultGateway = defaultGateway;
    }

    /**
     * IPv6 has its own enable flag, independent of IPv4Enable.
     */
    public boolean getIPv6Enable()
    {
        return IPv6Enable;
    }

    public void setIPv6Enable(boolean iPv6Enable)
    {
        IPv6Enable = iPv6Enable;
    }

    public String getIPv6ConnectionStatus()
    {
        return IPv6ConnectionStatus;
    }

    public void setIPv6ConnectionStatus(String iPv6ConnectionStatus)
    {
        IPv6ConnectionStatus = iPv6ConnectionStatus;
    }

    public String getIPv6Address()
    {
        return IPv6Address;
    }

    public void setIPv6Address(String iPv6Address)
    {
        IPv6Address = iPv6Address;
    }

    public String getIPv6DNSServers()
    {
        return IPv6DNSServers;
    }

    public void setIPv6DNSServers(String iPv6DNSServers)
    {
        IPv6DNSServers = iPv6DNSServers;
    }

    public String getIPv6PrefixList()
    {
        return IPv6PrefixList;
    }

    public void setIPv6PrefixList(String iPv6PrefixList)
    {
        IPv6PrefixList = iPv6PrefixList;
    }

    public String getIPv6AddressingType()
    {
        return IPv6AddressingType;
    }

    public void setIPv6AddressingType(String iPv6AddressingType)
    {
        IPv6AddressingType = iPv6AddressingType;
    }

    public int getIPv6PrefixLength()
    {
        return IPv6PrefixLength;
    }

    public void setIPv6PrefixLength(int iPv6PrefixLength)
    {
        IPv6PrefixLength = iPv6PrefixLength;
    }

    public String getIPv6DefaultGateway()
    {
        return IPv6DefaultGateway;
    }

    public void setIPv6DefaultGateway(String iPv6DefaultGateway)
    {
        IPv6DefaultGateway = iPv6DefaultGateway;
    }

    public String getErrReason()
    {
        return ErrReason;
    }

    public void setErrReason(String errReason)
    {
        ErrReason = errReason;
    }
}
