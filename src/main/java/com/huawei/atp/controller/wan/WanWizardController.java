/*
 * Edits the active WAN configuration held in the controller's cached content and sends it back
 * with update. submitPPPoE, submitDHCP and changeWanType change that cached WanBean in place, so
 * its fields keep the new values even if the request fails. Each fails at once with status -1, and
 * sends no request, when nothing is cached. The two submit methods send a WS331WanBean copy when
 * the bound device's name starts with WS331, while changeWanType always sends the plain bean.
 * createWanLink posts a new link with the create action.
 */
package com.huawei.atp.controller.wan;

import com.huawei.atp.bean.WS331WanBean;
import com.huawei.atp.bean.WanBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.util.LogUtil;

public class WanWizardController extends SingleObjController {

    public WanWizardController() {
    	super(WanBean.class, "/api/ntwk/wan?type=active");
    }
    
    /**
     * Sets the PPPoE credentials and the PPP_Routed type and turns off DNS override before
     * sending.
     */
    public void submitPPPoE(String username, String password, IControllerCallback callback) {
    	WanBean mContent = (WanBean) content;
    	if (mContent == null) {
    		callback.onRequestFailure(0, -1, null);
    	} else {
        	mContent.Username = username;
        	mContent.Password = password;
        	mContent.ConnectionType = "PPP_Routed";
        	mContent.DNSOverrideAllowed = false;
   	
        	// The device check runs on every submit, after the cached bean has already been
        	// changed.
        	if (isWS331Device()) {
        		WS331WanBean wanBean = setParaForWS331( mContent); 
        		update(wanBean, callback);
        	} else {
        		update(mContent, callback);
        	}
    	}
    }
    
    /**
     * Switches to IP_Routed with DHCP addressing; the other cached fields are sent as they were.
     */
    public void submitDHCP(IControllerCallback callback) {
    	WanBean mContent = (WanBean) content;
    	if (mContent == null) {
    		callback.onRequestFailure(0, -1, null);
    	} else {
        	mContent.ConnectionType = "IP_Routed";
        	mContent.IPv4AddrType = "DHCP";
        	mContent.DNSOverrideAllowed = false;
        	
        	if(isWS331Device()) {
        		WS331WanBean wanBean = setParaForWS331( mContent);
        		update(wanBean, callback);
        	}else {
        		update(mContent, callback);
        	}
    	}
    }
    
    /**
     * Called by WanDetectController during scanning; it changes only the connection type and DNS
     * override.
     */
    public void changeWanType(String ConnectionType, IControllerCallback callback) {
    	WanBean mContent = (WanBean) content;
    	if (mContent == null) {
    		callback.onRequestFailure(0, -1, null);
    	} else {
        	mContent.DNSOverrideAllowed = false;
        	mContent.ConnectionType = ConnectionType;
        	
        	update(mContent, callback);
    	}
    }
    
    /**
     * Reads the bound device from DeviceManager, so a bound device with info must exist. A null
     * name counts as no match, and the prefix test is case-sensitive.
     */
    private boolean isWS331Device(){
    	String deviceName = DeviceManager.getInstance().getBindDevice().info.DeviceName;
		LogUtil.d("WanWizardController", "deviceName is "+deviceName);
    	if (deviceName != null && deviceName.startsWith("WS331")) {
    		return true;
    	}else {
    		return false;
    	}
    }
    
    /**
     * Builds a new WS331WanBean from the cached bean field by field and leaves the source
     * unchanged. LowerLayer is always sent as null instead of being copied.
     */
    protected WS331WanBean setParaForWS331(WanBean mContent){
    	WS331WanBean wanBean = new WS331WanBean();
    	wanBean.ID = mContent.ID;
    	wanBean.Username = mContent.Username;
    	wanBean.Password = mContent.Password;
    	wanBean.IsDefault = mContent.IsDefault;
    	wanBean.IPv4AddrType = mContent.IPv4AddrType;
    	wanBean.IPv4Addr = mContent.IPv4Addr;
    	wanBean.IPv4Mask = mContent.IPv4Mask;
    	wanBean.IPv4Gateway = mContent.IPv4Gateway;
    	wanBean.IPv4DnsServers = mContent.IPv4DnsServers;
    	wanBean.Enable = mContent.Enable;
    	wanBean.AccessType = mContent.AccessType;
    	wanBean.AccessStatus = mContent.AccessStatus;
    	wanBean.ConnectionType = mContent.ConnectionType;
    	wanBean.SearchingStatus = mContent.SearchingStatus;
    	wanBean.PVCResult = mContent.PVCResult;
    	wanBean.WanResult = mContent.WanResult;
    	wanBean.IPv4Enable = mContent.IPv4Enable;
    	wanBean.ConnectionStatus = mContent.ConnectionStatus;
    	wanBean.ExternalIPAddress = mContent.ExternalIPAddress;
    	wanBean.DNSServers = mContent.DNSServers;
    	wanBean.DefaultGateway = mContent.DefaultGateway;
    	wanBean.IPv6Enable = mContent.IPv6Enable;
    	wanBean.IPv6ConnectionStatus = mContent.IPv6ConnectionStatus;
    	wanBean.IPv6Address = mContent.IPv6Address;
    	wanBean.IPv6DNSServers = mContent.IPv6DNSServers;
    	wanBean.IPv6PrefixList = mContent.IPv6PrefixList;
    	wanBean.IPv6AddressingType = mContent.IPv6AddressingType;
    	wanBean.IPv6PrefixLength = mContent.IPv6PrefixLength;
    	wanBean.IPv6DefaultGateway = mContent.IPv6DefaultGateway;
    	wanBean.ErrReason = mContent.ErrReason;
    	wanBean.Status = mContent.Status;
    	wanBean.linkdata = mContent.linkdata;
    	wanBean.Bandwidth = mContent.Bandwidth;
    	wanBean.UpBandwidth = mContent.UpBandwidth;
    	wanBean.DownBandwidth = mContent.DownBandwidth;
    	wanBean.DNSOverrideAllowed = mContent.DNSOverrideAllowed;
    	wanBean.LowerLayer = null;
    	wanBean.MRU = mContent.MRU;
    	wanBean.PPPDialIpMode = mContent.PPPDialIpMode;
    	wanBean.PPPDialIpAddr = mContent.PPPDialIpAddr;
    	wanBean.PPPTrigger = mContent.PPPTrigger;
    	wanBean.ServiceList = mContent.ServiceList;
    	wanBean.MTU = mContent.MTU;
    	wanBean.DialNum = mContent.DialNum;
    	wanBean.MACColone = mContent.MACColone;
    	wanBean.MSS = mContent.MSS;
    	wanBean.PPPIdletime = mContent.PPPIdletime;
    	wanBean.NATType = mContent.NATType;
    	wanBean.MACColoneEnable = mContent.MACColoneEnable;
    	wanBean.APN = mContent.APN;
    	wanBean.PPPoEServiceName = mContent.PPPoEServiceName;
    	wanBean.PPPAuthMode = mContent.PPPAuthMode;
    	return wanBean;
    }
    
    /**
     * A null bean sends nothing, and the callback is never invoked.
     */
    public void createWanLink(WanBean wanBean, IControllerCallback callback){
    	if(wanBean != null){    		
    		post("create",wanBean,callback);
    	}
    }
}
