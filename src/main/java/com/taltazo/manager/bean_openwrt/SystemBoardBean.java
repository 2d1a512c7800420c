/*
 * Requests board details from the system ubus object. The constructor fixes the call target with
 * request id 1000, and toJson builds the inherited params before the parent serializes them.
 */
package com.taltazo.manager.bean_openwrt;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemBoardBean extends JsonRpcRequest {
	
	public SystemBoardBean(){
		prepareParams();
	}

	@Override
	public void prepareParams() {
		this.requestId = 1000;
		this.rpcMethod = "call";
		this.ubusObject = "system";
		this.ubusMethod = "board";
	}

	@Override
	protected void buildParams() throws JSONException {
		super.buildParams();
	}

	@Override
	public JSONObject toJson() throws JSONException {
		buildParams();
		return super.toJson();
	}

	@Override
	public void parseResponse() {

	}

}
