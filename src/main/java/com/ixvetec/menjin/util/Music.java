/*
 * Mutable holder for one track's properties, set one at a time through setters, with no getters in
 * the class. The ids, album id, duration and file size are long, type and number are int, and text
 * fields stay null and numbers zero until set.
 */
package com.ixvetec.menjin.util;

/**
 * 歌曲 bean (MusicUtils.scanMusic, FileUtil.searchMP3)
 */
public class Music {

    private int type;
    private int number;
    private long id;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private long duration;
    private String path;
    private String fileName;
    private long fileSize;
    private String mp3Url;

    public void setType(int type) {
        this.type = type;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }
}
