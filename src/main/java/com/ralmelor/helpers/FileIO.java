package com.ralmelor.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files that the app writes, by name.
 */
public interface FileIO {
    OutputStream writeFile(String fileName) throws IOException;

    File returnFile(String fileName);
}
