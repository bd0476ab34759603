package com.huawei.atp.bean;

/**
 * WS331WAN Info , it associated with Json Object
 * 
 */
public class WS331WanBean extends Bean {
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

	/**
	 * This field is carried with the other WAN fields. It stays null until it is assigned or
	 * filled in from the parsed object.
	 */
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
}
