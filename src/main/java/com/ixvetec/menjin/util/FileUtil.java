/*
 * Static helpers for files on external storage: making directories, listing a directory's files,
 * copying, deleting a file or a whole tree, and asking the media scanner to re-index a path.
 * copyFile and delFile end by calling refreshFilePath so the media index can follow the change on
 * disk. DeleteFolder sends a plain file to deleteFile and a directory to deleteDirectory, which
 * recurses depth-first and stops at the first delete that fails. searchMP3 and searchKeyWord query
 * the external MediaStore files table with a LIKE prefix made from a per-user folder in MusicUtils
 * plus a keyword, and keep only the last matching row.
 */
package com.ixvetec.menjin.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * 新建目录
     *
     * @param filePath 目录路径
     */
    public static void createFilePath(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdirs also creates any missing parents, e.g. a/b/c when only a exists.
            file.mkdirs();
        }
    }

    /***
     * 打印指定文件夹下（不含子文件夹）的文件名，返回的列表不会被填充
     */
    public static List<String> getFileName(String filePath) {
        List<String> list = new ArrayList<>();
        File f = new File(filePath);
        File[] files = f.listFiles(); // 列出所有文件
        // listFiles gives null when the path is not a directory or cannot be read, so that case
        // returns the empty list.
        if (files == null) {
            return list;
        }
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                Log.e("eee", "文件名 ： " + files[i].getName());
            }
        }
        return list;
    }

    /**
     * 获取指定目录内所有文件路径
     *
     * @param dirPath 需要查询的文件目录
     */
    public static List<String> getAllFiles(String dirPath) {
        File f = new File(dirPath);
        // A missing path returns null rather than an empty list, so callers must check for null.
        if (!f.exists()) {
            // 判断路径是否存在
            return null;
        }
        File[] files = f.listFiles();
        if (files == null) {
            // 不是目录或无法读取
            return null;
        }
        Logger.e(files.toString());
        List<String> img_path = new ArrayList<>();
        for (File file : files) {
            // 遍历目录，只收集文件
            if (file.isFile()) {
                // 获取文件绝对路径
                img_path.add(file.getAbsolutePath());
            }
        }
        return img_path;
    }

    /**
     * 复制文件
     *
     * @param fromFile 文件路径
     * @param toFile   目标路径
     */
    public static Boolean copyFile(Context context, String fromFile, String toFile) {
        File currentFile = new File(fromFile);
        File newFile = new File(toFile);
        // Try-with-resources closes both streams even when the copy fails; a missing target parent
        // directory makes the output stream throw FileNotFoundException, which is caught below and
        // gives false.
        try (FileInputStream fis = new FileInputStream(currentFile);
             FileOutputStream fos = new FileOutputStream(newFile)) {
            byte[] buffer = new byte[1024 * 1024];
            int len;
            // Reads up to 1 MiB at a time and writes only the bytes read, e.g. a 2.5 MiB file is
            // written as 1 MiB, 1 MiB and 0.5 MiB; read returns -1 at end of file, which ends the
            // loop.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            Log.i("复制文件异常", e.toString());
            return false;
        } catch (IOException e) {
            Log.i("复制文件异常", e.toString());
            return false;
        }

        // The media scan is requested only after a successful copy, for the new file's path.
        refreshFilePath(context, toFile);
        return true;
    }

    /**
     * 删除文件或文件夹
     *
     * @param path 文件路径
     */
    public static boolean DeleteFolder(String path) {
        File file = new File(path);

        // A path that does not exist returns false without touching anything.
        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            Logger.e("file类型文件");
            return FileUtil.deleteFile(path);
        } else {
            Logger.e("file类型目录");
            return FileUtil.deleteDirectory(path);
        }
    }

    /*** 删除文件夹以及目录下的文件
     */
    public static boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            // Adds a trailing separator so a/b becomes a/b/ before the File is built.
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // Starts true so an empty directory goes straight to deleting itself.
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = FileUtil.deleteFile(files[i].getAbsolutePath());
                // The first failed delete stops the loop, leaving the remaining entries and this
                // directory in place.
                if (!flag) break;
            }
            //删除子目录
            else {
                // A subdirectory is emptied and removed by the same method before this directory
                // is deleted.
                flag = FileUtil.deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths return false; only a regular file is deleted.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }


    /**
     * Reports the outcome only on standard output and returns nothing.
     */
    public static void delFile(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
        }

        // The scan is requested whether or not the delete happened, so the media index can drop an
        // entry for a removed file.
        refreshFilePath(context, filePath);
    }

    public static Boolean refreshFilePath(Context context, String filePath) {
        // Broadcasts a media-scan request for the file Uri of the path; it returns true once sent,
        // not when the scan ends.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);
        return true;
    }


    public static Music searchMP3(Context context, String keyword) {
        Logger.e("----------keyword----------" + keyword);
        // Builds a LIKE pattern: the user's music folder, the keyword, then %, so any path
        // starting with that folder plus the keyword matches.
        String file = MusicUtils.getMusicFileName() + keyword + "%";
        Logger.e("----------文件名----------" + file);
        String[] selectionArgs = new String[]{file};//"like"后的条件必须和selection中对应的template字段的或对应的字符转格式的值匹配。如果有和”%“匹配的数值，那么格式要写在％的前面
        Uri uri = MediaStore.Files.getContentUri("external");

        Cursor cursor = context.getContentResolver().query(uri, //要查询的资源类型（数据库类型）
                new String[]{MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE}//指定要查询的内容（.后为数据库对应字段）
                , MediaStore.Files.FileColumns.DATA + " like ?"//查询条件，其中“？”为上边selectionArgs指定的值
                , selectionArgs, null); //排序方式（若无要求，写null）

        Music music = new Music();
        if (cursor != null) {
            // Each row overwrites the same Music object, so the last matching row wins; with no
            // match, an unfilled Music is returned rather than null.
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));//对应的地址
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Logger.e("----------文件名----------" + path);
                music.setAlbumId(albumId);
                music.setMp3Url(path);
                music.setType(0);
            }
            cursor.close();
        }
        return music;
    }

    public static String searchKeyWord(Context context, String keyword) {
        Logger.e("----------keyword----------" + keyword);
        // Same prefix search as searchMP3, but under the user's lrc folder.
        String file = MusicUtils.getLrcFileName() + keyword + "%";
        Logger.e("----------文件名----------" + file);
        String[] selectionArgs = new String[]{file};//"like"后的条件必须和selection中对应的template字段的或对应的字符转格式的值匹配。如果有和”%“匹配的数值，那么格式要写在％的前面
        Uri uri = MediaStore.Files.getContentUri("external");

        // Stays the empty string when no row matches.
        String lrcUrl = "";
        Cursor cursor = context.getContentResolver().query(uri, //要查询的资源类型（数据库类型）
                new String[]{MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE}//指定要查询的内容（.后为数据库对应字段）
                , MediaStore.Files.FileColumns.DATA + " like ?"//查询条件，其中“？”为上边selectionArgs指定的值
                , selectionArgs, null); //排序方式（若无要求，写null）
        if (cursor != null) {
            // Each row replaces lrcUrl, so the last matching path is returned.
            while (cursor.moveToNext()) {
                lrcUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));//对应的地址
                Logger.e("----------文件名----------" + lrcUrl);
            }
            cursor.close();
        }
        return lrcUrl;
    }

}
