// Stand-in for VideoProcessor's VideoUtil (not served): registers a video file in the MediaStore.
package com.hw.videoprocessor;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

public class VideoUtil {

    public static String savaVideoToMediaStore(Context context, String videoPath, String name, String description, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DESCRIPTION, description);
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATA, videoPath);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values).toString();
    }
}
