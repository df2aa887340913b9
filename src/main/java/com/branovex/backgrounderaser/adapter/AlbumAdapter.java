/*
 * Supplies the album popup rows from the Album list passed to the constructor. Each row shows the
 * album's name, a cover image loaded by Glide with a placeholder, and its photo count. Every
 * getView call inflates a new row and fills a new Holder, so recycled views are not reused.
 */
package com.branovex.backgrounderaser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branovex.backgrounderaser.R;
import com.branovex.backgrounderaser.model.Album;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    ArrayList<Album> albumArrayList;
    Context context;

    public AlbumAdapter(Context context, ArrayList<Album> albums) {
        this.albumArrayList = albums;
        this.context = context;
    }


    @Override
    public int getCount() {
        return albumArrayList.size();
    }

    /**
     * Returns the position rather than the Album, so callers look the album up in their own list
     * by index.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is overwritten, and the Holder stays local and is never set
        // as a tag.
        view = LayoutInflater.from(context).inflate(R.layout.item_album, viewGroup, false);
        Holder holder= new Holder();
       
        holder.album_img= view.findViewById(R.id.ivImageAlbum);
        
        holder.album_name= view.findViewById(R.id.tvAlbumName);
        holder.album_total= view.findViewById(R.id.tvCountPhoto);


        holder.album_name.setText(albumArrayList.get(i).getAlbumName());
        Glide.with(context).load(albumArrayList.get(i).getAlbumCover()).placeholder(R.drawable.placeholder).into(holder.album_img);
        
        // The stored count string is shown followed by " photos", e.g. "3 photos".
        holder.album_total.setText(albumArrayList.get(i).getAlbumCount()+" photos");
        
        return view;
    }

    public static class Holder {
        ImageView album_img;
        TextView album_name;
        TextView album_path;
        TextView album_total;
    }



}
