package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.DeviceUtils;
import cn.finalteam.toolsfinal.io.FilenameUtils;

import com.ralmevan.albevel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for GalleryFinal's photo picker: a grid of the pictures in the device's Pictures
 * folder. Up to the opening's max may be checked, starting with its selection; confirm hands the
 * checked ones, in the order they were checked, to GalleryFinal's callback.
 */
public class PhotoSelectActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final int COLUMNS = 3;
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private final List<String> photos = new ArrayList<>();
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();
    private int maxSize;
    private int itemSize;
    private TextView titleTv;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gf_activity_photo_select);
        findViewById(R.id.gf_title_bar).setBackgroundColor(GalleryFinal.getCoreConfig().getThemeConfig().getTitleBarBgColor());
        titleTv = (TextView) findViewById(R.id.gf_tv_title);
        FunctionConfig config = GalleryFinal.getFunctionConfig();
        maxSize = config.getMaxSize();
        for (PhotoInfo info : config.getSelectedList()) {
            selected.add(info.getPhotoPath());
        }
        // Only the top level of the public Pictures folder is listed, sorted by path, while
        // GalleryFinal reads the device's photos through MediaStore and groups them by folder.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (IMAGE_TYPES.contains(FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.US))) {
                    photos.add(file.getAbsolutePath());
                }
            }
        }
        itemSize = DeviceUtils.getScreenPix(this).widthPixels / COLUMNS;
        GridView grid = (GridView) findViewById(R.id.gf_grid);
        grid.setNumColumns(COLUMNS);
        grid.setEmptyView(findViewById(R.id.gf_tv_empty));
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.gf_btn_confirm).setOnClickListener(this);
        updateTitle();
    }

    private void updateTitle() {
        titleTv.setText(getString(R.string.gf_select_title, selected.size(), maxSize));
    }

    /**
     * Checks or unchecks a photo; one more than the max is refused.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position);
        if (!selected.remove(path)) {
            if (selected.size() >= maxSize) {
                Toast.makeText(this, getString(R.string.gf_select_max, maxSize), Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /**
     * Confirm: the checked photos go to the callback.
     */
    @Override
    public void onClick(View v) {
        List<PhotoInfo> result = new ArrayList<>();
        for (String path : selected) {
            PhotoInfo info = new PhotoInfo();
            info.setPhotoPath(path);
            result.add(info);
        }
        GalleryFinal.deliver(result);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gf_item_photo, parent, false);
                convertView.findViewById(R.id.gf_iv_thumb).getLayoutParams().height = itemSize;
            }
            String path = photos.get(position);
            ImageView thumb = (ImageView) convertView.findViewById(R.id.gf_iv_thumb);
            GalleryFinal.getCoreConfig().getImageLoader().displayImage(PhotoSelectActivity.this, path, thumb,
                    new ColorDrawable(0xFFDDDDDD), itemSize, itemSize);
            ((CheckBox) convertView.findViewById(R.id.gf_cb_check)).setChecked(selected.contains(path));
            return convertView;
        }
    }
}
