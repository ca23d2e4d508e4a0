/*
 * Reads and deletes the current agent's Favorite rows through LitePal, with every query filtered
 * by SysConfig.curAgent's agent id, so curAgent must be set before any call. query returns one
 * catalog newest first, while getAllFavorites returns every row oldest first.
 */
package com.mobile.pro.prokf.mana;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.db.bean.Favorite;

import java.util.List;

import org.litepal.crud.DataSupport;

public class FavoriteManager {

    public static List<Favorite> query(String catalogName) {
        return DataSupport.where("userId=? and catalogName=?", SysConfig.curAgent.getAgentId(), catalogName)
                .order("createTime desc").find(Favorite.class);
    }

    public static List<Favorite> getAllFavorites() {
        return DataSupport.where("userId=?", SysConfig.curAgent.getAgentId())
                .order("createTime asc").find(Favorite.class);
    }

    /**
     * Returns the first row for the relation id, or null when none match; deleteFavorite, by
     * contrast, removes every matching row.
     */
    public static Favorite getFavorite(String relationId) {
        List<Favorite> list = DataSupport.where("userId=? and relationId=?", SysConfig.curAgent.getAgentId(), relationId).find(Favorite.class);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static void deleteFavorite(String relationId) {
        DataSupport.deleteAll(Favorite.class, "userId=? and relationId=?", SysConfig.curAgent.getAgentId(),
                relationId);
    }
}
