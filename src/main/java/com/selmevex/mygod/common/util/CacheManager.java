/*
 * Object cache keyed by string. put keeps the value in a HashMap and also serialises it to a file
 * named by the key under the app's files directory. get falls back to that file on a memory miss
 * and then keeps the result in memory. The static init must run before any put or get, because
 * cacheDir is set only there.
 */
package com.selmevex.mygod.common.util;

import android.content.Context;

import com.selmevex.mygod.common.api.F;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 内存缓存，写入的对象同时存成文件，重启后从文件读回；退出时只清内存
 */
public class CacheManager {
	private static CacheManager _instance;
	private static File cacheDir;
	private final HashMap<String, Object> memory = new HashMap<String, Object>();

	public static void init(Context context) {
		cacheDir = new File(context.getFilesDir(), "cache_objects");
		cacheDir.mkdirs();
	}

	public static synchronized CacheManager getInstance() {
		if (_instance == null) {
			_instance = new CacheManager();
		}
		return _instance;
	}

	public synchronized void put(String key, Object value) {
		memory.put(key, value);
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
			// Values must be Serializable; a failed write is only logged, leaving the value in
			// memory but not on disk.
			out.writeObject(value);
			out.close();
		} catch (Exception e) {
			F.d("CacheManager-", "put " + key + " " + e);
		}
	}

	public synchronized Object get(String key) {
		Object value = memory.get(key);
		if (value == null) {
			File file = new File(cacheDir, key);
			if (file.exists()) {
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
					value = in.readObject();
					in.close();
					memory.put(key, value);
				} catch (Exception e) {
					F.d("CacheManager-", "get " + key + " " + e);
				}
			}
		}
		return value;
	}

	public synchronized void clearFromMemory() {
		memory.clear();
	}
}
