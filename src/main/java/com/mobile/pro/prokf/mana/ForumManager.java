/*
 * Keeps a per-user recent list of CmsItem entries as a JSON file in the app's files directory,
 * with the file named after the current agent's user name. readCmsItemList and saveCmsItemList
 * build the same path. addCmsItem reads the list, reorders and trims it, then writes it back
 * whole. With no current agent, reading yields null and saving does nothing, so additions are
 * dropped.
 */
package com.mobile.pro.prokf.mana;

import com.google.gson.reflect.TypeToken;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.utils.FileUtil;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.biz.service.bean.CmsItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ForumManager {

    /**
     * Returns null both when no agent is set and when the file does not exist yet; addCmsItem
     * turns either case into an empty list.
     */
    public static List<CmsItem> readCmsItemList() {
        if (SysConfig.curAgent == null) {
            return null;
        }
        File file = new File(XtApplication.getInstance().getFilesDir() + File.separator + SysConfig.curAgent.getUserName() + "_" + "cmsItemList" + ".data");
        if (!file.exists()) {
            return null;
        }
        String json = FileUtil.getFileAsString(file.getAbsolutePath());
        List<CmsItem> cmsItemList = Util.getGson().fromJson(json, new TypeToken<List<CmsItem>>() {
        }.getType());
        return cmsItemList;
    }

    /**
     * Keeps a recent list of at most 20 entries, matched by id ignoring case. A known id is moved
     * to the front, keeping the stored copy rather than the argument. An unknown id is added to the front.
     */
    public static void addCmsItem(CmsItem cmsItem) {
        List<CmsItem> cmsItems = readCmsItemList();
        if (cmsItems == null) {
            cmsItems = new ArrayList<>();
        }

        boolean isExist = false;
        for (CmsItem item : cmsItems) {
            if (item.getId().equalsIgnoreCase(cmsItem.getId())) {
                // Removing inside the for-each only works because the loop breaks right after;
                // carrying on would throw ConcurrentModificationException.
                cmsItems.remove(item);
                cmsItems.add(0, item);
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            cmsItems.add(0, cmsItem);
        }
        // One add grows a list of 20 to 21, so dropping the last, oldest entry restores the cap.
        if (cmsItems.size() > 20) {
            cmsItems.remove(cmsItems.size() - 1);
        }
        saveCmsItemList(cmsItems);
    }

    private static void saveCmsItemList(List<CmsItem> cmsItems) {
        if (SysConfig.curAgent == null) {
            return;
        }
        File file = new File(XtApplication.getInstance().getFilesDir() + File.separator + SysConfig.curAgent.getUserName() + "_" + "cmsItemList" + ".data");

        FileOutputStream bos = null;
        try {
            String json = Util.getGson().toJson(cmsItems);
            // Opened with append set to false, so each save replaces the whole file.
            bos = new FileOutputStream(file, false);
            bos.write(json.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
