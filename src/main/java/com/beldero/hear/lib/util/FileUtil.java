/*
 * Static helpers for files and directories: recursive deletion and size, sub-folders under the
 * app's external cache directory, reading a whole file as text, and saving text or bytes. Saving
 * text is done in two steps. The text is first written to a sibling ".tmp" file, and only after
 * that write succeeds is the target deleted and the temp file renamed onto it. A failed write
 * therefore leaves any earlier target untouched. Saving bytes writes straight to the target
 * instead.
 */
package com.beldero.hear.lib.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件工具类
 */

public final class FileUtil {

    /**
     * 构造
     */
    private FileUtil() {
    }

    /**
     * 重命名文件
     *
     * @param sourceFile          源文件
     * @param targetFile          目标文件
     * @param deleteTargetIfExist 目标文件是否存在时删除
     * @return 是否重命名成功
     */
    private static boolean renameFile(File sourceFile, File targetFile, boolean deleteTargetIfExist) {
        // Returns false for a null or missing source without touching the target.
        if (sourceFile == null)
            return false;
        if (!sourceFile.exists())
            return false;
        // An existing target is removed before the rename, but the result of that delete is not
        // checked, so success is judged only by renameTo.
        if (deleteTargetIfExist && targetFile.exists())
            FileUtil.delete(targetFile);
        return sourceFile.renameTo(targetFile);
    }

    /**
     * 递归删除
     *
     * @param file 文件或文件夹
     * @return 是否删除成功
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        // listFiles gives null for a plain file, so only directories recurse. Children go first
        // because File.delete removes only empty directories. Child results are ignored, so one
        // child that cannot be deleted makes the final delete of its directory return false.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        return file.delete();
    }

    /**
     * 获取临时文件夹
     *
     * @param context    上下文
     * @param ifNotExist 当文件夹不存在时是否创建
     * @param dirName    文件夹名称列表
     * @return 临时文件夹
     */
    public static File getTempDir(Context context, boolean ifNotExist, String... dirName) {
        // Returns null when the external cache directory is unavailable.
        File file = context.getExternalCacheDir();
        if (file == null) {
            return null;
        }
        // Names nest in the given order, so ("a", "b") yields <cache>/a/b, and no names yields the
        // cache directory itself.
        for (String name : dirName) {
            file = new File(file, name);
        }
        // The mkdirs result is only logged, so the returned directory may still not exist if
        // creation failed.
        if (ifNotExist && !file.exists()) {
            LogUtil.d("FileUtil", "getTempDir: mkdirs=" + file.mkdirs());
        }
        return file;
    }

    /**
     * 获取临时文件夹，当文件夹不存在时创建
     *
     * @param context 上下文
     * @param dirName 文件夹名称列表
     * @return 临时文件夹
     */
    public static File getTempDir(Context context, String... dirName) {
        return getTempDir(context, true, dirName);
    }

    /**
     * 读取纯文本格式的文件内容
     *
     * @param file     文件
     * @param encoding 编码格式
     * @return 文件内容
     */
    public static String read(File file, String encoding) {
        // Returns null for an empty encoding, a null file, or a path that is not a regular file
        // (missing or a directory).
        if (TextUtils.isEmpty(encoding))
            return null;
        if (file == null)
            return null;
        if (!file.isFile())
            return null;
        String str = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            // Raw bytes are collected first and decoded once at the end, so a multi-byte character
            // split across two 2048-byte chunks still decodes correctly. The whole file is held in
            // memory.
            byte[] buf = new byte[2048];
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            int len;
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            // An unknown encoding throws here and, like any read error, is caught, so the method
            // returns null.
            str = baos.toString(encoding);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseUtil.close(fis);
            BaseUtil.close(baos);
        }
        return str;
    }

    /**
     * 保存对象的字符串到纯文本文件
     *
     * @param object   对象
     * @param file     文件
     * @param encoding 编码
     * @return 是否保存成功
     */
    public static boolean save(Object object, File file, String encoding) {
        // The parent directory must already exist; it is not created here.
        if (object == null)
            return false;
        if (file == null)
            return false;
        if (TextUtils.isEmpty(encoding))
            return false;
        File parent = file.getParentFile();
        if (parent == null)
            return false;
        if (!parent.isDirectory())
            return false;
        BufferedReader in = null;
        BufferedWriter out = null;
        // The temp path is the target path plus ".tmp", e.g. notes.txt becomes notes.txt.tmp. An
        // existing file at that path is overwritten.
        File backupFile = new File(file.getPath() + ".tmp");
        boolean written = false;
        try {
            char[] buffer = new char[2048];
            in = new BufferedReader(
                    new InputStreamReader(
                            new ByteArrayInputStream(
                                    object.toString().getBytes(encoding)), encoding));
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(backupFile), encoding));
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // This is set only after every chunk is written and flushed. Any IOException leaves it
            // false, and the finally block then removes the partial temp file.
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            BaseUtil.close(out);
            BaseUtil.close(in);
            if (!written) {
                FileUtil.delete(backupFile);
            }
        }
        if (!written)
            return false;
        // 写入完成后再替换目标文件
        boolean x = true;
        // x stays true when there is no target or the target was deleted. Deletion is recursive,
        // so a directory at the target path is removed with its contents.
        if (file.exists())
            x = FileUtil.delete(file);
        // When the target could not be deleted, ok becomes false and the rename is skipped.
        boolean ok = x ? FileUtil.renameFile(backupFile, file, true) : x;
        if (!ok) {
            // The temp file is removed on any failure. If the rename itself failed, the old target
            // has already been deleted by this point.
            FileUtil.delete(backupFile);
        }
        return ok;
    }

    /**
     * 保存二进制文件
     *
     * @param bytes 二进制数据
     * @param file  文件
     * @return 是否保存成功
     */
    public static boolean save(byte[] bytes, File file) {
        // Unlike the text save, bytes go straight into the target, replacing its content. An empty
        // array leaves an empty file.
        if (bytes == null)
            return false;
        if (file == null)
            return false;
        File parent = file.getParentFile();
        if (parent == null)
            return false;
        if (!parent.isDirectory())
            return false;
        boolean ok = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            BaseUtil.close(fos);
        }
        return ok;
    }

    /**
     * 文件大小
     * @param file 文件或文件夹
     * @return 文件大小
     */
    public static long sizeOf(File file) {
        // A null file counts as 0, and a plain file counts as its length. A directory counts as
        // the sum of its contents, e.g. a 100-byte file plus a subfolder holding 50 bytes gives
        // 150.
        if (file == null)
            return 0;
        File[] files = file.listFiles();
        if (files == null)
            return file.length();
        long size = 0;
        for (File f : files) {
            size += sizeOf(f);
        }
        return size;
    }
}
