/*
 * Checks the photo picker against a FolderMediaProvider filled with four generated photos in three
 * album folders. Each test calls picker, which writes the photos, spaces their modification times
 * a minute apart in a fixed order, registers the provider and starts the activity. The assertions
 * then read the grid, the album list and the started intents. The grid's first item has an empty
 * path and opens the camera, so photo positions start at 1. The last test leaves the provider
 * without a folder to reach the error dialog.
 */
package com.branovex.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branovex.backgrounderaser.blaending.CameraActivity;
import com.branovex.backgrounderaser.eraser.EraserActivityNew;
import com.branovex.backgrounderaser.model.Image;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The photo picker over the media provider's photos and albums. */
public class ChoosePhotoTest extends AppTestBase {
    private File camera1, camera2, beach, downloads;

    /**
     * The provider's folder is static, so it must be set before the provider is created and the
     * activity queries it. Calling picker twice rewrites the same files and registers the provider
     * again.
     */
    private ChoosePhotoActivity picker() throws Exception {
        FolderMediaProvider.folder = new File(app.getCacheDir(), "media");
        camera1 = photo(new File(FolderMediaProvider.folder, "Camera/a.png"), 20, 20, Color.WHITE, Color.RED);
        beach = photo(new File(FolderMediaProvider.folder, "beach/b.png"), 20, 20, Color.WHITE, Color.BLUE);
        camera2 = photo(new File(FolderMediaProvider.folder, "Camera/c.png"), 20, 20, Color.WHITE, Color.GREEN);
        downloads = photo(new File(FolderMediaProvider.folder, "Downloads/d.png"), 20, 20, Color.WHITE, Color.BLACK);
        // From a fixed start time, the files are modified in the order camera1, beach, camera2,
        // downloads, one minute apart. Newest first is therefore downloads, camera2, beach,
        // camera1.
        long time = 1_700_000_000_000L;
        for (File file : new File[]{camera1, beach, camera2, downloads}) {
            file.setLastModified(time += 60_000);
        }
        // Registers the provider under the authority "media".
        Robolectric.buildContentProvider(FolderMediaProvider.class).create("media");
        ChoosePhotoActivity activity = start(ChoosePhotoActivity.class, new Intent(app, ChoosePhotoActivity.class));
        // One idle lets the activity's posted loading and layout run before the lists are read.
        idle();
        return activity;
    }

    private static String path(GridView grid, int position) {
        return ((Image) grid.getAdapter().getItem(position)).path;
    }

    @Test
    public void listsPhotosNewestFirstAndAlbumsByName() throws Exception {
        ChoosePhotoActivity activity = picker();
        // The lists load on the main thread, which keeps its priority.
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        GridView grid = activity.findViewById(R.id.listViewPhoto);
        // Four photos plus the leading camera tile make five items. Position 1 is the newest
        // (downloads) and position 4 the oldest (camera1).
        assertEquals(5, grid.getCount());
        assertEquals("", path(grid, 0));
        assertEquals(downloads.getAbsolutePath(), path(grid, 1));
        assertEquals(camera1.getAbsolutePath(), path(grid, 4));
        assertEquals("4 photos", ((TextView) activity.findViewById(R.id.tvTotalPhoto)).getText().toString());

        ListView albums = activity.findViewById(R.id.listViewAlbum);
        activity.findViewById(R.id.llAlbum).performClick();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewOverlay).getVisibility());
        // The expected order beach, Camera, Downloads is alphabetical with case ignored. Plain
        // character order would put Camera first.
        assertEquals(3, albums.getCount());
        String[] names = {"beach", "Camera", "Downloads"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) albums.getAdapter().getView(i, null, albums).findViewById(R.id.tvAlbumName)).getText());
        }
        View cameraRow = albums.getAdapter().getView(1, null, albums);
        assertEquals("2 photos", ((TextView) cameraRow.findViewById(R.id.tvCountPhoto)).getText().toString());

        // Choosing the Camera row (index 1) hides the list and names the album. It also filters
        // the grid to that album's two photos plus the camera tile, newest first.
        shadowOf(albums).performItemClick(1);
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tvAlbum)).getText().toString());
        assertEquals(3, grid.getCount());
        assertEquals(camera2.getAbsolutePath(), path(grid, 1));
        assertEquals(camera1.getAbsolutePath(), path(grid, 2));
        assertEquals("2 photos", ((TextView) activity.findViewById(R.id.tvTotalPhoto)).getText().toString());
    }

    @Test
    public void tappingAPhotoOpensTheEraserAndTheCameraTileTheCamera() throws Exception {
        ChoosePhotoActivity activity = picker();
        GridView grid = activity.findViewById(R.id.listViewPhoto);
        // Position 2 is camera2, the second newest. The picker passes its path to the eraser as
        // "pathImage" and finishes.
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        Intent eraser = nextStarted(activity);
        assertEquals(EraserActivityNew.class.getName(), eraser.getComponent().getClassName());
        assertEquals(camera2.getAbsolutePath(), eraser.getStringExtra("pathImage"));
        assertTrue(activity.isFinishing());

        ChoosePhotoActivity again = picker();
        GridView grid2 = again.findViewById(R.id.listViewPhoto);
        grid2.performItemClick(null, 0, grid2.getAdapter().getItemId(0));
        assertEquals(CameraActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void noCursorShowsSdCardErrorWhoseOkCloses() {
        // A null folder makes the provider's query return no cursor. The picker reports this with
        // an alert whose OK button finishes it.
        FolderMediaProvider.folder = null;
        Robolectric.buildContentProvider(FolderMediaProvider.class).create("media");
        ChoosePhotoActivity activity = start(ChoosePhotoActivity.class, new Intent(app, ChoosePhotoActivity.class));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SD card error", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
