/*
 * Talks to a router's file service over HTTP. login stores the session and posts credentials, and
 * the returned token is kept as a default Authorization header on one shared async client that
 * later calls reuse. get and getByPath renew that token before each GET; put, both posts and
 * delete send directly. upload and download stream files with percent progress, while copy and
 * rename run a PATCH on a worker thread and return through ResultHandler. Each outcome reaches the
 * caller as a UbusResponse state code through ResultCallback2, and login must run first because it
 * alone sets routerInfo, from which every URL is built.
 */
package com.taltazo.manager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltazo.manager.base.ResponseHandler;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.FileItem;
import com.taltazo.manager.config.RouterSession;
import com.taltazo.manager.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RouterApiClient {
	private RouterApiClient parent = null;
	/**
	 * Set only by login; it supplies the auth, renew, resource and download base URLs.
	 */
	private RouterSession routerInfo = null;

	/**
	 * Shared by all requests and created lazily by initClient. Its default headers (Authorization,
	 * Action, Destination, Content-Type) persist across calls, and close sets it back to null.
	 */
	private com.loopj.android.http.AsyncHttpClient httpClient = null;
	private ArrayList<Header> headers = new ArrayList<Header>();
	private Context context = null;

	public RouterApiClient(Context context) {
		this.context = context;
	}

	/**
	 * Reuses HttpPut but reports PATCH as the method, so the request line says PATCH; callers
	 * attach no body.
	 */
	public class PatchRequest extends HttpPut {
		public PatchRequest(final String url) {
			super(url);
		}

		public String getMethod() {
			return "PATCH";
		}
	}

	/**
	 * Holds the client weakly so pending messages do not keep it alive; once the client is
	 * collected, queued results are dropped. moveFile and rename each create one with the
	 * no-argument Handler constructor, so a result reaches its own call's callback on the looper
	 * of the thread that started that call.
	 */
	public static class ResultHandler extends Handler {
		private final WeakReference<RouterApiClient> owner;
		private final ResultCallback2 callback;

		ResultHandler(RouterApiClient owner, ResultCallback2 callback) {
			this.owner = new WeakReference<RouterApiClient>(owner);
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message message) {
			final RouterApiClient client = owner.get();
			if (client == null) {
				return;
			}
			// Only what == 0 is forwarded.
			switch (message.what) {
			case 0:
				if (callback != null) {
					callback.onResult((UbusResponse) message.obj);
				}
				break;
			default:
				break;
			}
		}
	}

	private void initClient() {
		// Builds the shared async client with HTTP port 80 and HTTPS port 443.
		httpClient = new com.loopj.android.http.AsyncHttpClient(true, 80, 443);
	}

	/**
	 * Runs before each put, post, delete and login. It sets the timeout back to 5000 ms and
	 * Content-Type back to JSON after upload changed them.
	 */
	private void configureClient() {
		httpClient.setTimeout(5000);
		httpClient.addHeader("Connection", "Keep-Alive");
		httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);

		httpClient.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
		httpClient.addHeader("Content-Type", "application/json; charset=utf-8");
	}

	/**
	 * Goes through doGet, so the token is renewed before the resource is fetched.
	 */
	public void get(FileItem fileItem, ResultCallback2 resultCallback2) {
		doGet(routerInfo.getResourceUrl() + fileItem.getUrl(), resultCallback2);
	}

	public void put(FileItem fileItem, ResultCallback2 resultCallback2) {
		doPut(fileItem, resultCallback2);
	}

	/**
	 * Neither post variant sends a body. The directory flag only decides whether doPost appends a
	 * trailing "/" to the URL, which postJson does and postForm does not.
	 */
	public void postJson(String filePath, ResultCallback2 resultCallback2) {
		FileItem newFile = new FileItem();
		newFile.setUrl(filePath, false);
		newFile.setDirectory(true);
		doPost(newFile, resultCallback2);
	}

	public void postForm(String filePath, ResultCallback2 resultCallback2) {
		FileItem newFile = new FileItem();
		newFile.setUrl(filePath, false);
		newFile.setDirectory(false);
		doPost(newFile, resultCallback2);
	}

	public void patch(FileItem fileItem, String name, ResultCallback2 resultCallback2) {
		rename(fileItem, name, resultCallback2);
	}

	public void copyFile(FileItem fileItem, String filePath, ResultCallback2 resultCallback2) {
		Logger.log("copyFile:", filePath);
		// The destination is the target folder, then "/", the URL-encoded item name, and a
		// trailing "/" for directories. Copying directory "a b" into "/share" gives "/share/" plus
		// the encoded "a b" plus "/".
		moveFile(fileItem, "copy", filePath + "/" + FileUtil.urlEncode(fileItem.getName()) + (fileItem.isDirectory() ? "/" : ""), resultCallback2);
	}

	public void delete(FileItem fileItem, ResultCallback2 resultCallback2) {
		doDelete(fileItem, resultCallback2);
	}

	/**
	 * Does not call initClient, so the shared client must already exist from login or an earlier
	 * call. The same response object is passed to every progress and final callback, so a holder
	 * sees it change.
	 */
	public void upload(final File file, String path, final ResultCallback2 resultCallback2) {
		final UbusResponse response = new UbusResponse();
		try {
			httpClient.addHeader("Content-Type", "multipart/form-data");
			httpClient.setTimeout(10000);
			ResponseHandler responseHandler = new ResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response1) {
					response.setState(1);
					resultCallback2.onResult(response);
				}

				@Override
				public void onProgress(int uploaded, int fullBytes) {
					response.setState(7);
					// Turns bytes into a whole percent string. 1024 of 4096 gives "25", and a
					// total of 0 gives "-1".
					response.setPayload((int) (fullBytes > 0 ? ((double) uploaded / (double) fullBytes) * 100 : -1) + "");
					resultCallback2.onResult(response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					response.setState(3);
					resultCallback2.onResult(response);
				}
			};
			// The entity gets the same handler, so the per-chunk sendProgressMessage calls in
			// writeTo reach this handler.
			FileUploadEntity entity = new FileUploadEntity(file, ContentType.DEFAULT_BINARY.toString(), responseHandler);

			String url = routerInfo.getResourceUrl() + path;
			Logger.log("upload:", url);
			httpClient.post(context, url, entity, ContentType.APPLICATION_OCTET_STREAM.toString(), responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			response.setState(3);
			// A failure before the request is sent, such as an unreadable file, is reported as
			// state 3 with a JSON message parsed into the response.
			JSONObject json;
			try {
				json = new JSONObject();
				json.put("code", true);
				json.put("data", "文件未找到!");
				response.parse(json);
				resultCallback2.onResult(response);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Uses the download base URL rather than the resource one, and on success returns the FileItem
	 * itself as the payload.
	 */
	public void download(final FileItem fileItem, String filePath, final ResultCallback2 resultCallback2) {
		if (httpClient == null) {
			initClient();
		}
		final UbusResponse response = new UbusResponse();
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				Logger.log("onSuccess");
				response.setState(1);
				response.setPayload(fileItem);
				resultCallback2.onResult(response);
			}

			@Override
			public void onProgress(int downloaded, int fullBytes) {
				response.setState(7);
				response.setPayload((int) (fullBytes > 0 ? ((double) downloaded / (double) fullBytes) * 100 : -1) + "");
				resultCallback2.onResult(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				response.setState(3);
				resultCallback2.onResult(response);
			}
		};
		// The local destination must be attached to the handler before the request starts.
		responseHandler.setTargetFile(fileItem.getLocalFile(filePath));
		httpClient.get(routerInfo.getDownloadUrl() + fileItem.getUrl(), responseHandler);
	}

	public void getByPath(String url, ResultCallback2 resultCallback2) {
		doGet(routerInfo.getResourceUrl() + url, resultCallback2);
	}

	/**
	 * Skips token renewal and JSON parsing. The callback receives the item's own data object, with
	 * the received bytes appended, rather than a new response.
	 */
	public void fetchBytes(final FileItem item, final ResultCallback2 callback) {
		if (httpClient == null) {
			initClient();
		}
		String url = routerInfo.getDownloadUrl() + item.getUrl();
		Logger.log("url:", url);
		httpClient.get(url, new ResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				item.getData().appendData(response);
				item.getData().setState(1);
				callback.onResult(item.getData());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Logger.log("onFailure:" + statusCode);
				item.getData().setState(3);
				callback.onResult(item.getData());
			}
		});
	}

	/**
	 * The session is stored before authenticating, so the auth URL and later resource URLs come
	 * from the same RouterSession.
	 */
	public void login(final RouterSession routerInfo, ResultCallback2 resultCallback2) {
		this.routerInfo = routerInfo;
		authenticate(this.routerInfo.getAuthUrl(), routerInfo.toAuthJson(), resultCallback2);
	}

	/**
	 * Requires an existing client. Clearing the headers drops the bearer token, so after this only
	 * calls that run initClient recreate the client, and none of them restore the token except
	 * login.
	 */
	public void close() {
		httpClient.cancelAllRequests(true);
		httpClient.clearCredentialsProvider();
		httpClient.removeAllHeaders();
		httpClient = null;
	}

	/**
	 * Runs on its own thread because execute blocks until the router answers. Results are posted
	 * back through the handler created here on the caller's thread.
	 */
	private void moveFile(final FileItem item, final String action, final String dest, final ResultCallback2 callback) {
		final ResultHandler handler = new ResultHandler(this, callback);
		new Thread() {
			@Override
			public void run() {
				try {
					super.run();
					HttpClient httpclient = httpClient.getHttpClient();
					String url = routerInfo.getResourceUrl() + item.getUrl() + (item.isDirectory() ? "/" : "");

					Logger.log("patch:", url);
					// Both headers go onto the shared client's defaults, so they stay on later
					// requests until replaced or removed.
					httpClient.addHeader("Action", action);
					httpClient.addHeader("Destination", dest);
					HttpResponse reply = httpclient.execute(new PatchRequest(url));
					// Reading the body to its end releases the pooled connection.
					EntityUtils.consume(reply.getEntity());
					UbusResponse responseParams = new UbusResponse();
					// Status codes below 300 count as success, so 204 gives state 1 and 404 gives
					// state 3.
					responseParams.setState(reply.getStatusLine().getStatusCode() < 300 ? 1 : 3);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = responseParams;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// A fresh response, state 0, reports the failure.
					handler.obtainMessage(0, new UbusResponse()).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(0, new UbusResponse()).sendToTarget();
				}
			}
		}.start();// 开启线程
	}

	/**
	 * Sends Destination as the raw new name without URL-encoding, unlike copyFile.
	 */
	private void rename(final FileItem item, final String name, final ResultCallback2 callback) {
		final ResultHandler handler = new ResultHandler(this, callback);
		new Thread() {
			@Override
			public void run() {
				try {
					super.run();
					HttpClient httpclient = httpClient.getHttpClient();
					String url = routerInfo.getResourceUrl() + (item.isDirectory() ? item.getUrl() + "/" : item.getUrl());
					Logger.log("patch:", url);
					// Clears any Action header left by an earlier copy, so this PATCH carries only
					// Destination.
					httpClient.removeHeader("Action");
					httpClient.addHeader("Destination", name);

					// 创建HttpPatch
					HttpResponse reply = httpclient.execute(new PatchRequest(url));
					EntityUtils.consume(reply.getEntity());
					UbusResponse responseParams = new UbusResponse();
					responseParams.setState(reply.getStatusLine().getStatusCode() < 300 ? 1 : 3);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = responseParams;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// A fresh response, state 0, reports the failure.
					handler.obtainMessage(0, new UbusResponse()).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(0, new UbusResponse()).sendToTarget();
				}
			}
		}.start();// 开启线程
	}

	private void doPut(final FileItem item, final ResultCallback2 callback) {
		if (httpClient == null) {
			initClient();
		}
		httpClient.setURLEncodingEnabled(true);
		configureClient();
		final UbusResponse response = new UbusResponse();
		try {
			// The item's content becomes the UTF-8 text body, replacing the resource at its URL.
			StringEntity entity = new StringEntity(item.getContent(), "UTF-8");
			httpClient.put(context, routerInfo.getResourceUrl() + item.getUrl(), entity,
					ContentType.DEFAULT_TEXT.toString(), new ResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] content) {
							Logger.log("content1:", new String(content));
							response.setState(1);
							callback.onResult(response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable e) {
							String result = content == null ? null : new String(content);
							Logger.log("onFailure:", result);
							// HTTP 403 is reported as state 5, other failures as state 3, and
							// success as state 1, throughout this class. moveFile and rename
							// report any refusal as 3 and a lost connection as 0.
							if (statusCode == 403) {
								response.setState(5);
							} else {
								response.setState(3);
							}
							// The trimmed error body is returned as the payload so the caller can
							// show the router's message.
							response.setPayload(result == null ? null : result.trim());
							callback.onResult(response);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			response.setState(3);
			callback.onResult(response);
		}
	}

	private void doPost(final FileItem item, final ResultCallback2 callback) {
		if (httpClient == null) {
			initClient();
		}
		httpClient.setURLEncodingEnabled(true);
		configureClient();
		final UbusResponse response = new UbusResponse();
		try {
			// Directories get a trailing "/" here, as in doDelete, moveFile and rename.
			String url = routerInfo.getResourceUrl() + (item.isDirectory() ? item.getUrl() + "/" : item.getUrl());
			Logger.log("post:", url);
			// A null entity means the POST carries no body; only the URL identifies what to
			// create.
			httpClient.post(context, url, null, ContentType.APPLICATION_JSON.toString(),
					new ResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response2) {
							response.setState(1);
							callback.onResult(response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							String responseString = errorResponse == null ? null : new String(errorResponse);
							if (statusCode == 403) {
								response.setState(5);
							} else {
								response.setState(3);
							}
							response.setPayload(responseString);
							callback.onResult(response);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			response.setState(3);
			callback.onResult(response);
		}
	}

	private void doDelete(final FileItem item, final ResultCallback2 callback) {
		if (httpClient == null) {
			initClient();
		}
		httpClient.setURLEncodingEnabled(true);
		configureClient();
		final UbusResponse response = new UbusResponse();
		try {
			// A directory URL ends in "/", so deleting folder "x" targets base + "x/".
			String url = routerInfo.getResourceUrl() + (item.isDirectory() ? item.getUrl() + "/" : item.getUrl());
			Logger.log("delete:", url);
			httpClient.delete(context, url, new ResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response1) {
					response.setState(1);
					callback.onResult(response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					String responseString = errorResponse == null ? null : new String(errorResponse);
					if (statusCode == 403) {
						response.setState(5);
					} else {
						response.setState(3);
					}
					response.setPayload(responseString);
					callback.onResult(response);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			response.setState(3);
			callback.onResult(response);
		}
	}

	/**
	 * Works in two steps: renewToken first, then the real GET only when the renewal's response
	 * reports done. Otherwise the renewal's own response, with state 3 or 5, goes to the caller
	 * unchanged.
	 */
	private void doGet(final String url, final ResultCallback2 callback) {
		renewToken(new ResultCallback2() {

			@Override
			public void onResult(UbusResponse params) {
				if (params.isDone()) {
					Logger.log("get:", url);
					httpClient.get(url, new ResponseHandler() {
						UbusResponse response = new UbusResponse();

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] content) {
							// The body must be JSON. A body that cannot be parsed turns the state
							// from 1 to 3 before the callback runs.
							String result = new String(content);
							Logger.log("onSuccess:", result);
							response.setState(1);
							try {
								response.parse(new JSONObject(result));
							} catch (JSONException e) {
								e.printStackTrace();
								response.setState(3);
							}
							callback.onResult(response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							String result = errorResponse == null ? null : new String(errorResponse);
							Logger.log(statusCode + "", "onFailure:", result);
							if (statusCode == 403) {
								response.setState(5);
							} else {
								response.setState(3);
							}
							response.setPayload(result == null ? null : result.trim());
							callback.onResult(response);
						}
					});
				} else {
					Logger.log("SUPPORT:", params.getState()	+ "");
					callback.onResult(params);
				}
			}
		});
	}

	/**
	 * Uses the shared client without initClient, so login must have created it. On success, the
	 * whole response body is taken as the new token.
	 */
	private void renewToken(final ResultCallback2 callback) {
		Logger.log("renew:",  routerInfo.getRenewUrl());
		httpClient.get( routerInfo.getRenewUrl(), new ResponseHandler() {
			UbusResponse response = new UbusResponse();
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				String result = new String(content);
				Logger.log("onSuccess");
				response.setState(1);
				// Replacing the Authorization header means the GET that doGet sends next carries
				// the fresh token.
				httpClient.addHeader("Authorization", "Bearer " + result);
				callback.onResult(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (statusCode == 403) {
					response.setState(5);
				} else {
					response.setState(3);
				}
				callback.onResult(response);
			}
		});
	}

	/**
	 * Posts the session's credentials as a JSON body. The response body is both the token stored
	 * as the bearer header and the payload returned to the caller.
	 */
	private void authenticate(String url, JSONObject json, final ResultCallback2 callback) {
		if (httpClient == null) {
			initClient();
		}
		httpClient.setURLEncodingEnabled(true);
		configureClient();
		final UbusResponse response = new UbusResponse();
		try {
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			httpClient.post(context, url, entity, ContentType.APPLICATION_JSON.toString(), new ResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] content) {
					String result = new String(content);
					Logger.log("content1:");
					response.setState(1);
					response.setPayload(result);
					httpClient.addHeader("Authorization", "Bearer " + result);
					callback.onResult(response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					if (statusCode == 403) {
						response.setState(5);
					} else {
						response.setState(3);
					}
					callback.onResult(response);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			response.setState(3);
			callback.onResult(response);
		}
	}
}
