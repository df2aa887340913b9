/*
 * Fills a photo grid from a list of Image entries and shows position 0 as a camera tile instead of
 * a photo. Every other position loads its entry's path through Glide into a recycled item view.
 * The list is read at each call, so its size is the tile count.
 */
package com.branovex.backgrounderaser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branovex.backgrounderaser.R;
import com.branovex.backgrounderaser.model.Image;

import java.util.ArrayList;

/**
 * Photo grid. Item 0 is the camera tile; the others show their photo.
 */
public class ChoosePhotoAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Image> images;

    public ChoosePhotoAdapter(Context context, ArrayList<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int i) {
        return images.get(i);
    }

    /**
     * The position, so the click handler can tell the camera tile (0) from the photos.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a fresh cell is inflated; a recycled one is reused. The false flag applies the
        // parent's layout params without attaching the view, because the grid attaches it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_photo, viewGroup, false);
        }
        ImageView ivPhoto = view.findViewById(R.id.ivPhoto);
        if (i == 0) {
            // A recycled cell may still have a photo load pending from another position; clearing
            // it stops that photo from landing on the camera tile later.
            Glide.with(context).clear(ivPhoto);
            ivPhoto.setScaleType(ImageView.ScaleType.CENTER);
            ivPhoto.setImageResource(android.R.drawable.ic_menu_camera);
        } else {
            ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The entry at index 0 is counted by getCount, but its path is never shown.
            Glide.with(context).load(images.get(i).path).placeholder(R.drawable.placeholder).into(ivPhoto);
        }
        return view;
    }
}
