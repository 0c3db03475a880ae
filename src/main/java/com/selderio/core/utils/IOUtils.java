/*
 * Moves text between strings and three sources: app-private internal files, URLs and bundled
 * assets. Each reader joins lines with no separator, and each method catches its own exceptions
 * rather than throwing. On failure the save returns false, the internal-file reader returns "",
 * the URL reader returns whatever was read so far, and the asset reader returns null. Bytes are
 * written and decoded with the platform default charset.
 */
package com.selderio.core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * @category Input & Output Streamed Data
 * 
 */
public class IOUtils {


	/**
	 * Save to internal storage.
	 * @param context
	 * @param fileName
	 * @param data
	 * @return
	 */
	public static boolean saveFileToInternal(Context context, String fileName, String data) {
		// MODE_PRIVATE replaces any existing content of the file instead of appending to it, and
		// try-with-resources closes the stream on both paths.
		try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			fos.write(data.getBytes());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Read from internal storage.
	 * @param aActivityContext
	 * @param filename
	 * @return
	 */
	public static String readFileFromInternal(Context aActivityContext, String filename) {
		StringBuilder sbContent = new StringBuilder();
		try (FileInputStream fIstream = aActivityContext.openFileInput(filename)) {
			InputStreamReader inputStreamReader = new InputStreamReader(fIstream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line = "";
			// readLine drops line terminators, so "a\nb" in the file comes back as "ab".
			while ((line = bufferedReader.readLine()) != null) {
				sbContent.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A missing file and an empty file both yield "".
			return "";
		}
		return sbContent.toString();
	}

	/**
	 * Reads a string file from online
	 * 
	 * @param pFileName
	 *            : Online file path
	 * @return : A string file
	 */
	public static String getFileContentFromUrl(String pFileName) {
		StringBuilder sb = new StringBuilder("");
		// Closing the outer reader also closes the URL stream it wraps.
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(new URL(pFileName).openStream()))) {
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			// A failure midway keeps the lines already appended, so the result may be partial.
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static String getContentFromAsset(String p_filePath, Context p_activityContext) {
		StringBuilder strBuilder = new StringBuilder();
		String strContent = null;
		BufferedReader bufferedReader = null;
		InputStream inputstream = null;
		String strLine = "";
		try {
			// If the asset cannot be opened, strContent stays null and null is returned.
			inputstream = p_activityContext.getAssets().open(p_filePath);
			if (inputstream != null) {
				bufferedReader = new BufferedReader(new InputStreamReader(inputstream));
				while ((strLine = bufferedReader.readLine()) != null) {
					strBuilder.append(strLine);
				}
				strContent = strBuilder.toString();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Without try-with-resources, both closes happen here so the asset stream is released
			// on success and failure alike.
			try {
				if (bufferedReader != null)
					bufferedReader.close();
				if (inputstream != null)
					inputstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strContent;
	}
}
