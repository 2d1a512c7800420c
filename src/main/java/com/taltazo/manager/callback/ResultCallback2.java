package com.taltazo.manager.callback;

import com.taltazo.manager.bean_openwrt.RequestResult;
import com.taltazo.manager.bean_openwrt.UbusResponse;

/**
 * Result of a router request. Clients call onResult; pages override onResult, onResponse or the
 * RequestResult form of onResponse.
 */
public abstract class ResultCallback2 {

    public void onResult(UbusResponse response) {
        onResponse(response);
    }

    public void onResponse(UbusResponse response) {
        onResponse(new RequestResult(response));
    }

    public void onResponse(RequestResult result) {
    }
}
