/*
 * Answers media queries from a folder on disk instead of the device's image store. query walks
 * each subfolder of the static folder, keeps the images the selection allows, sorts them by
 * modification time, and fills a MatrixCursor with only the projected columns. Inserts just record
 * their values in a static field, and delete and update change nothing. Tests must set folder
 * before a query, and both static fields keep their values across tests unless reset.
 */
package com.branovex.backgrounderaser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The host's part: Robolectric has no media provider, so this one lists the images under a
 * folder, each subfolder an album (bucket), oldest first unless the query orders otherwise. With
 * no folder (no storage mounted) a query gives no cursor. It keeps the last row inserted.
 */
public class FolderMediaProvider extends ContentProvider {
    public static File folder;
    public static ContentValues inserted;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (folder == null) {
            return null;
        }
        List<File> images = new ArrayList<>();
        // Files directly inside the folder are ignored, because only subfolders count as albums. A
        // folder that cannot be listed gives no rows.
        File[] albums = folder.listFiles(File::isDirectory);
        for (File album : albums == null ? new File[0] : albums) {
            for (File image : album.listFiles()) {
                // With no selection, every image is listed. Otherwise the selection must start
                // with the bucket name column, and only the album whose name equals the first
                // argument matches. Any other selection returns an empty cursor.
                if (selection == null || (selection.startsWith(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                        && album.getName().equals(selectionArgs[0]))) {
                    images.add(image);
                }
            }
        }
        // Images are first sorted oldest first. An order ending in "DESC" re-sorts them newest
        // first, whichever column it names.
        images.sort(Comparator.comparingLong(File::lastModified));
        if (sortOrder != null && sortOrder.endsWith("DESC")) {
            images.sort(Comparator.comparingLong(File::lastModified).reversed());
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File image : images) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Projected columns not handled below stay null in the row.
                switch (projection[i]) {
                    case MediaStore.Images.Media.BUCKET_ID:
                        // The bucket id is the parent path's hash widened to long, so all images
                        // in one folder share an id.
                        row[i] = (long) image.getParent().hashCode();
                        break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                        row[i] = image.getParentFile().getName();
                        break;
                    case MediaStore.Images.Media.DATA:
                        row[i] = image.getAbsolutePath();
                        break;
                    case MediaStore.Images.Media.DATE_ADDED:
                        // DATE_ADDED is in seconds, so the milliseconds are divided by 1000. For
                        // example, 61000 ms becomes 61.
                        row[i] = image.lastModified() / 1000;
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted = values;
        // Appends "1" to the uri, so every insert reports the same row.
        return Uri.withAppendedPath(uri, "1");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
