package com.qualcomm.snapdragon.spaces.serviceshelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/// <summary>
/// Utility class for working with files and input data
/// </summary>
public class IOUtils
{
    private static final String TAG = "Platform-Helper";

    /// <summary>
    /// Returns the external storage path (if available)
    /// </summary>
    public static String GetExternalStoragePath() {
        String path = null;
        try {
            // The canonical path resolves symbolic links and relative segments. Any failure is
            // logged and null is returned rather than thrown.
            path = Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (Exception ex) {
            Log.e(TAG, "Failed to retrieve External Storage path: " + ex.getMessage());
        }

        return path;
    }
    /// <summary>
    /// Read additional string data (if any) stored along an Intent
    /// </summary>
    /// <param name="activity">Current Context</param>
    /// <param name="extra">Name of the data element</param>
    /// <returns>The String data or null</returns>
    public static String GetExtra(Activity activity, String extra) {
        Intent intent = activity.getIntent();
        // A missing extra is logged and yields null. getStringExtra also gives null when the extra
        // exists but is not a String.
        if (!intent.hasExtra(extra)) {
            Log.e(TAG, "No extra '" + extra + "' data provided.");
            return null;
        }

        return intent.getStringExtra(extra);
    }

    /// <summary>
    /// Returns whether an extra data is available with the Intent
    /// </summary>
    /// <param name="activity">Current Context</param>
    /// <param name="extra">Name of the data element</param>
    /// <returns>if Intent contains the data element.</returns>
    public static boolean HasExtra(Activity activity, String extra) {
        return activity.getIntent().hasExtra(extra);
    }

    /// <summary>
    /// Read the contents of a given file path
    /// </summary>
    /// <param name="path">The input file path</param>
    /// <returns>The contents of the file or null</returns>
    public static String ReadFile(String path) {
        File file = new File(path);
        // Returns null only when the file cannot be read up front.
        if (!file.canRead()) {
            Log.e(TAG, "File '" + file + "' not readable.");
            return null;
        }

        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            // Every line gets '\n' appended, so line endings are normalised and a trailing newline
            // is always present. For example, "a\r\nb" becomes "a\nb\n".
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException ex) {
            // An IOException while reading is logged, and the text read so far is still returned.
            Log.e(TAG, "Failed to read file: " + ex.getMessage());
        }

        return text.toString();
    }

    /**
     * Write the data to a given output file path
     * @param path      The output file path
     * @param data      The data to write
     * @param append    Whether to append to the file
     */
    public static void WriteFile(String path, String data, boolean append) {
        try (FileOutputStream fos = new FileOutputStream(path, append)) {
            // The string is encoded with the platform default charset. Failures are logged and not
            // rethrown.
            fos.write(data.getBytes());
        } catch (IOException ex) {
            Log.e(TAG, "Failed to write file: " + ex.getMessage());
        }
    }
}
