package com.taltazo.manager.base;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * The app's response handler: progress reaches onProgress(int, int), and with a target file set a
 * successful body is written to that file before onSuccess runs.
 */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {
    private File targetFile = null;

    public void setTargetFile(File targetFile) {
        this.targetFile = targetFile;
    }

    /**
     * Bytes done and the total (0 or less when unknown), for uploads and downloads alike.
     * When either exceeds the int range, both are scaled down by the same power of two.
     */
    public void onProgress(int bytesWritten, int totalSize) {
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        long max = Math.max(bytesWritten, totalSize);
        int shift = 0;
        while ((max >> shift) > Integer.MAX_VALUE) {
            shift++;
        }
        onProgress((int) (bytesWritten >> shift), (int) (totalSize >> shift));
    }

    /**
     * Without a target file, or on an error status, the body is read into memory as usual.
     * Otherwise it is streamed into the target file and onSuccess gets no body.
     */
    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        if (targetFile == null || status.getStatusCode() >= 300) {
            super.sendResponseMessage(response);
            return;
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        HttpEntity entity = response.getEntity();
        OutputStream out = new FileOutputStream(targetFile);
        try {
            if (entity != null) {
                long total = entity.getContentLength();
                InputStream in = entity.getContent();
                try {
                    byte[] buffer = new byte[4096];
                    long done = 0;
                    int l;
                    while ((l = in.read(buffer)) != -1 && !Thread.currentThread().isInterrupted()) {
                        out.write(buffer, 0, l);
                        done += l;
                        sendProgressMessage(done, total);
                    }
                } finally {
                    in.close();
                }
            }
            out.flush();
        } finally {
            out.close();
        }
        if (!Thread.currentThread().isInterrupted()) {
            sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), null);
        }
    }
}
