package com.branovex.backgrounderaser.model;

/**
 * A photo album: its name, the path of its cover photo, its photo count and its id.
 */
public class Album {
    private final String albumName;
    private final String albumCover;
    private final String albumCount;
    private final String albumId;

    public Album(String albumName, String albumCover, String albumCount, String albumId) {
        this.albumName = albumName;
        this.albumCover = albumCover;
        this.albumCount = albumCount;
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getAlbumCount() {
        return albumCount;
    }
}
