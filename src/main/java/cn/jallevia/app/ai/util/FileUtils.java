/*
 * Turns a picked uri into a readable File for callers that need a path. It tries the file path
 * first, then the media data path, and copies the content only when neither works.
 */
package cn.jallevia.app.ai.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.jallevia.app.ai.view.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * The file behind a picked uri: a file uri's path, a media entry's data path, or else a copy of
     * the content in the cache folder. Null when it can't be read.
     */
    public static File getFileByUri(Uri uri) {
        if (uri == null) return null;
        // A file uri already holds the path, so it is returned without checking that the file
        // exists.
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());

        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = MyApplication.context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index < 0 ? null : cursor.getString(index);
                // The data path is used only if it can be read; a missing column, a null value or
                // an unreadable path falls through to the copy.
                if (path != null && new File(path).canRead()) return new File(path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // The current time in the name gives picks made at different moments different files; the
        // name always ends in .jpg whatever the content is.
        File copy = new File(MyApplication.context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = MyApplication.context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return copy;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
