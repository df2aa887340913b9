/*
 * Lets the user pick a photo from the device's image store, grouped into albums, and passes its
 * file path to the eraser screen; a camera entry in the grid opens the camera screen instead.
 * onCreate binds the views, builds the album list, fills the grid with every photo, then wires the
 * clicks. Choosing an album reruns the photo query, filtered by that album's display name. Both
 * scans sort a MediaStore cursor by DATE_ADDED, walk it from the last row back so the newest
 * images come first, and keep only rows whose file exists on disk. The album cursor and the
 * current photo cursor live in fields and are closed in onDestroy.
 */
package com.branovex.backgrounderaser;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branovex.backgrounderaser.adapter.AlbumAdapter;
import com.branovex.backgrounderaser.adapter.ChoosePhotoAdapter;
import com.branovex.backgrounderaser.blaending.CameraActivity;
import com.branovex.backgrounderaser.eraser.EraserActivityNew;
import com.branovex.backgrounderaser.model.Album;
import com.branovex.backgrounderaser.model.Image;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class ChoosePhotoActivity extends BaseActivity {

    private ListView listAlbum;
    private ImageView ivBack;
    private LinearLayout llAlbum;
    private View overLay;

    /**
     * Set only by the album scan; if it is still null after that scan, onComplete shows the error
     * dialog.
     */
    private Cursor cursor;
    /**
     * Replaced on every photo load, and the previous cursor is closed first.
     */
    private Cursor cursorPhoto = null;
    /**
     * Column order matters: both scans read index 0 as the bucket id, 1 as the display name and 2
     * as the file path.
     */
    private final String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA};
    /**
     * Filled by the album scan and sorted by name; positions in the album popup map straight to
     * indices here.
     */
    private ArrayList<Album> albumArrayList = new ArrayList<>();
    /**
     * After each completed load, index 0 holds a camera placeholder with an empty path, and the
     * photos of the current selection follow it.
     */
    private ArrayList<Image> imageArrayList = new ArrayList<>();
    private ChoosePhotoAdapter adapterPhoto;


    private GridView listPhoto;

    private RelativeLayout rlLoading;

    private TextView tvAlbum, tvTotalPhoto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the loads because getImgFromAlbum sets the grid adapter, loading
        // indicator and count text on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        init();
        loadAllAlbum();
        getImgFromAlbum("", true);
        initClick();
    }

    private void init() {
        listAlbum = findViewById(R.id.listViewAlbum);
        listPhoto = findViewById(R.id.listViewPhoto);
        llAlbum = findViewById(R.id.llAlbum);
        overLay = findViewById(R.id.viewOverlay);
        ivBack = findViewById(R.id.ivBack);
        rlLoading = findViewById(R.id.rlLoading);
        tvAlbum = findViewById(R.id.tvAlbum);
        tvTotalPhoto = findViewById(R.id.tvTotalPhoto);
        listAlbum.setVisibility(View.GONE);
        overLay.setVisibility(View.GONE);
    }

    private void initClick() {
        ivBack.setOnClickListener(view -> finish());
        // Shows or hides the album popup and its overlay together, so they change as a pair.
        llAlbum.setOnClickListener(view -> {
            if (listAlbum.getVisibility() == View.VISIBLE) {
                listAlbum.setVisibility(View.GONE);
                overLay.setVisibility(View.GONE);
            } else {
                listAlbum.setVisibility(View.VISIBLE);
                overLay.setVisibility(View.VISIBLE);
            }
        });

        listAlbum.setOnItemClickListener((adapterView, view, i, l) -> {
            // The position indexes albumArrayList directly because AlbumAdapter is built on that
            // same list.
            String albumName = albumArrayList.get(i).getAlbumName();
            tvAlbum.setText(albumName);
            // The loading indicator shown here is hidden at the end of getImgFromAlbum, once the
            // grid gets its new adapter.
            rlLoading.setVisibility(View.VISIBLE);
            getImgFromAlbum(albumName, false);
            listAlbum.setVisibility(View.GONE);
            overLay.setVisibility(View.GONE);
        });

        listPhoto.setOnItemClickListener((adapterView, view, i, l) -> {
            // A row id of 0 opens the camera, and any other row opens the eraser with the path in
            // the "pathImage" extra. The empty-path check keeps the placeholder from being sent,
            // and the picker finishes after either navigation.
            if (l == 0) {
                pickFromCamera();
            } else {
                String path = imageArrayList.get(i).path;
                if (!path.equals("")) {
                    Intent intent = new Intent(ChoosePhotoActivity.this, EraserActivityNew.class);
                    intent.putExtra("pathImage", path);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void pickFromCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The observable is subscribed and observed on the main thread, so onNext runs the whole album
     * scan synchronously on the UI thread; onComplete then shows the error dialog or attaches the
     * adapter.
     */
    private void loadAllAlbum() {
        Observable<Boolean> albumObservable = getAllAlbum();
        Observer<Boolean> albumObserver = getAlbumObserver();
        albumObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(albumObserver);
    }

    private Observable<Boolean> getAllAlbum() {
        return Observable.just(true);
    }

    private Observer<Boolean> getAlbumObserver() {
        return new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                getImgAlbumNames();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("Error", "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {
                // The dialog cannot be cancelled, and its only button closes the activity.
                if (cursor == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChoosePhotoActivity.this);
                    builder.setMessage("SD card error");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();

                } else {
                    // With an empty album list the popup is left without an adapter.
                    if (albumArrayList != null && albumArrayList.size() > 0) {
                        AlbumAdapter adapter = new AlbumAdapter(ChoosePhotoActivity.this, albumArrayList);
                        listAlbum.setAdapter(adapter);
                    }
                }
            }
        };
    }

    /**
     * Builds one Album per bucket id. The newest row of each bucket whose file still exists
     * supplies the cover path, and a second query counts the rows with that display name. For
     * example, "Camera" rows a, b, c added in that order give Album("Camera", c, "3", ""); if c is
     * missing, b becomes the cover.
     */
    private void getImgAlbumNames() {
        // Only a worker thread is lowered; the album list loads on the main thread.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        final String orderBy = MediaStore.Images.Media.DATE_ADDED;
        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                orderBy
        );
        if (cursor != null) {
            final ArrayList<Album> temp = new ArrayList<>(cursor.getCount());
            Set<Long> idSet = new HashSet<Long>();
            if (cursor.moveToLast()) {
                do {
                    // On interrupt it returns before albumArrayList is touched, so the previous
                    // list stays.
                    if (Thread.interrupted()) {
                        return;
                    }
                    //parse data
                    final long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    final String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                    final String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                    //skip albums whose bucket id was already added
                    if (name != null) {
                        if (!idSet.contains(id)) {
                            File imageFile = new File(path);
                            if (!imageFile.exists()) {
                                // In a do-while, continue jumps to moveToPrevious, so an older row
                                // of the same bucket can still become the cover; the id is only
                                // marked once a cover is found.
                                continue;
                            }

                            Cursor tempCursor = getContentResolver().query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{name},
                                    orderBy);

                            // The count covers every row with that display name, including files
                            // missing on disk, and is stored as a string.
                            temp.add(new Album(name, path, "" + tempCursor.getCount(), ""));
                            idSet.add(id);
                            tempCursor.close();
                        }
                    }
                } while (cursor.moveToPrevious());
            }

            // The list is replaced only after the full scan, so a scan cut short by interrupt
            // never reaches it.
            albumArrayList.clear();
            albumArrayList.addAll(temp);
            // Sorts case-insensitively, e.g. "camera" before "Download" before "screenshots".
            Collections.sort(albumArrayList, new Comparator<Album>() {
                @Override
                public int compare(Album o1, Album o2) {
                    return o1.getAlbumName().compareToIgnoreCase(o2.getAlbumName());
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
        if (cursorPhoto != null) {
            cursorPhoto.close();
        }
    }

    /**
     * Rebuilds the grid: all photos when isLoadAllPhoto is true, otherwise only those whose
     * display name equals title.
     */
    private void getImgFromAlbum(String title, boolean isLoadAllPhoto) {


        // Collects the first-column value (the bucket id) of each selected item whose file still
        // exists; rows read below with a matching value come back selected.
        Set<Long> selected = new HashSet<Long>();
        if (imageArrayList != null) {
            for (int i = 0, l = imageArrayList.size(); i < l; i++) {
                Image item = imageArrayList.get(i);
                File file = new File(item.path);
                if (file.exists() && item.isSelected) {
                    selected.add(item.id);
                }
            }
        }

        // The earlier list's cursor is closed before the next query replaces it.
        if (cursorPhoto != null) {
            stopManagingCursor(cursorPhoto);
            cursorPhoto.close();
        }
        if (isLoadAllPhoto) {
            // Sorted by DATE_ADDED like an album, so the walk below from the last row is newest
            // first.
            cursorPhoto = managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_ADDED
            );
        } else {
            final String orderBy = MediaStore.Images.Media.DATE_ADDED;
            cursorPhoto = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                    new String[]{title},
                    orderBy
            );
        }
        // Without a cursor the album query's "SD card error" dialog is what the user gets.
        if (cursorPhoto == null) {
            // Returning here leaves the old grid, and any visible loading indicator, as they were.
            return;
        }
        ArrayList<Image> temp = new ArrayList<>(cursorPhoto.getCount());
        if (cursorPhoto.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    // An interrupt leaves imageArrayList untouched.
                    return;
                }
                final long id = cursorPhoto.getLong(cursorPhoto.getColumnIndex(projection[0]));
                final String name = cursorPhoto.getString(cursorPhoto.getColumnIndex(projection[1]));
                final String path = cursorPhoto.getString(cursorPhoto.getColumnIndex(projection[2]));
                boolean isSelect = selected.contains(id);
                File imageFile = new File(path);
                // Missing files are skipped, so the grid and the count only cover files present on
                // disk.
                if (imageFile.exists()) {
                    temp.add(new Image(id, name, path, isSelect));
                }
            } while (cursorPhoto.moveToPrevious());
        }

        if (imageArrayList == null) {
            imageArrayList = new ArrayList<Image>();
        }
        imageArrayList.clear();
        // first grid item opens the camera
        imageArrayList.add(new Image(0, "camera", "", false));
        imageArrayList.addAll(temp);

        // The check passes whenever this line is reached, since the placeholder was just added; a
        // new adapter is built each time.
        if (imageArrayList != null && imageArrayList.size() > 0) {
            adapterPhoto = new ChoosePhotoAdapter(this, imageArrayList);
            listPhoto.setAdapter(adapterPhoto);
            rlLoading.setVisibility(View.GONE);
            // The minus one leaves out the camera entry: five photos give a list of six and the
            // text "5 photos".
            tvTotalPhoto.setText((imageArrayList.size() - 1) + " photos");
        }
    }


}
