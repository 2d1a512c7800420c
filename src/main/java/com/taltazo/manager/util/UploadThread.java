/*
 * Uploads a local file or directory tree over FtpManager's shared client and reports through the
 * given callback. It is executed on FtpManager's single worker rather than started as its own
 * thread. A single file gets percent progress through UploadProgressListener and then the final
 * listing. A directory is recreated remotely and filled entry by entry, without progress reports.
 */
package com.taltazo.manager.util;

import com.taltazo.manager.callback.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

class UploadThread extends Thread {
	FtpManager ftpManager;
	File source;
	ResultCallback callback;
	HashMap<String, Object> result;
	UploadThread(FtpManager ftpManager, File source, ResultCallback callback, HashMap<String, Object> result) {
		super();
		this.ftpManager = ftpManager;
		this.source = source;
		this.callback = callback;
		this.result = result;
	}
	public void run() {
		super.run();
		try {
			// The control encoding is set to UTF-8 here, and it stays in force on the shared
			// client for later commands, whatever login chose.
			ftpManager.client.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpManager.client.setControlEncoding("UTF-8");
			ftpManager.client.enterLocalPassiveMode();
			boolean isUp = true;
			if(source.isDirectory()) {
				
				// Work continues inside the new remote directory, so the names stored below are
				// relative to it.
				ftpManager.client.makeDirectory(source.getName());
				ftpManager.client.changeWorkingDirectory(source.getName());
				String[] files = source.list();
				for (String file: files) {
					File sourceChild = new File(source.getPath() +"/"+ file);
					if (sourceChild.isDirectory()) {
						// The subdirectory is uploaded on this thread, before the step up to the
						// parent.
						new UploadThread(ftpManager, sourceChild, this.callback, new HashMap<String, Object>()).run();
						// Undoes the nested upload's step into its own directory, so the next
						// sibling lands at this level; the nested run has already sent its own
						// result through the callback.
						ftpManager.client.changeToParentDirectory();
					} else {

						File sourceFile = new File(source.getPath() +"/"+ file);
						FileInputStream input = new FileInputStream(sourceFile);
						try {
							// isUp keeps only the reply for the last file stored, so an earlier
							// failed file does not show in extra.
							isUp =ftpManager.client.storeFile(sourceFile.getName(), input);
						} finally {
							input.close();
						}
					}
				}
			} else {
				
				File sourceFile = new File(source.getPath());
				final long size = sourceFile.length();
				ftpManager.client.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftpManager.client.setControlEncoding("UTF-8");

				FileInputStream input = new FileInputStream(sourceFile);
				try {
					ftpManager.client.setCopyStreamListener(new UploadProgressListener(this, size));

					isUp = ftpManager.client.storeFile(sourceFile.getName(), input);
				} finally {
					input.close();
					// Removed even on failure, so this upload's listener does not report for later
					// transfers.
					ftpManager.client.setCopyStreamListener(null);
				}
			}
			// After a directory upload the working directory is still the new remote directory, so
			// this listing shows its contents.
			FTPFile[] list = ftpManager.client.listFiles();
			this.result.clear();
			this.result.put("support", 1);
			this.result.put("data", list);
			
			this.result.put("extra", isUp);
			this.callback.onResult(this.result);
		} catch (IOException e) {
			e.printStackTrace();
			this.result.put("support", 3);
			this.callback.onResult(this.result);
			ftpManager.disconnect();
		}
	}
}
