/*
 * Turns FTP copy progress for one upload into whole-percent updates, written into the owning
 * UploadThread's result map and sent through its callback; for example, 300 of 1200 bytes reports
 * 25.
 */
package com.taltazo.manager.util;

import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

class UploadProgressListener implements CopyStreamListener {
	UploadThread owner;
	final long length;
	int progress, lastProgress;
	UploadProgressListener(UploadThread owner, long length) {
		super();
		this.owner = owner;
		this.length = length;
		progress = 0;
		lastProgress = 0;
	}
	@Override
	public void bytesTransferred(CopyStreamEvent event) {

	}
	@Override
	public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		// Only this three-argument form carries counts. A callback fires only when the percent
		// changes, so several buffers within one percent produce a single report.
		progress = (int) ((totalBytesTransferred * 100) / length);
		if (progress != lastProgress) {
			this.owner.result.put("support", 1);
			this.owner.result.put("progressname", "正在上传,请稍后...");
			this.owner.result.put("progress", progress);
			this.owner.callback.onResult(this.owner.result);
			lastProgress = progress;
		}
	}
}
