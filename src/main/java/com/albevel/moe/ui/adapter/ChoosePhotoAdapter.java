package com.albevel.moe.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

// SKELETON (issue 5): to be written
public class ChoosePhotoAdapter extends BaseAdapter {
    private List<PhotoInfo> list;

    public ChoosePhotoAdapter(Context context, List<PhotoInfo> list, int screenWidth) {
        this.list = list;
    }

    public int getCount() { return list.size(); }
    public Object getItem(int position) { return list.get(position); }
    public long getItemId(int position) { return position; }
    public View getView(int position, View convertView, ViewGroup parent) { return new View(parent.getContext()); }
}
