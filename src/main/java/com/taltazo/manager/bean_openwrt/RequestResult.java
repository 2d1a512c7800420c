package com.taltazo.manager.bean_openwrt;

/**
 * A finished request as the settings pages read it: whether it succeeded and what it carried.
 */
public class RequestResult {

    private final UbusResponse response;

    public RequestResult(UbusResponse response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response.isDone();
    }

    public Object getData() {
        return response.getPayload();
    }
}
