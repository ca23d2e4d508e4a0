/*
 * Shows a list of three map apps and, when one is picked, opens that app's route-planning URI for
 * driving to the destination given through the setters. The setters must be called before the
 * dialog is shown, because navigate reads the fields only when an item is tapped. The tapped index
 * also indexes MAP_NAMES, which supplies both the list and the not-installed toast.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * 选择用哪个地图应用导航到终点（腾讯、百度、高德，坐标为 GCJ-02）。
 */
public class CheckDialog extends DialogFragment {

    private static final String[] MAP_NAMES = {"腾讯地图", "百度地图", "高德地图"};

    private double endlat;
    private double endlon;
    private String endName;

    public void setEndlat(double endlat) {
        this.endlat = endlat;
    }

    public void setEndlon(double endlon) {
        this.endlon = endlon;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("选择地图导航")
                .setItems(MAP_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigate(which);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    private void navigate(int which) {
        // The name is URI-encoded because it goes into a query string and may contain Chinese
        // text, spaces or '&'.
        String name = Uri.encode(endName);
        String uri;
        // Index 0 picks Tencent, index 1 picks Baidu, and any other index falls to the Amap
        // branch. For example, lat 39.9 and lon 116.4 give tocoord=39.9,116.4 for Tencent and
        // latlng:39.9,116.4 for Baidu, which also passes coord_type=gcj02.
        if (which == 0) {
            uri = "qqmap://map/routeplan?type=drive&to=" + name + "&tocoord=" + endlat + "," + endlon
                    + "&referer=" + requireContext().getPackageName();
        } else if (which == 1) {
            uri = "baidumap://map/direction?destination=latlng:" + endlat + "," + endlon + "|name:" + name
                    + "&coord_type=gcj02&mode=driving&src=" + requireContext().getPackageName();
        } else {
            uri = "amapuri://route/plan/?dlat=" + endlat + "&dlon=" + endlon + "&dname=" + name + "&dev=0&t=0";
        }
        // If no app handles the scheme, startActivity throws ActivityNotFoundException, and the
        // user sees a toast naming the chosen app instead of a crash.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "未安装" + MAP_NAMES[which], Toast.LENGTH_SHORT).show();
        }
    }
}
