// Stand-in for ImageSelector's ImgSelActivity (com.yuyh.library.imgsel): a grid (id img_grid) of the
// image files in external storage, newest first, drawn through the config's ImageLoader. With single selection
// a tap returns that image; with multiSelect taps mark up to maxNum images and "确定" returns them.
// The paths come back as the String ArrayList extra "result" with RESULT_OK; back gives
// RESULT_CANCELED. No camera; with needCrop the one image comes back as an uncropped copy in the
// cache folder, as the library hands back its crop (the caller may delete it).
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yuyh.library.imgsel.utils.StatusBarCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImgSelActivity extends Activity {

    public static final String INTENT_RESULT = "result";

    /** Handed over statically: the config holds the caller's loader, which cannot go into an Intent. */
    private static ImgSelConfig sConfig;

    private ImgSelConfig mConfig;
    private final List<String> mImages = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private Button mConfirm;

    public static void startActivity(Activity activity, ImgSelConfig config, int requestCode) {
        sConfig = config;
        activity.startActivityForResult(new Intent(activity, ImgSelActivity.class), requestCode);
    }

    public static void startActivity(Fragment fragment, ImgSelConfig config, int requestCode) {
        sConfig = config;
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImgSelActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = sConfig;
        StatusBarCompat.compat(this, mConfig.statusBarColor);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(mConfig.titleBgColor);
        ImageView back = new ImageView(this);
        if (mConfig.backResId != 0) {
            back.setImageResource(mConfig.backResId);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addView(back, new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(this);
        title.setText(mConfig.title);
        title.setTextColor(mConfig.titleColor);
        title.setTextSize(18);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mConfirm = new Button(this);
        mConfirm.setBackgroundColor(mConfig.btnBgColor);
        mConfirm.setTextColor(mConfig.btnTextColor);
        mConfirm.setVisibility(mConfig.multiSelect ? View.VISIBLE : View.GONE);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelected.isEmpty()) {
                    returnImages(mSelected);
                }
            }
        });
        titleBar.addView(mConfirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        updateConfirm();

        findImages(Environment.getExternalStorageDirectory());
        Collections.sort(mImages, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        final GridView grid = new GridView(this);
        grid.setId(getResources().getIdentifier("img_grid", "id", getPackageName()));
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public String getItem(int position) {
                return mImages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(ImgSelActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setColorFilter(mSelected.contains(getItem(position)) ? 0x88000000 : Color.TRANSPARENT);
                mConfig.loader.displayImage(ImgSelActivity.this, getItem(position), image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImages.get(position);
                if (!mConfig.multiSelect) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(path);
                    returnImages(one);
                } else {
                    if (!mSelected.remove(path) && mSelected.size() < mConfig.maxNum) {
                        mSelected.add(path);
                    }
                    updateConfirm();
                    ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void updateConfirm() {
        mConfirm.setText("确定(" + mSelected.size() + "/" + mConfig.maxNum + ")");
    }

    private void findImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                mImages.add(file.getAbsolutePath());
            }
        }
    }

    private void returnImages(ArrayList<String> paths) {
        if (mConfig.needCrop && paths.size() == 1) {
            File copy = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try {
                java.nio.file.Files.copy(new File(paths.get(0)).toPath(), copy.toPath());
            } catch (java.io.IOException e) {
                return;
            }
            paths.set(0, copy.getAbsolutePath());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_RESULT, paths));
        finish();
    }
}
