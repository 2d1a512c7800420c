/*
 * Static helpers that copy files, split a file into fixed-size chunks for upload, size chart text
 * from resources and format durations, byte counts, bitrates and speeds as display text. splitFile
 * is the only one tied to other code: while it writes chunks and their index file to external
 * storage, it sends progress messages through a RouterHttpClient.WeakHandler. The other methods
 * keep no state, and only the two sizing helpers need a Context.
 */
package com.taltazo.manager.util;

import android.content.Context;
import android.os.Environment;
import android.os.Message;

import com.taltazo.manager.bean_openwrt.UbusResponse;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class FileUtil {
    /**
     * Encodes text with UTF-8 for form or query use, turning spaces into +. It returns null only
     * if the UTF-8 charset is reported unsupported, and the catch just prints that.
     */
    public static String urlEncode(String text) {
        String encoder = null;
        try {
            encoder = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoder;
    }
    /**
     * Copies fromFile to toFile in 1 KiB blocks and returns 0 on success or -1 on any exception,
     * such as a missing source. The destination is created or overwritten. On failure both streams
     * are closed, and whatever part of the destination was already written stays on disk.
     */
    public static int copyFile(String fromFile, String toFile) {
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            // read returns -1 at end of file, and the > 0 test stops on that.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            return 0;
        } catch (Exception ex) {
            closeQuietly(fosfrom);
            closeQuietly(fosto);
            return -1;
        }
    }
    /**
     * Writes chunks name_1, name_2, and so on into taltazo/chunks on external storage.
     * config.properties maps each index to its chunk path, plus "name" for the source file name.
     * The whole split_size buffer is allocated up front, 20 MiB for the upload caller.
     */
    public static List<String> splitFile(RouterHttpClient.WeakHandler handler, String name, String path, int split_size) throws IOException {
        List<String> files = new ArrayList<>();
        File sourceFile = new File(path);
        InputStream sInputStream = new FileInputStream(sourceFile);
        FileOutputStream outputpro = null;
        try {
        String chunk_dir = Environment.getExternalStorageDirectory()+"/taltazo/chunks/";
        File chunk = new File(chunk_dir);
        if (!chunk.exists()) {
            chunk.mkdirs();
        }
        outputpro = new FileOutputStream(new File(chunk_dir + "config.properties"));
        // One buffer of split_size bytes is reused for every chunk, and each read fills up to that
        // size. All chunks but the last are therefore normally full, and the last holds the
        // remainder: a 50 MiB file with 20 MiB chunks gives 20, 20 and 10 MiB.
        byte[] b = new byte[split_size];
        Properties mProperties = new Properties();
        int result = sInputStream.read(b, 0, b.length);
        int i = 1;
        long readTotal = 0L;
        while (result != -1) {
            String new_name = chunk_dir + name + "_" + i;
            // Keys are 1-based chunk numbers as strings, matching the _i suffix of the chunk file
            // name.
            mProperties.setProperty("" + i, new_name);
            i++;
            File ff = new File(new_name);
            FileOutputStream fos = new FileOutputStream(ff);
            try {
                fos.write(b, 0, result);
            } finally {
                fos.close();
            }
            files.add(new_name);
            readTotal += result;
            // progress update for the split, in percent of the source file
            UbusResponse response = new UbusResponse();
            response.setState(1000);
            // Percent of the source read so far, computed in long so that 100 × readTotal cannot
            // overflow int. After the second 20 MiB chunk of a 50 MiB file this is 100 × 41943040
            // / 52428800 = 80. An empty file never enters the loop, so it never reaches this
            // division.
            response.setId((int) (100L * readTotal / sourceFile.length()));
            Message message = new Message();
            // what 0 and state 1000 route this through WeakHandler.handleMessage to the upload
            // callback as a split-progress update, with the percent carried in id.
            message.what = 0;
            message.obj = response;
            handler.sendMessage(message);
            result = sInputStream.read(b, 0, b.length);
        }
        // The index file was opened, and so emptied, before the loop, but it is filled only here
        // after every chunk. If splitting fails midway it is left empty.
        mProperties.setProperty("name", sourceFile.getName());
        mProperties.store(outputpro, "ConfigFile");
        outputpro.close();
        sInputStream.close();
        return files;
        } finally {
            // Releases both streams when the chunk loop throws. On the normal path they are
            // already closed, and closing a file stream again has no effect.
            closeQuietly(sInputStream);
            closeQuietly(outputpro);
        }
    }
    /**
     * Closes c while ignoring null and IOException, so cleanup paths cannot replace the error that
     * got them there.
     */
    static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
    /**
     * Splits seconds into days, hours, minutes and seconds and drops only the leading zero units.
     * For example, 90061 gives 1d 1h 1m 1s and 3605 gives 1h 0m 5s.
     */
    public static String formatDuration(long seconds) {
        final long day = seconds / (24 * 60 * 60);
        final long hour = (seconds % (24 * 60 * 60)) / (60 * 60);
        final long minutes = (seconds % (60 * 60)) / (60);
        seconds = (seconds % 60);
        if (day > 0)
            return "" + day + "d " + hour + "h " + minutes + "m " + seconds + "s";
        else if (hour > 0)
            return "" + hour + "h " + minutes + "m " + seconds + "s";
        else if (minutes > 0)
            return "" + minutes + "m " + seconds + "s";
        else
            return "" + seconds + "s";
    }
    public static String decodeString(String encoded) {
        return Base64Encoder.decode(encoded);
    }
    public static float getAxisTextSize(Context context, int scalevalue) {
        // Reads a dimension resource in pixels, drops the fraction, and passes it with the scaled
        // density to the chart library's px2sp to size axis text.
        float fontDensity = context.getResources().getDisplayMetrics().scaledDensity;
        int Fontsize = (int) context.getResources().getDimension(scalevalue);
        return lecho.lib.hellocharts.util.ChartUtils.px2sp(fontDensity, Fontsize);
    }
    public static float getPaddingSize(Context context, int scalevalue) {
        // Does the same pixel lookup as getAxisTextSize, but passes the value to the chart
        // library's dp2px, again using the scaled density rather than the plain one.
        float fontDensity = context.getResources().getDisplayMetrics().scaledDensity;
        int Fontsize = (int) context.getResources().getDimension(scalevalue);
        return lecho.lib.hellocharts.util.ChartUtils.dp2px(fontDensity, Fontsize);
    }
    public static boolean isValidUrl(String url) {
        Pattern p = Pattern.compile("^http://[\\w-\\.]+(?:/|(?:/[\\w\\.\\-]+)*)?+(\\:\\d+)?$", Pattern.CASE_INSENSITIVE);
        String extend="^https://[\\w-\\.]+(?:/|(?:/[\\w\\.\\-]+)*)?+(\\:\\d+)?$";
        Pattern p_extend = Pattern.compile(extend, Pattern.CASE_INSENSITIVE);
        return (p.matcher(url).matches() || p_extend.matcher(url).matches()) ? true : false;
    }
    //formated size
    public static String formatBytes(long size) {
        // Thresholds compare the absolute value, but the printed number keeps its sign, so -2048
        // gives -2.00 KiB and 1536 gives 1.50 KiB. Values under 1024 print as whole bytes.
        long s = Math.abs(size);
        long K = 1024;
        long M = K * K;
        long G = M * K;
        long T = G * K;
        long P = T * K;
        return s < K ? size + " B"
                : s < M ? String.format("%.2f", size / (float)K) + " KiB"
                : s < G ? String.format("%.2f", size / (float)M) + " MiB"
                : s < T ? String.format("%.2f", size / (float)G) + " GiB"
                : s < P ? String.format("%.2f", size / (float)T) + " TiB"
                : String.format("%.2f", size / (float)P) + " PiB";
    }
    public static String formatBitrate(long bytes) {
        // Converts bytes to bits and uses decimal units, showing anything under 1 Mbit in Kbps.
        // For example, 200000 bytes is 1600000 bits, printed as 1.60 Mbps.
        long bits = 8 * bytes;
        long b = Math.abs(bits);
        long M = 1000 * 1000;
        long G = M * 1000;
        return b < M ? String.format("%.2f", bits / (float)1000) + " Kbps"
                : b < G ? String.format("%.2f", bits / (float)M) + " Mbps"
                : String.format("%.2f", bits / (float)G) + " Gbps";
    }
    public static String formatSpeed(long size) {
        long s = Math.abs(size);
        // Uses decimal steps of 1000, unlike formatBytes, and has no plain-bytes unit, so 500
        // prints as 0.50 KB/s.
        long K = 1000;
        long M = K * K;
        long G = M * K;
        return s < M ? String.format("%.2f", size / (float)K) + " KB/s"
                : s < G ? String.format("%.2f", size / (float)M) + " MB/s"
                : String.format("%.2f", size / (float)G) + " GB/s";
    }
    public static float toGigabytes(long kilobytes) {
        long mGB = 1024L * 1024 * 1024;
        // Works out to kilobytes / 1048576, truncated to two decimals by the int cast. For
        // example, 1572864 kilobytes gives 150 / 100 = 1.5.
        return (int)(1024L * kilobytes * 100 / mGB)/(float)100;
    }
    public static float toGigabytesScaled(long kilobytes) {
        // Multiplying by 1000 and then dividing by 1000 gives back the toGigabytes value, up to
        // float rounding.
        return (toGigabytes(kilobytes))*1000/(float)1000;
    }
}
