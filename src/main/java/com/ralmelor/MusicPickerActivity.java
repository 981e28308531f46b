package com.ralmelor;

import com.nononsenseapps.filepicker.FilePickerActivity;

/**
 * The picker that adds songs to the playlist: the file picker library's screen over the device's
 * files, giving back content URIs of its FileProvider.
 */
public class MusicPickerActivity extends FilePickerActivity {
}
