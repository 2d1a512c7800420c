/*
 * Builds the JSON-RPC request that logs in to a ubus session. The constructor stores the
 * credentials and fixes the call target. toJson then adds the credentials to params before handing
 * off to the parent's serialization.
 */
package com.taltazo.manager.bean_openwrt;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBean extends JsonRpcRequest {
	
	private String username = "root";
	private String password = "";

	public LoginBean(String username,String password) {
		this.username = username;
		this.password = password;
		
		prepareParams();
	}

	@Override
	public void prepareParams() {
		this.requestId = 1;
		this.rpcMethod = "call";
		this.ubusObject = "session";
		this.ubusMethod = "login";

		this.sessionId = "00000000000000000000000000000000";
	}

	@Override
	public JSONObject toJson() throws JSONException {
		buildParams();
		return super.toJson();
	}

	@Override
	protected void buildParams() throws JSONException {
		super.buildParams();
		// The credentials are added to params on every buildParams call, after the inherited
		// entries.
		params.put("username", this.username);
		params.put("password", this.password);
	}

	@Override
	public void parseResponse() {

	}

}
