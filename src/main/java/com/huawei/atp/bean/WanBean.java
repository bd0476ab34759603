package com.huawei.atp.bean;

import android.text.TextUtils;

/**
 * Holds the same WAN fields as WS331WanBean, plus Name and Alias. It also has accessors and
 * helpers that derive the connection state from the IPv4 and IPv6 status strings.
 */
public class WanBean extends Bean {

    
    /**
     * the wan name
     */
    public String Name;
    
    /**
     * the wan alias
     */
    public String Alias;
	
	/**
	 * is enabled
	 */
	public boolean Enable;
	/**
	 * the WAN ID
	 */
	public String ID;
	/**
	 * the access type
	 */
	public String AccessType;
	/**
	 * the connect statue
	 */
	public String ConnectionStatus;
	/**
	 * the interface access statue
	 */
	public String AccessStatus;
	/**
	 * the ID of the corresponding upper layer interface
	 */
	public String LowerLayer;

	/**
	 * mod; PPP 0, IPoE 1, Bridge 2, cross-layer 3
	 */
	public String ConnectionType;

	/**
	 * APN; WCDMA cross-layer
	 */
	public String APN;
	/**
	 * dial Number
	 */
	public String DialNum;
	/**
	 * PPP Username; WCDMA cross-layer
	 */
	public String Username;
	/**
	 * PPP password; WCDMA cross-layer
	 */
	public String Password;
	/**
	 * ppp Service name PPPoE; Supported
	 */
	public String PPPoEServiceName;
	/**
	 * connects the trigger mode of a PPP
	 * Manual:Manually;AutoConnect:AlwayOnline;Connecttoonrequest:
	 * ConnectOnDemand;Triggertoconnect:TimedConnect
	 */
	public String PPPTrigger;
	/**
	 * PPP idle time
	 */
	public int PPPIdletime;
	/**
	 * PPP authentication mode auto:Auto;pap:PAP;chap:CHAP
	 */
	public String PPPAuthMode;
	/**
	 * IP address assigning mode of PPP, True binding WAN:static;DHCP:dynamic
	 * allocation;Negotiated:negotiation mode
	 */
	public String PPPDialIpMode;
	/**
	 * List of the supported WAN service types
	 */
	public String ServiceList;
	/**
	 * Maximum Receive Unit (MRU)
	 */
	public int MRU;
	/**
	 * MSS
	 */
	public int MSS;
	/**
	 * Maximum transmission unit (MTU)
	 */
	public int MTU;
	/**
	 * PPP static IP address
	 */
	public String PPPDialIpAddr;
	/**
	 * the type of IPv4 address
	 */
	public String IPv4AddrType;
	/**
	 * IPv4 address
	 */
	public String IPv4Addr;
	/**
	 * mask of IPv4 address
	 */
	public String IPv4Mask;
	/**
	 * the gateway of IPv4 address
	 */
	public String IPv4Gateway;
	/**
	 * IPv4 DNS server
	 */
	public String IPv4DnsServers;
	/**
	 * IPv4 enable
	 */
	public boolean IPv4Enable;
	/**
	 * IPv6 enable
	 */
	public boolean IPv6Enable;
	/**
	 * IPv6 conect status
	 */
	public String IPv6ConnectionStatus;
	/**
	 * Obtains the status.; If the connection mode is Connected, the status is
	 * Disconnected.
	 */
	public String Status;
	/**
	 * Failure cause
	 */
	public String ErrReason;

	/**
	 * Recommended bandwidth,Kb
	 */
	public int Bandwidth;
	
	/**
	 * IPv6AddressingType string Address; SLAAC DHCPv6 Static
	 */
	public String IPv6AddressingType;

	/**
	 * SLAAC Support; IPv6 address
	 */
	public String IPv6Address;
	
	/**
	 * IPv6PrefixList string read-only Indicates the prefix list of IPv6 addresses, list
	 * elements are separated by semicolons (; ). For example, prefix1, prefix2.
	 */
	public String IPv6PrefixList;
	
	/**
	 * IPv6DNSServers string read-only First-hop IPv6 addresses are separated by semicolons
	 * (; ) For example, server1; server2.
	 */
	public String IPv6DNSServers;
	
	/**
	 * IPv6PrefixLength unsignedInt Length of the IPv6 address prefix
	 */
	public int IPv6PrefixLength;
	
	/**
	 * IPv6DefaultGateway string Indicates the default gateway address assigned
	 * by the upper-layer ISP.
	 */
	public String IPv6DefaultGateway;
	
	/**
	 * PVCResult
	 */
	public String PVCResult;
	
	/**
	 * WanResult
	 */
	public String WanResult;
	
    /**
     * UpBandwidth
     */
    public int UpBandwidth = 0;
    
    /**
     * DownBandwidth
     */
    public int DownBandwidth = 0;
    
    /**
     * NATType
     */
	public int NATType;
	
	/**
     * SearchingStatus
     */
	public String SearchingStatus;
	
	/**
     * ExternalIPAddress
     */
	public String ExternalIPAddress;

	public LinkData linkdata;

	/**
	 * the cloned MAC address
	 */
	public String MACColone;

	/**
	 * If the value is yes; cannot be modified
	 */
	public int IsDefault;

	/**
	 * DNS server list, separated by commas ","
	 */
	public String DNSServers;

	/**
	 * DefaultGateway
	 */
	public String DefaultGateway;

	/**
	 * Flag DNSOverrideAllowed the dhcp client
	 */
	public boolean DNSOverrideAllowed;

	/**
	 * Clone enabled MAC address PC
	 */
	public boolean MACColoneEnable;
	
	/**
	 * Has the same text as WanStatusBean's unplugged-line status code.
	 */
	public static final String REASON_LAYER2DOWN = "ErrLayer2Down";
	
	public static final String REASON_AUTHFIALED = "ErrAuthFail";

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	
	public String getAccessType() {
		return AccessType;
	}
	public void setAccessType(String accessType) {
		AccessType = accessType;
	}
	
	public String getAccessStatus() {
		return AccessStatus;
	}
	public void setAccessStatus(String accessStatus) {
		AccessStatus = accessStatus;
	}
	
	public String getConnectionType() {
		return ConnectionType;
	}
	public void setConnectionType(String connectionType) {
		ConnectionType = connectionType;
	}
	
	public String getSearchingStatus() {
		return SearchingStatus;
	}
	public void setSearchingStatus(String searchingStatus) {
		SearchingStatus = searchingStatus;
	}
	
	public String getPVCResult() {
		return PVCResult;
	}
	public void setPVCResult(String pvcResult) {
		PVCResult = pvcResult;
	}
	
	public String getWanResult() {
		return WanResult;
	}
	public void setWanResult(String wanResult) {
		WanResult = wanResult;
	}
	
	public boolean getIPv4Enable() {
		return IPv4Enable;
	}
	public void setIPv4Enable(boolean ipv4Enable) {
		IPv4Enable = ipv4Enable;
	}
	
	public String getConnectionStatus() {
		return ConnectionStatus;
	}
	public void setConnectionStatus(String connectionStatus) {
		ConnectionStatus = connectionStatus;
	}
	
	public String getExternalIPAddress() {
		return ExternalIPAddress;
	}
	public void setExternalIPAddress(String externalIPAddress) {
		ExternalIPAddress = externalIPAddress;
	}
	
	public String getDNSServers() {
		return DNSServers;
	}
	public void setDNSServers(String dnsServers) {
		DNSServers = dnsServers;
	}
	
	public String getDefaultGateway() {
		return DefaultGateway;
	}
	public void setDefaultGateway(String defaultGateway) {
		DefaultGateway = defaultGateway;
	}
	
	public boolean getIPv6Enable() {
		return IPv6Enable;
	}
	public void setIPv6Enable(boolean ipv6Enable) {
		IPv6Enable = ipv6Enable;
	}
	
	public String getIPv6ConnectionStatus() {
		return IPv6ConnectionStatus;
	}
	public void setIPv6ConnectionStatus(String ipv6ConnectionStatus) {
		IPv6ConnectionStatus = ipv6ConnectionStatus;
	}
	
	public String getIPv6Address() {
		return IPv6Address;
	}
	public void setIPv6Address(String ipv6Address) {
		IPv6Address = ipv6Address;
	}
	
	public String getIPv6DNSServers() {
		return IPv6DNSServers;
	}
	public void setIPv6DNSServers(String ipv6DnsServers) {
		IPv6DNSServers = ipv6DnsServers;
	}
	
	public String getIPv6PrefixList() {
		return IPv6PrefixList;
	}
	public void setIPv6PrefixList(String ipv6PrefixList) {
		IPv6PrefixList = ipv6PrefixList;
	}
	
	public String getIPv6AddressingType() {
		return IPv6AddressingType;
	}
	public void setIPv6AddressingType(String ipv6AddressingType) {
		IPv6AddressingType = ipv6AddressingType;
	}
	
	public int getIPv6PrefixLength() {
		return IPv6PrefixLength;
	}
	public void setIPv6PrefixLength(int ipv6PrefixLength) {
		IPv6PrefixLength = ipv6PrefixLength;
	}
	
	public String getIPv6DefaultGateway() {
		return IPv6DefaultGateway;
	}
	public void setIPv6DefaultGateway(String ipv6DefaultGateway) {
		IPv6DefaultGateway = ipv6DefaultGateway;
	}
	
	public String getErrReason() {
		return ErrReason;
	}
	public void setErrReason(String errReason) {
		ErrReason = errReason;
	}
	
	public String getUpBandwidth() {
		String bandwidthStr = String.valueOf(UpBandwidth) + "KB/s";
		// The test is strictly greater than, so 1024 shows as "1024KB/s" and 1536 shows as
		// "1.50MB/s". String.format uses the default locale, so the decimal separator can be a
		// comma.
		if(UpBandwidth > 1024) {
			double bandwidth = 0;
			bandwidth = UpBandwidth/1024.0;
		    bandwidthStr = String.format("%.2f", bandwidth) + "MB/s";
		}
		return bandwidthStr;
	}
	
	public String getDownBandwidth() {
		String bandwidthStr = String.valueOf(DownBandwidth) + "KB/s";
		// Uses the same rule as getUpBandwidth: 2048 gives "2.00MB/s", and 0 gives "0KB/s".
		if(DownBandwidth > 1024) {
			double bandwidth = 0;
			bandwidth = DownBandwidth/1024.0;
		    bandwidthStr = String.format("%.2f", bandwidth) + "MB/s";
		}
		return bandwidthStr;
	}
	
	/**
     * is connected
     * 
     * @return true is has connected
     */
    public boolean isConnected() {
        boolean isConnectd = false;
        // When both stacks are enabled, both must report "Connected". When neither flag is set,
        // the IPv4 status or the general Status field decides. TextUtils.equals treats null as not
        // connected.
        if (IPv4Enable && IPv6Enable) {
        	isConnectd = (TextUtils.equals("Connected", getConnectionStatus()))
        			&& (TextUtils.equals("Connected", getIPv6ConnectionStatus()));
        } else if (IPv4Enable) {
        	isConnectd = TextUtils.equals("Connected", getConnectionStatus());
        } else if (IPv6Enable) {
        	isConnectd = TextUtils.equals("Connected", getIPv6ConnectionStatus());
        } else {
        	isConnectd = TextUtils.equals("Connected", getConnectionStatus())
        			|| TextUtils.equals("Connected", Status);
        }
        return isConnectd;
    }

    public boolean isConnecting() {
        boolean isConnectd = false;

        String ipv4Status = getConnectionStatus();
        String ipv6Status = getIPv6ConnectionStatus();
        if (IPv4Enable && IPv6Enable) {
        	// With both stacks enabled, both must be in the same transitional state. For example,
        	// Connecting with Authenticating gives false.
        	isConnectd = (TextUtils.equals("Connecting",ipv4Status) && TextUtils.equals("Connecting",ipv6Status)) 
        			|| (TextUtils.equals("Authenticating",ipv4Status) && TextUtils.equals("Authenticating",ipv6Status)) 
        			|| (TextUtils.equals("Disconnecting",ipv4Status) && TextUtils.equals("Disconnecting",ipv6Status));
        } else if (IPv4Enable) {
        	isConnectd = TextUtils.equals("Connecting",ipv4Status) 
        			|| TextUtils.equals("Authenticating",ipv4Status) 
        			|| TextUtils.equals("Disconnecting",ipv4Status);
        } else if (IPv6Enable) {
        	isConnectd = TextUtils.equals("Connecting",ipv6Status) 
        			|| TextUtils.equals("Authenticating",ipv6Status) 
        			|| TextUtils.equals("Disconnecting",ipv6Status);
        } else {
        	// PendingDisconnect only counts when neither IPv4 nor IPv6 is enabled.
        	isConnectd = TextUtils.equals("Connecting",ipv4Status) 
        			|| TextUtils.equals("Authenticating",ipv4Status) 
        			|| TextUtils.equals("Disconnecting",ipv4Status)
        			|| TextUtils.equals("PendingDisconnect",ipv4Status);
        }
        return isConnectd;
    }



}
