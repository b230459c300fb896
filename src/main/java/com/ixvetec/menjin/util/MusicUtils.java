/*
 * Queries the MediaStore audio table to build lists of Music entries, builds per-user folder paths
 * from ConstantApi.BASE_FILE_PATH and the user id from UserManager, makes album-art URIs and
 * checks for an audio-effects panel. scanMusic first requests a media scan of the folder involved,
 * then filters rows by path: type 0 leaves out everything under the base path, type 1 keeps only
 * the user's music folder. FileUtil.searchMP3 and searchKeyWord use the music and lrc folder paths
 * built here.
 */
package com.ixvetec.menjin.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.provider.MediaStore;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据工具类
 */
public class MusicUtils {

    /**
     * 按文件大小和时长过滤的查询语句
     */
    private static final String SELECTION = MediaStore.Audio.Media.SIZE + " >= ? AND "
            + MediaStore.Audio.Media.DURATION + " >= ?";

    /**
     * 扫描SD卡中的mp3音乐
     *
     * @param context  上下文对象
     * @param scanType 0：排除应用文件目录；1：只扫描当前用户的音乐目录
     */
    public static List<Music> scanMusic(Context context, int scanType) {
        //查询mp3格式文件
        List<Music> musicList = new ArrayList<>();
        Cursor cursor;

        String fileUrl;
        // Any scanType other than 0 or 1 leaves the selection null, so every audio row is
        // returned.
        String selection = null;
        String[] selectionArgs = null;
        if (scanType == 0) {
            fileUrl = ConstantApi.BASE_FILE_PATH + "%";//文件名
            // The scan broadcast is sent and the query follows at once without waiting for the
            // scan.
            FileUtil.refreshFilePath(context, ConstantApi.BASE_FILE_PATH);
            Logger.e(UserManager.getInstance().getUserId());
            Logger.e(fileUrl);
            selectionArgs = new String[]{fileUrl};
            Logger.e("--------------文件------------" + fileUrl);
            // _data is the file path column; not like drops every path that starts with the base
            // path.
            selection = "_data not like ?";
        } else if (scanType == 1) {
            fileUrl = MusicUtils.getMusicFileName() + "%";//文件名
            Logger.e("--------------文件------------" + fileUrl);
            FileUtil.refreshFilePath(context, MusicUtils.getMusicFileName());
            selectionArgs = new String[]{fileUrl};
            selection = "_data like ?";
        }

        // Rows come back sorted by TITLE_KEY.
        cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_MUSIC,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION},
                selection, selectionArgs, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor == null) {
            return musicList;
        }
        Logger.e("--------------------------" + cursor.getCount() + cursor.moveToNext() + cursor.getPosition());
        // The log call above moves to the first row; stepping back one puts the cursor before it
        // so the loop starts at row 0.
        cursor.move(-1);

        // Counts only accepted mp3 rows, so numbers run 1, 2, 3 without gaps from skipped rows.
        int i = 0;
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

            // The check is case-sensitive, so a name ending in .MP3 is skipped.
            if (displayName.contains(".mp3")) {

                // Splits the name on hyphens: "Artist - Song.mp3" gives artist "Artist" and title
                // "Song"; with "A-B-C.mp3" the title is "B" and "C" is dropped.
                String[] split = displayName.replace(".mp3", "").split("-");

                Music music = new Music();
                i++;
                music.setType(0);
                music.setNumber(i);
                music.setId(id);
                music.setTitle(title);
                if (split.length > 1) {
                    music.setTitle(split[1].trim());
                    music.setArtist(split[0].trim());
                } else {
                    music.setTitle(split[0].trim());
                    // With no hyphen the whole name is the title and the artist is set to 佚名.
                    music.setArtist("佚名");
                }
                music.setAlbum(album);
                music.setAlbumId(albumId);
                music.setDuration(duration);
                music.setPath(url);
                music.setFileName(displayName.replace(".mp3", ""));
                music.setFileSize(size);

                musicList.add(music);
            }
            Logger.e("===============歌曲id=============" + id);
        }
        cursor.close();
        return musicList;
    }


    public static String getMusicFileName() {
        String userId = UserManager.getInstance().getUserId();
        // The trailing slash lets callers append a file name or a % wildcard directly.
        return ConstantApi.BASE_FILE_PATH + userId + "/music/";
    }

    public static String getLrcFileName() {
        String userId = UserManager.getInstance().getUserId();
        return ConstantApi.BASE_FILE_PATH + userId + "/lrc/";
    }

    public static String getRecordPath() {
        String userId = UserManager.getInstance().getUserId();
        return ConstantApi.BASE_FILE_PATH + userId + "/record/";
    }

    /**
     * 获取唱片Cover的Uri
     *
     * @param albumId 唱片其实就是专辑图片，可以根据专辑ID进行搜索
     */
    public static Uri getMediaStoreAlbumCoverUri(long albumId) {
        final Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
        // Appends the album id as the last path segment of the album-art content URI.
        return ContentUris.withAppendedId(artworkUri, albumId);
    }

    /**
     * 检查音频控制面板是否可用。
     */
    public static boolean isAudioControlPanelAvailable(Context context) {
        return isIntentAvailable(context, new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL));
    }

    /**
     * 判断Intent是否可用
     */
    private static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // resolveActivity gives null when no installed activity handles the intent, which makes
        // this false.
        return packageManager.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER) != null;
    }

}
