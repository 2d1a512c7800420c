/*
 * Sends a GET for the logout path under the server URL through an AppMode client. When the request
 * finishes, whether it succeeded or failed, it creates an OpenWrtClient for the given credentials
 * and passes the caller's callback to its stop().
 */
package com.taltazo.manager;

import android.content.Context;

import com.taltazo.manager.base.OpenWrtClient;
import com.taltazo.manager.callback.HttpCallback;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.logging.AppMode;
import com.taltazo.manager.util.RouterUrls;

/**
 * Requests the router's logout page and, whether that succeeds or fails,
 * goes on with a new session for the given credentials.
 */
public class RouterLogout {

  /**
   * Replaced by a new client on every reLogin.
   */
  private OpenWrtClient session;
  private AppMode httpClient;
  private String logoutPath = "/Logout.asp";

  public RouterLogout(Context context) {
    this.httpClient = new AppMode(context);
  }

  /**
   * The callback is never called here directly; it only reaches the new session's stop().
   */
  public void logout(Context context, final String username, final String password, final ResultCallback2 callback) {
    this.httpClient.get(RouterUrls.getServerUrl(context) + logoutPath, new HttpCallback() {
      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onSuccess(int statusCode, String content) {
        super.onSuccess(statusCode, content);
        reLogin(callback,username,password);
      }

      @Override
      public void onProgress(int bytesRead, int totalSize) {
        super.onProgress(bytesRead, totalSize);
      }

      @Override
      public void onFailure(int statusCode, String error_msg) {
        super.onFailure(statusCode, error_msg);
        reLogin(callback,username,password);
      }
    });
  }

  /**
   * Called from both onSuccess and onFailure, so the status code of the logout request does not
   * change what follows.
   */
  private void reLogin(ResultCallback2 callback,String username, String password){
  this.session = httpClient.createSession(username, password);
  this.session.stop(callback);
  }
}
