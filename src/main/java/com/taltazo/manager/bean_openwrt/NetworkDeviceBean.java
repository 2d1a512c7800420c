/*
 * Requests the status of the br-lan device from the network.device ubus object. The constructor
 * fixes the call target, and toJson adds the device name to params before delegating to the
 * parent.
 */
package com.taltazo.manager.bean_openwrt;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDeviceBean extends JsonRpcRequest {

	public NetworkDeviceBean(){
		prepareParams();
	}
	@Override
	public JSONObject toJson() throws JSONException {
		buildParams();
		return super.toJson();
	}

	@Override
	protected void buildParams() throws JSONException {
		super.buildParams();
		params.put("name", "br-lan");
	}

	@Override
	public void parseResponse() {

	}

	@Override
	public void prepareParams() {
		this.requestId = 1000;
		this.rpcMethod = "call";
		this.ubusObject = "network.device";

		this.ubusMethod = "status";
		
	}

}
