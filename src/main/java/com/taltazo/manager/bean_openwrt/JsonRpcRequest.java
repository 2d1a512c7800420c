/*
 * Base for JSON-RPC 2.0 calls into ubus. A subclass fills params in prepareParams and reads the
 * stored response in parseResponse. buildParams assembles the positional params array from the
 * shared session id, ubus object, ubus method and params, and toJson wraps that array in the
 * envelope. toJson uses paramsArray as it stands, so buildParams must run before it.
 * handleResponse stores a reply and then parses it.
 */
package com.taltazo.manager.bean_openwrt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class for json-rpc requests
 * 
 */
public abstract class JsonRpcRequest {
	/**
	 * Static, so one session id is shared by every request; whatever value it holds when
	 * buildParams runs is the one sent.
	 */
	public static String sessionId = "";
	protected int requestId = 1;
	protected String rpcMethod = "";
	protected String ubusMethod = "";
	protected String ubusObject = "";
	protected String payloadName = null;
	protected String resultKey = null;
	protected String errorMessage = null;
	protected JSONArray paramsArray = null;
	protected JSONObject params = new JSONObject();
	protected JSONObject response = null;
	protected int errorCode = -1;
	protected JSONObject requestObject = null;
	protected JSONObject result = null;
	/**
	 * While false, buildParams calls prepareParams first; once true, params are sent as already
	 * filled.
	 */
	protected boolean prepared = false;

	public abstract void prepareParams();

	public abstract void parseResponse() throws JSONException;

	public JSONObject getResult() {
		return this.result;
	}

	protected void buildParams() throws JSONException {
		if (!this.prepared) {
			this.prepareParams();
		}
		this.paramsArray = new JSONArray();
		this.paramsArray.put(JsonRpcRequest.sessionId);
		this.paramsArray.put(this.ubusObject);
		this.paramsArray.put(this.ubusMethod);
		this.paramsArray.put(this.params);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("jsonrpc", "2.0");
		json.put("id", String.valueOf(this.requestId));
		json.put("method", this.rpcMethod);
		json.put("params", paramsArray);
		return json;
	}

	/**
	 * The response is stored before parseResponse runs because subclasses read it from the field.
	 */
	public void handleResponse(JSONObject response) throws JSONException {
		this.response = response;
		this.parseResponse();
	}
	
	public String getObject() {
		return this.ubusObject;
	}
	
	public String getConfig() {
		return this.payloadName;
	}
	
	public void setErrorMessage (String msg) {
		this.errorMessage = msg;
	}

	public String getMethod() {
		return rpcMethod;
	}
}
