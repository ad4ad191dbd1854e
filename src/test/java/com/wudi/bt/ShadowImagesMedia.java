package com.wudi.bt;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host's photo gallery (MediaStore.Images.Media.insertImage), registered for every run in
 * robolectric.properties: Robolectric's media store cannot decode a file on SDK 35, so the picture is entered by name.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    /** Test control: run as each picture is entered, e.g. to see what was on screen. */
    public static Runnable onInsert;

    @Implementation
    protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
        if (onInsert != null) {
            onInsert.run();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri == null ? null : uri.toString();
    }
}
