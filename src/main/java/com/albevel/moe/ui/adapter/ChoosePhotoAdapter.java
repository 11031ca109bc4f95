/*
 * Grid adapter for the chosen photos. Each cell is a square ImageView a fifth of the given screen
 * width on a side, and Picasso loads the photo from its file path, resized and cropped to that
 * square.
 */
package com.albevel.moe.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.ralmevan.albevel.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Thumbnails of the photos chosen for a post, five to the width of the screen.
 */
public class ChoosePhotoAdapter extends BaseAdapter {
    private static final int PER_ROW = 5;

    private Context context;
    private List<PhotoInfo> list;
    private int itemWidth;

    public ChoosePhotoAdapter(Context context, List<PhotoInfo> list, int screenWidth) {
        this.context = context;
        this.list = list;
        // Integer division: for example, 1080 px gives 216 px cells, and 1082 px also gives 216
        // px, leaving the 2 px remainder unused.
        this.itemWidth = screenWidth / PER_ROW;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its size, padding and scale type, so only its image is
        // replaced.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.choose_photo_padding);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Resizing to the cell decodes a bitmap the size of the cell instead of the full photo.
        Picasso.with(context)
                .load(new File(list.get(position).getPhotoPath()))
                .resize(itemWidth, itemWidth)
                .centerCrop()
                .into(imageView);
        return imageView;
    }
}
