/*
 * Resolves a MAC value to a vendor name from a SQLite table shipped as a raw resource. open copies
 * that resource into the app's data directory the first time it runs and opens the copy.
 * lookupVendor queries it and close releases it, so the expected order is open, then lookups, then
 * close.
 */
package com.taltazo.manager.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.taltazo.manager.R;
import com.taltazo.manager.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MacVendorDatabase {
	private SQLiteDatabase database;
	private Context context;
	private final int bufferSize = 400000; //400K 读取缓冲区
	/**
	 * On devices whose data directory is /data, this comes to /data/data/com.taltazo.manager.
	 */
	public final static String dataDir = "/data" + Environment.getDataDirectory().getAbsolutePath()
			+ "/com.taltazo.manager";
	
	public  MacVendorDatabase(Context context){
		this.context = context;
	}
	
	public void open(){
		database = loadDatabase(dataDir+"/mac.db");
	}

	/**
	 * Copies the bundled database on first use only, then opens it. Returns null when the copy
	 * throws an I/O error, which leaves database null. A copy cut short deletes the partial file,
	 * so the next open retries the copy instead of opening a truncated database.
	 */
	private SQLiteDatabase loadDatabase(String path) {
		SQLiteDatabase db = null;
		try {
			if(!new File(path).exists()) { // 无database文件
				InputStream is = this.context.getResources().openRawResource(R.raw.mac);
				FileOutputStream fos = null;
				boolean copied = false;
				try {
					fos = new FileOutputStream(path);
					byte[] buffer = new byte[bufferSize];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}

					fos.close();
					// Set only after the explicit close succeeds, so a failure while flushing also
					// counts as an unfinished copy.
					copied = true;
				} finally {
					FileUtil.closeQuietly(fos);
					if (!copied) {
						new File(path).delete();
					}
					is.close();
				}
			}
			db = SQLiteDatabase.openOrCreateDatabase(path, null);
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * Returns the com column of the first row whose mac equals param exactly, so param must use
	 * the table's stored format. No match, or any error (including a null database after a failed
	 * open), yields the fixed fallback text.
	 */
	public String lookupVendor(String param){
		String sql = "mactbl";
		String[] columns = new String[] { "com" };
		String arg = param;
		Cursor c = null;
		try{
			c = database.query(sql, columns, "mac=?", new String[] {arg}, null, null, null);
			if(c.moveToNext()) {
	            String name = c.getString(0);
	            return name;
	        }
		}catch(Exception e){
			e.printStackTrace();
		}finally {
            if (c != null) {
                c.close();
            }
        }
		return "未知设备";
	}
	
	public void close(){
		database.close();
		Logger.log("closeDatabase");
	}
}
