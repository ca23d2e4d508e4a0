/*
 * Lets the user browse folders from a starting directory, tick files, and return the ticked paths
 * to the caller. initData resets the shared static SelectedFiles map and size total, picks the
 * start folder and lists it. showFolder refills mItems, which the inner FileAdapter renders. A
 * click on a row either enters a folder or toggles a file in SelectedFiles, back steps up one
 * level, and the right title button packs the map's keys into the result. Because showFolder
 * rebuilds each row's check from SelectedFiles, ticks survive moving between folders.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.MyFile;
import com.mobile.pro.prokf.bean.SelectedFiles;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.FileComparator;
import com.mobile.pro.prokf.utils.FileHelper;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 选择要发送的文件：从 myFolderPath 目录开始浏览，点文件夹进入，返回键回到上一级，点文件勾选。
 * 发送时把选中文件的路径以 JSON 数组字符串放在 extra "result" 指定的键下返回。
 */
public class FileHomeActivity extends BaseActivity {

    private XListView lv_default;
    private FileAdapter adapter;
    /**
     * Rows for the folder on screen, rebuilt by showFolder. Adapter positions index this list
     * directly, while click positions are one higher because of the list header.
     */
    private List<MyFile> mItems = new ArrayList<MyFile>();
    /**
     * Browsing starts at rootDir, which is also the upper limit for back navigation; currentDir is
     * the folder listed now.
     */
    private File rootDir;
    private File currentDir;
    /**
     * Extra key under which the JSON path list is returned, read from the launching Intent's
     * "result" extra.
     */
    private String resultKey;

    @Override
    public void initView() {
        setContentView(R.layout.activity_default_list);
        lv_default = (XListView) findViewById(R.id.lv_default);
        // The list shows one folder at a time, so pull-to-refresh and load-more are switched off.
        lv_default.setPullRefreshEnable(false);
        lv_default.setPullLoadEnable(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("选择文件");
        resultKey = getIntent().getStringExtra("result");
        // SelectedFiles is static and outlives this screen, so it is reset here; otherwise ticks
        // from an earlier visit would still be counted and sent.
        SelectedFiles.files = new HashMap<String, File>();
        SelectedFiles.totalFileSize = 0;
        // Runs after the reset, so the button shows the plain send text with no count.
        updateSendButton();

        rootDir = new File(getIntent().getStringExtra("myFolderPath"));
        // 目录不可读（如 /data）时从外部存储开始
        if (rootDir.listFiles() == null) {
            // listFiles also returns null when the path is not a directory at all, so a file path
            // falls back the same way.
            rootDir = Environment.getExternalStorageDirectory();
        }
        adapter = new FileAdapter();
        // The adapter must exist before showFolder, which calls notifyDataSetChanged on it.
        lv_default.setAdapter(adapter);
        showFolder(rootDir);
    }

    @Override
    public void initListener() {
        lv_default.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the list's refresh header.
                if (position < 1) {
                    return;
                }
                // Subtract the header row: tapping position 3 opens or toggles mItems[2].
                MyFile myFile = mItems.get(position - 1);
                if (myFile.file.isDirectory()) {
                    // Entering a folder replaces mItems, so no selection changes here.
                    showFolder(myFile.file);
                    return;
                }
                myFile.checked = !myFile.checked;
                if (myFile.checked) {
                    // Keyed by absolute path, so a file is stored once however it was reached; the
                    // size total moves by file.length() on each tick and untick.
                    SelectedFiles.files.put(myFile.file.getAbsolutePath(), myFile.file);
                    SelectedFiles.totalFileSize += myFile.file.length();
                } else {
                    SelectedFiles.files.remove(myFile.file.getAbsolutePath());
                    SelectedFiles.totalFileSize -= myFile.file.length();
                }
                updateSendButton();
                // Redraws the row so its check mark follows myFile.checked.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public Handler getHandler() {
        // Nothing in this screen posts through a Handler, so it returns none.
        return null;
    }

    /**
     * 列出目录内容，文件夹在前，隐藏文件不显示
     */
    private void showFolder(File folder) {
        currentDir = folder;
        mItems.clear();
        // For an unreadable folder listFiles gives null, and the list is simply left empty.
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files, new FileComparator());
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                MyFile myFile = new MyFile();
                myFile.file = file;
                // Checks come from SelectedFiles rather than from the old rows, so a file ticked
                // earlier shows as ticked when its folder is reopened.
                myFile.checked = SelectedFiles.files.containsKey(file.getAbsolutePath());
                mItems.add(myFile);
            }
        }
        adapter.notifyDataSetChanged();
        // Jumps back to the top so a new folder is not shown at the old scroll offset.
        lv_default.setSelection(0);
    }

    private void updateSendButton() {
        int count = SelectedFiles.files.size();
        // With nothing ticked the label is the plain send text; with three files it reads the send
        // text followed by (3).
        tv_right.setText(count == 0 ? getResources().getString(R.string.send)
                : getResources().getString(R.string.send) + "(" + count + ")");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_right) {
            // Sending with nothing ticked shows a toast and keeps the screen open.
            if (SelectedFiles.files.isEmpty()) {
                showToast("请选择文件");
                return;
            }
            JSONArray paths = new JSONArray();
            // Key order follows the HashMap, so the JSON array is not in the order the files were
            // ticked.
            for (String path : SelectedFiles.files.keySet()) {
                paths.put(path);
            }
            Intent data = new Intent();
            // Paths go back as one JSON array string, such as ["/x/a.txt","/x/b.png"], under the
            // key the caller chose.
            data.putExtra(resultKey, paths.toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 返回上一级目录，已在起始目录时关闭
        if (!currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            // File.equals compares paths, so the walk up stops exactly at rootDir; a null parent,
            // as at the filesystem root, closes the screen as well.
            showFolder(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts mean a recycled view always comes from a row of the same kind, so
            // the casts in getView hold.
            return 2;
        }

        /**
         * 0 文件夹，1 文件
         */
        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).file.isDirectory() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyFile myFile = mItems.get(position);
            boolean isFolder = myFile.file.isDirectory();
            if (convertView == null) {
                // Folders use a plain text row and files a checkable row; the view type split
                // means convertView already has the matching layout.
                convertView = LayoutInflater.from(FileHomeActivity.this).inflate(isFolder
                        ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            // Folder names get a trailing slash to set them apart from files.
            if (isFolder) {
                ((TextView) convertView).setText(myFile.file.getName() + "/");
            } else {
                CheckedTextView textView = (CheckedTextView) convertView;
                // File rows show the name, two spaces, then the size as formatted by FileHelper.
                textView.setText(myFile.file.getName() + "  " + FileHelper.FormetFileSize(myFile.file.length()));
                // Set on every bind, since a recycled row may still carry another file's check
                // state.
                textView.setChecked(myFile.checked);
            }
            return convertView;
        }
    }
}
