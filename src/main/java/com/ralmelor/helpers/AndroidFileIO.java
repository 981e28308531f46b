/*
 * Resolves file names inside one fixed folder chosen at construction, and makes that folder only
 * when a file is written.
 */
package com.ralmelor.helpers;

import android.content.Context;
import android.os.Environment;

import com.ralmelor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in the app's own folder under the device's pictures directory, where the gallery shows
 * them.
 */
public class AndroidFileIO implements FileIO {

    private final File folder;

    public AndroidFileIO(Context context) {
        // The folder is only named here; nothing is created on disk yet.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        return new FileOutputStream(returnFile(fileName));
    }

    @Override
    public File returnFile(String fileName) {
        // Builds the path only; the file is neither created nor checked.
        return new File(folder, fileName);
    }
}
