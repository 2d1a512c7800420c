package com.taltazo.manager.bean_openwrt;

import com.taltazo.manager.logging.AppMode;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UbusResponse {
	private int status = 0;
	private int state = 0;
	private Object payload = null;
	private JSONObject json = null;
	/**
	 * 11 is the index of "__UBUS_STATUS_LAST" in statusNames. The code stays 11 until parse reads
	 * a result, so isOk() is false before then.
	 */
	private int errorCode = 11;
	private int id = 0;
	private byte[] buffer = null;
	private String[] statusNames = { "UBUS_STATUS_OK", "UBUS_STATUS_INVALID_COMMAND", "UBUS_STATUS_INVALID_ARGUMENT",
			"UBUS_STATUS_METHOD_NOT_FOUND", "UBUS_STATUS_NOT_FOUND", "UBUS_STATUS_NO_DATA",
			"UBUS_STATUS_PERMISSION_DENIED", "UBUS_STATUS_TIMEOUT", "UBUS_STATUS_NOT_SUPPORTED",
			"UBUS_STATUS_UNKNOWN_ERROR", "UBUS_STATUS_CONNECTION_FAILED", "__UBUS_STATUS_LAST" };

	/**
	 * The first chunk is kept by reference. Each later chunk is copied after the existing bytes
	 * into a new array.
	 */
	public void appendData(byte[] data) {
		if (this.buffer == null) {
			this.buffer = data;
		} else {
			ByteArrayBuffer b = new ByteArrayBuffer(data.length + this.buffer.length);
			b.append(this.buffer, 0, this.buffer.length);
			b.append(data, 0, data.length);
			this.buffer = b.toByteArray();
		}
	}

	public byte[] getData() {
		return this.buffer;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getErrorCode() {
		return (this.errorCode);
	}

	/**
	 * @param index
	 *            of error code
	 * @return error code name
	 */
	public String getStatusName(int index) {
		// index must be 0 to 11, or this throws ArrayIndexOutOfBoundsException.
		return (this.statusNames[index]);
	}

	public JSONArray getResultArray() throws JSONException {
		// Throws NullPointerException before parse, and JSONException when "result" is absent.
		return this.json.getJSONArray("result");
	}

	public JSONObject getJson() {
		return json;
	}

	/**
	 * result[0] is taken as the status code. Without "result", the previous code, initially 11,
	 * remains.
	 */
	public void parse(JSONObject json) {
		this.json = json;
		try {
			if (json.has("id"))
				this.setId(json.getInt("id"));
			
			if (json.has("result"))
				this.errorCode = json.getJSONArray("result").getInt(0);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	public boolean isOk() {
		return this.errorCode == 0;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the state to 3 when the app mode is 1 and the response carried an error code.
	 * @param status
	 */
	public void setStatus(int status) {
		// Because errorCode starts at 11, a response that was never parsed also counts as an error
		// here.
		if(AppMode.mode==1&&errorCode!=0) {
			setState(3);
		}
		this.status = status;
	}

	/**
	 * @return true if done status was received
	 */
	public boolean isDone() {
		return this.state == 1;
	}

	public boolean isDenied() {
		return this.state == 5;
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * @return object
	 */
	public Object getPayload() {
		return payload;
	}

	/**
	 * @param o
	 *            the object to set
	 */
	public void setPayload(Object o) {
		payload = o;
	}
}
