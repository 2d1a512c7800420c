/*
 * Wraps one Apache Commons Net FTP client behind a lazily created singleton. login saves the
 * server settings and opens the session. Every other request queues a task on the single-thread
 * executor, so tasks run in submission order and never overlap on the control connection. Most
 * tasks first reopen a dropped connection through connect, send one FTP command, then answer
 * through the caller's callback with a fresh listing of the working directory. On an I/O error a
 * task reports the failure and hands teardown to disconnect, which runs on its own thread.
 */
package com.taltazo.manager.util;

import com.taltazo.manager.callback.ResultCallback;
import com.taltazo.manager.config.RemoteServer;
import com.taltazo.manager.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * One shared FTPClient. The operations run one at a time on one worker thread, as they share the
 * control connection, and each reports through the callback in one map. Its "support" key is 1
 * on success, 5 when login is refused, and 3 on connection or I/O failure. login also uses 2 and
 * 6.
 */
public class FtpManager {
	
	/**
	 * Created once by getInstance; the lock is taken only while this is still null, so later calls
	 * skip synchronization.
	 */
	private static FtpManager instance = null;
	/**
	 * Package-visible so UploadThread can drive the same connection; it stays in order with the
	 * other operations because it too runs on executor.
	 */
	FTPClient client = null;
	/**
	 * Saved by login and read by connect whenever a task finds the connection gone, so login has
	 * to be called before any other operation.
	 */
	private RemoteServer config = null;
	/**
	 * Control encoding for remote names. It starts as GBK and becomes UTF-8 only when login finds
	 * that the server accepts OPTS UTF8. connect and download apply it again on each use.
	 */
	private String encoding = "GBK";
	/**
	 * Remote working directory as last reported by the server's PWD; only login and
	 * changeDirectory refresh it, and it stays empty until a login succeeds.
	 */
	private String currentDirectory = "";
	/**
	 * One worker thread, so queued tasks run strictly one after another; for example, a rename
	 * queued after a changeDirectory sees the new working directory.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	

	public String getCurrentDirectory() {
		return currentDirectory;
	}
	private void setCurrentDirectory(String currentDirectory) {
		this.currentDirectory = currentDirectory;
	}
	
	public static FtpManager getInstance() {
		if(instance == null) {
			synchronized (FtpManager.class) {
				if(instance == null) {
					instance = new FtpManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The 3000 ms connect timeout bounds how long login or a reconnect waits for the server before
	 * the task reports failure.
	 */
	private FtpManager() {
		client = new FTPClient();
		client.setConnectTimeout(3000);
	}
	
	/**
	 * Removes a remote tree depth first: each subdirectory is emptied by recursion before
	 * removeDirectory is sent for its parent. Child paths are built by joining with '/', so a
	 * relative name resolves against the working directory. Returns true whatever the individual
	 * delete and remove replies were, so callers see failures only in the fresh listing.
	 */
	private boolean deleteDirectory(String directory) throws IOException {
		for (FTPFile file : client.listFiles(directory)) {
			if (file.isDirectory()) {
				deleteDirectory(directory + "/" + file.getName());
			} else if (file.isFile()) {
				client.deleteFile(directory + "/" + file.getName());
			}
		}
		client.removeDirectory(directory);
		return true;
	}
	
	/**
	 * Queues a mkdir of directory, relative to the working directory. The map sent back holds the
	 * listing under data and the server's yes/no under extra.
	 */
	public void createDirectory(final String directory, final ResultCallback callback) {
		final HashMap<String, Object> result = new HashMap<>();
		
		// The lock is held only while the task is queued; the single worker keeps the tasks apart.
		synchronized(this) {
			executor.execute(new Thread() {
				public void run() {
					super.run();
					try {
	
						int resultCode = 0;
						// An unconnected or unresponsive control connection is reopened with the
						// saved config first. connect's 0, 1 and 2 become support 1, 5 and 3
						// below.
						if (!client.isConnected() || !client.isAvailable()) {
							resultCode = connect();
						}
						if (resultCode == 0) {
							boolean isDelete = client.makeDirectory(directory);
	
							// The listing is taken after the change so the caller can redraw the
							// directory from this one callback.
							FTPFile[] list = client.listFiles();
							result.put("support", 1);
							result.put("data", list);
							result.put("extra", isDelete);
							callback.onResult(result);
						} else if (resultCode == 1) {
							result.put("support", 5);
							callback.onResult(result);
						} else {
							result.put("support", 3);
							callback.onResult(result);
						}
	
					} catch (IOException e) {
						e.printStackTrace();
						result.put("support", 3);
						callback.onResult(result);
						// Teardown comes after the report and runs on disconnect's own thread, so
						// the callback is not delayed by logout.
						disconnect();
					}
				}
			});
		}
	
	}
	/**
	 * Queues an FTP rename of oldname to newname, both resolved against the working directory, and
	 * reports the listing with the server's yes/no under extra.
	 */
	public void rename(final String oldname, final String newname, final ResultCallback callback) {
		final HashMap<String, Object> result = new HashMap<>();
		synchronized (result) {
			executor.execute(new Thread() {
				public void run() {
					super.run();
					try {
						
						int resultCode = 0;
						if(!client.isConnected() || !client.isAvailable()) {
							resultCode = connect();
						}
						Logger.log("isConnected:" + client.isConnected() + " isAvailable:" + client.isAvailable());
						if(resultCode == 0) {
							
							boolean isRename = client.rename(oldname, newname);

							FTPFile[] list = client.listFiles();
							result.put("support", 1);
							result.put("data", list);
							result.put("extra", isRename);
							callback.onResult(result);
						} else if(resultCode == 1) {
							result.put("support", 5);
							callback.onResult(result);
						} else {
							result.put("support", 3);
							callback.onResult(result);
						}
						
					} catch (IOException e) {
						e.printStackTrace();
						result.put("support", 3);
						callback.onResult(result);
						disconnect();
					}
				}
			});
		}
	}

	/**
	 * Queues removal of the entry named file.getName() in the working directory. Directories go
	 * through deleteDirectory so their contents go first. An entry that is neither file nor
	 * directory, such as a symbolic link, is left alone while extra stays true.
	 */
	public void delete(final FTPFile file, final ResultCallback callback) {

		final HashMap<String, Object> result = new HashMap<>();
		synchronized (this) {
			executor.execute(new Thread() {
				public void run() {
					super.run();
					try {
						int resultCode = 0;
						if (!client.isConnected() || !client.isAvailable()) {
							resultCode = connect();
						}
						if (resultCode == 0) {
							boolean isDelete = true;
							if (file.isDirectory()) {
								isDelete = deleteDirectory(file.getName());
							} else if (file.isFile()) {
								isDelete = client.deleteFile(file.getName());
							}

							FTPFile[] list = client.listFiles();
							result.clear();
							result.put("support", 1);
							result.put("data", list);
							result.put("extra", isDelete);
							callback.onResult(result);
						} else if (resultCode == 1) {
							result.put("support", 5);
							callback.onResult(result);
						} else {
							result.put("support", 3);
							callback.onResult(result);
						}

					} catch (IOException e) {
						e.printStackTrace();
						result.put("support", 3);
						callback.onResult(result);
						disconnect();
					}
				}

			});
		}
	}
	
	/**
	 * Hands the transfer to UploadThread, executed on the same worker so it waits behind earlier
	 * tasks and shares their connection state.
	 */
	public void upload(final File source, final ResultCallback callback) {
		
		final HashMap<String, Object> result = new HashMap<>();
		synchronized(this) {
			UploadThread uploadThread = new UploadThread(this, source, callback, result);
			executor.execute(uploadThread);
		}
		
	}

	/**
	 * Fetches a remote file into the local path destination. Percent progress is sent through the
	 * callback as it goes, then one final map with the listing, a toast text naming the local
	 * folder, and the yes/no under extra. The remote name fetched is the last part of destination,
	 * not ftpFile's name, so destination must end with the remote file's name; ftpFile only
	 * supplies the size for the percentages.
	 */
	public void download(final FTPFile ftpFile, final String destination, final ResultCallback callback) {

		final HashMap<String, Object> result = new HashMap<>();
		synchronized (this) {
			executor.execute(new Thread() {
				public void run() {
					super.run();
					try {
						File localFile = new File(destination);
						// Type, encoding and passive mode are set here because this task does not
						// pass through connect.
						client.setFileType(FTPClient.BINARY_FILE_TYPE);
						client.setControlEncoding(encoding);
						client.enterLocalPassiveMode();
						final long size = ftpFile.getSize();

						FileOutputStream output = new FileOutputStream(localFile);
						client.setCopyStreamListener(new CopyStreamListener() {
								int progress = 0;
								int oldProgress = 0;
								@Override
								public void bytesTransferred(long totalBytesTransferred, int bytesTransferred,
										long streamSize) {
									// Percent of ftpFile's size; for example, 512000 of 2048000
									// bytes gives 25. A callback fires only when the whole percent
									// changes, rather than once per buffer.
									progress = (int) ((totalBytesTransferred * 100) / size);
									if (progress != oldProgress) {
										result.put("support", 1);
										result.put("progressname", "正在下载,请稍后...");
										result.put("progress", progress);
										callback.onResult(result);
										oldProgress = progress;
										Logger.log("progress:" + progress);
									}
								}
	
								@Override
								public void bytesTransferred(CopyStreamEvent event) {
								}
							});
						boolean isDown;
						try {
							isDown = client.retrieveFile(localFile.getName(), output);
						} finally {
							output.close();
						}
						// Cleared so later transfers do not report into this download's callback.
						client.setCopyStreamListener(null);
						FTPFile[] list = client.listFiles();
						// The callback gets the same map object each time, so the progress keys
						// left by the listener are cleared before the final result is sent.
						result.clear();
						result.put("support", 1);
						result.put("data", list);
						result.put("toast", "文件已下载至" + localFile.getParent() + "下.");
						result.put("extra", isDown);
						callback.onResult(result);

					} catch (IOException e) {
						e.printStackTrace();
						result.put("support", 3);
						callback.onResult(result);
						disconnect();
					}
				}

			});
		}
	}

	/**
	 * The special path "#parent" moves up one level. An empty path leaves the directory as it is
	 * and only refreshes the listing. Anything else goes to the server as given. The key changed
	 * carries the server's yes/no, which is true for the empty case.
	 */
	public void changeDirectory(final String path, final ResultCallback callback) {
		
				final HashMap<String, Object> result = new HashMap<>();
				synchronized(this) {
					
					executor.execute(new Thread() {
						public void run() {
							super.run();
							try {
								int resultCode = 0;
								if(!client.isConnected() || !client.isAvailable()) {
									resultCode = connect();
								}
								if(resultCode==0) {
									
									boolean success = true;
									
									if(path.equals("#parent")) {
										success = client.changeToParentDirectory();
									} else if(path.length()>0){
										success = client.changeWorkingDirectory(path);
									}
									// Read back from the server rather than built from path, so it
									// stays right for relative paths and after a refused change.
									setCurrentDirectory(client.printWorkingDirectory());
									
									FTPFile[] files = client.listFiles();
									
									result.put("support", 1);
									result.put("data", files);
									result.put("changed", success);
									callback.onResult(result);
								} else if(resultCode == 1) {
									result.put("support", 5);
									callback.onResult(result);
								}else {
									result.put("support", 3);
									callback.onResult(result);
								}
	
							} catch (IOException e) {
								e.printStackTrace();
								result.put("support", 3);
								callback.onResult(result);
								disconnect();
							}
						}
					});
				}
				
				
				
			}
	
	/**
	 * Reopens the session with the saved config. Returns 0 when logged in, 1 when the login or its
	 * final reply is refused (the session is then closed), and 2 on any I/O error. Unlike login,
	 * it neither refreshes currentDirectory nor repeats the OPTS UTF8 check, so it reuses the
	 * encoding chosen earlier.
	 */
	private int connect() {
			try {
				int resultCode = 0;
				client.connect(config.getUrl(), config.getPort());
				client.setFileType(FTPClient.BINARY_FILE_TYPE);
				client.setControlEncoding(encoding);
				client.enterLocalPassiveMode();
				boolean isLogin = client.login(config.getUser(), config.getPass());
				client.setKeepAlive(true);
				int resultID = client.getReplyCode();
				Logger.log("connect replyCode:"+resultID + " isLogin:" + isLogin);
				if(!isLogin || !FTPReply.isPositiveCompletion(resultID)) {
					resultCode = 1;
					disconnect();
				} else {
					resultCode = 0;
				}
				return resultCode;
			} catch (IOException e) {
				e.printStackTrace();
				return 2;
			}
		}
	
	/**
	 * Saves config for later reconnects, then queues the first connection. It answers with support
	 * 1 and the listing on success, 5 when the credentials are refused, 2 when login returns true
	 * but the last reply is not a positive completion, and 6 on I/O error. The connection is
	 * closed on 5 and 2 only.
	 */
	public void login(final RemoteServer config, final ResultCallback callback) {

		final HashMap<String, Object> result = new HashMap<>();
		this.config = config;
		synchronized (this.client) {
			if (client == null) {
				result.put("support", 3);
				callback.onResult(result);
			} else {
				executor.execute(new Thread() {
					public void run() {
								super.run();
								try {
									client.connect(config.getUrl(), config.getPort());
									boolean isLogin = client.login(config.getUser(), config.getPass());
									client.setKeepAlive(true);
									int resultID = client.getReplyCode();
									if (isLogin && FTPReply.isPositiveCompletion(resultID)) {
										client.setFileType(FTPClient.BINARY_FILE_TYPE);
										client.enterLocalPassiveMode();
										setCurrentDirectory(client.printWorkingDirectory());
										// A positive reply switches encoding to UTF-8 for this and
										// every later session; otherwise GBK stays.
										int opts = client.sendCommand("OPTS UTF8", "ON");
										if (FTPReply.isPositiveCompletion(opts)) {// 这个意思是支持utf8编码读取文件
											encoding = "UTF-8";
										}
										client.setControlEncoding(encoding);

										result.put("support", 1);
										FTPFile[] list = client.listFiles();
										result.put("data", list);

									} else {
										if(!isLogin){
											result.put("support", 5);
										}else{
											result.put("support", 2);
										}
										disconnect();

									}
									callback.onResult(result);
								} catch (IOException e) {
									e.printStackTrace();
									result.put("support", 6);
									callback.onResult(result);
								}
						}
					});
			}
		}
		

	}

	/**
	 * Runs logout and disconnect on a fresh thread outside the executor, each in its own try, so a
	 * failed logout still closes the socket; the caller does not wait for either.
	 */
	public void disconnect() {
		new Thread() {
			public void run() {
				super.run();
				try {
					client.logout();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					client.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}					
			}
		}.start();
	}
}
