/*
 * Reports storage and memory sizes in bytes and formats byte counts as short strings. Storage
 * sizes are the block count times the block size from StatFs, for the data directory or external
 * storage. The external methods return -1 when external storage is not mounted. Total RAM is
 * parsed from /proc/meminfo, and available RAM comes from ActivityManager.
 */
package com.dravevo.redcore.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 获取设备内存可用空间
 */
public class FileSizeTool {

	/**
	 * True only for the exact MEDIA_MOUNTED state, so read-only media counts as unavailable.
	 */
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns the amount of available Internal memory
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so large volumes do not overflow int arithmetic.
		return availableBlocks * blockSize;
	}

	/**
	 * Returns the amount of Total Internal memory
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Sentinel returned by the external-storage methods when the media is not mounted.
	 */
	static final private int ERROR = -1;

	/**
	 * Returns the amount of available External memory
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return ERROR;
		}
	}

	/**
	 * Returns the amount of Total External memory
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return ERROR;
		}
	}

	/**
	 * 总内存
	 */
	public static long getTotalMemorySize(Context context) {
		// Reads only the first line of /proc/meminfo and expects MemTotal there, in kB. For
		// example "MemTotal: 3883648 kB" gives 3883648 × 1024 = 3976855552 bytes. An IOException
		// returns 0.
		int memTotal;
		String path = "/proc/meminfo";
		try {
			BufferedReader br = new BufferedReader(new FileReader(path), 2048);
			String content = br.readLine();
			String memLine = content.substring(content.indexOf("MemTotal:"));
			br.close();
			// keep only the digits of the "MemTotal: ... kB" line
			memTotal = Integer.parseInt(memLine.replaceAll("\\D+", ""));
		} catch (IOException e) {
			e.printStackTrace();
			return 0L;
		}
		// The 1024L literal makes the product long before it can overflow int.
		return memTotal * 1024L;
	}

	/**
	 * 可用内存
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * "#0" rounds to a whole number; "#0.#" keeps at most one decimal place.
	 */
	private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
	private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

	/**
	 * Uses 1024-based units. For example, 1536 gives "1.5K", or "2K" with isInteger, since
	 * DecimalFormat rounds half-even by default. Size 0 falls through to the K branch and gives
	 * "0K".
	 */
	public static String formatFileSize(long size, boolean isInteger) {
		DecimalFormat df = isInteger ? fileIntegerFormat : fileDecimalFormat;
		String fileSizeString;
		if (size < 1024 && size > 0) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
