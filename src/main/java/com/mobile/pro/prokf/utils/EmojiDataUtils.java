/*
 * Builds a single shared catalog of two emoji sets from the mipmap resource arrays at the bottom
 * of the class: GIF-style "big" icons and normal emoji. The private constructor runs init, which
 * turns each resource id into a bracketed text key by trimming its resource name. It stores each
 * resulting EmojiIcon both in a HashMap keyed by that text, for lookups, and in an ordered list,
 * for display. getInstance creates the instance on first use. getBigIcon and getEmojiIcon resolve
 * keys against the two maps, while the list getters expose the same objects in array order.
 */
package com.mobile.pro.prokf.utils;

import android.content.Context;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.model.EmojiIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiDataUtils {

    public static String DELETE_ICON = "delete_icon";
    /**
     * Set on the first getInstance call and never cleared, so every later caller shares the maps
     * and lists built at that time.
     */
    private static EmojiDataUtils instance;
    /**
     * Field initializers run before this constructor body, including bigicons and emojiicons
     * declared further down, so init already sees both arrays filled despite their position in the
     * source.
     */
    private EmojiDataUtils(Context context){
        init(context);
    }
    /**
     * The Context is used only when the instance is first created; a context passed on any later
     * call is ignored because the existing instance is returned as is.
     */
    public static EmojiDataUtils getInstance(Context context){
        if(instance == null){
            instance = new EmojiDataUtils(context);
        }
        return instance;
    }

    /**
     * Maps each key built in the first loop of init to its GIF EmojiIcon; nothing else in the
     * class adds to it.
     */
    private HashMap<String,EmojiIcon>
            bigHashMap;
    private HashMap<String,EmojiIcon>
            defaulticonMap;
    /**
     * Normal emoji in the order of emojiicons; getEmojiGroupEntities hands this same list object
     * to its group.
     */
    private List<EmojiIcon> defautlist;
    private List<EmojiIcon> biglist;
    /**
     * Every field starts null, so on the constructor's single call each check creates a fresh,
     * empty collection.
     */
    private void init(Context context) {
        if (bigHashMap == null) {
            bigHashMap = new HashMap<>();
        }
        if (defaulticonMap==null) {
            defaulticonMap = new HashMap<>();
        }
        if(biglist==null){
            biglist = new ArrayList<>();
        }
        if(defautlist == null){
            defautlist = new ArrayList<>();
        }
        String iconname;
        // Each big icon keeps its own resource as resid and also gets a second resource id, found
        // by stripping the last underscore segment from its name.
        for (int i = 0; i < bigicons.length; i++){
            int resid = bigicons[i];
            String souceName = Util.getSouceName(context,resid);
            // Keeps only the text after the last slash; with no slash, lastIndexOf gives -1 and
            // the whole name is kept.
            iconname = souceName.substring(souceName.lastIndexOf("/")+1,souceName.length());
            // Drops the last underscore and what follows: if the name part is icon_002_cover, this
            // yields icon_002. A name with no underscore makes lastIndexOf return -1, and
            // substring(0, -1) throws StringIndexOutOfBoundsException, so every entry in bigicons
            // must contain one.
            String cutBigIcon = iconname.substring(0,iconname.lastIndexOf("_"));
            // Looks up a resource id by the trimmed name, such as icon_002, and stores it as the
            // second id of the GIF EmojiIcon.
            int cutid = Util.getSouceId(context,cutBigIcon);
            // Continuing the example, the key becomes [icon_002x17f61]; getBigIcon expects keys in
            // this form.
            String key ="[" + cutBigIcon + "x17f61" + "]";
            EmojiIcon emojiIcon = new EmojiIcon(
                    resid,
                    cutid,
                    key,
                    EmojiIcon.Type.GIF
            );
            // The map and the list hold the same object; a repeated key would replace the map
            // entry while the list keeps both.
            bigHashMap.put(key,emojiIcon);
            biglist.add(emojiIcon);
        }
        // The normal-emoji keys come only from the text after the last underscore, so this loop
        // does not depend on the first one.
        for (int i = 0; i < emojiicons.length; i++){
            int resid = emojiicons[i];
            String souceName = Util.getSouceName(context,resid);
            iconname = souceName.substring(souceName.lastIndexOf("/")+1,souceName.length());
            // The closing bracket is appended first so that the substring below, which ends at the
            // full length, still includes it.
            iconname += "]";
            // For example, emoji_0x1f604 becomes emoji_0x1f604], and the text after the last
            // underscore gives the key [0x1f604]. With no underscore, lastIndexOf + 1 is 0, so the
            // whole name is wrapped in brackets and this line cannot throw.
            String key = "[" + iconname.substring(iconname.lastIndexOf("_")+1,iconname.length());
            EmojiIcon emojiIcon = new EmojiIcon(
                    resid,
                    key,
                    EmojiIcon.Type.NORMAL
            );
            defaulticonMap.put(key,emojiIcon);
            defautlist.add(emojiIcon);
        }
    }
    /**
     * Returns null for any key not produced by the first loop of init, including normal-emoji
     * keys.
     */
    public EmojiIcon getBigIcon(String key){
        return bigHashMap.get(key);
    }
    /**
     * Returns null for unknown keys; GIF keys are not found here because the two maps are kept
     * separate.
     */
    public EmojiIcon getEmojiIcon(String key){
        return defaulticonMap.get(key);
    }
    /**
     * The order here sets the order of biglist, which getGifEntity passes on as the GIF group's
     * icon list.
     */
    private int[] bigicons = new int[]{
            R.mipmap.icon_002_cover,
            R.mipmap.icon_007_cover,
            R.mipmap.icon_010_cover,
            R.mipmap.icon_012_cover,
            R.mipmap.icon_013_cover,
            R.mipmap.icon_018_cover,
            R.mipmap.icon_019_cover,
            R.mipmap.icon_020_cover,
            R.mipmap.icon_021_cover,
            R.mipmap.icon_022_cover,
            R.mipmap.icon_024_cover,
            R.mipmap.icon_027_cover,
            R.mipmap.icon_029_cover,
            R.mipmap.icon_030_cover,
            R.mipmap.icon_035_cover,
            R.mipmap.icon_040_cover
    };
    /**
     * The order here sets the order of defautlist. The blank line only separates the two name
     * families visually; the same loop processes both.
     */
    private int[] emojiicons = new int[]{
            R.mipmap.emoji_0x60001,
            R.mipmap.emoji_0x60002,
            R.mipmap.emoji_0x60003,
            R.mipmap.emoji_0x60004,
            R.mipmap.emoji_0x60005,
            R.mipmap.emoji_0x60006,
            R.mipmap.emoji_0x60007,
            R.mipmap.emoji_0x60008,
            R.mipmap.emoji_0x60009,
            R.mipmap.emoji_0x60010,
            R.mipmap.emoji_0x60011,
            R.mipmap.emoji_0x60012,
            R.mipmap.emoji_0x60013,
            R.mipmap.emoji_0x60014,
            R.mipmap.emoji_0x60015,
            R.mipmap.emoji_0x60016,
            R.mipmap.emoji_0x60017,
            R.mipmap.emoji_0x60018,
            R.mipmap.emoji_0x60019,
            R.mipmap.emoji_0x60020,
            R.mipmap.emoji_0x60021,
            R.mipmap.emoji_0x60022,
            R.mipmap.emoji_0x60023,
            R.mipmap.emoji_0x60024,
            R.mipmap.emoji_0x60025,
            R.mipmap.emoji_0x60026,
            R.mipmap.emoji_0x60027,
            R.mipmap.emoji_0x60028,
            R.mipmap.emoji_0x60029,
            R.mipmap.emoji_0x60030,
            R.mipmap.emoji_0x60031,
            R.mipmap.emoji_0x60032,
            R.mipmap.emoji_0x60033,
            R.mipmap.emoji_0x60034,
            R.mipmap.emoji_0x60035,
            R.mipmap.emoji_0x60036,
            R.mipmap.emoji_0x60037,
            R.mipmap.emoji_0x60038,
            R.mipmap.emoji_0x60039,
            R.mipmap.emoji_0x60040,
            R.mipmap.emoji_0x60041,
            R.mipmap.emoji_0x60042,
            R.mipmap.emoji_0x60043,
            R.mipmap.emoji_0x60044,
            R.mipmap.emoji_0x60045,
            R.mipmap.emoji_0x60046,
            R.mipmap.emoji_0x60047,
            R.mipmap.emoji_0x60048,
            R.mipmap.emoji_0x60049,
            R.mipmap.emoji_0x60050,
            R.mipmap.emoji_0x60051,
            R.mipmap.emoji_0x60052,
            R.mipmap.emoji_0x60053,
            R.mipmap.emoji_0x60054,
            R.mipmap.emoji_0x60055,
            R.mipmap.emoji_0x60056,
            R.mipmap.emoji_0x60057,
            R.mipmap.emoji_0x60058,
            R.mipmap.emoji_0x60059,
            R.mipmap.emoji_0x60060,
            R.mipmap.emoji_0x60061,
            R.mipmap.emoji_0x60062,
            R.mipmap.emoji_0x60063,
            R.mipmap.emoji_0x60064,
            R.mipmap.emoji_0x60065,
            R.mipmap.emoji_0x60066,
            R.mipmap.emoji_0x60067,
            R.mipmap.emoji_0x60068,
            R.mipmap.emoji_0x60069,
            R.mipmap.emoji_0x60070,
            R.mipmap.emoji_0x60071,
            R.mipmap.emoji_0x60072,
            R.mipmap.emoji_0x60073,
            R.mipmap.emoji_0x60074,
            R.mipmap.emoji_0x60075,
            R.mipmap.emoji_0x60076,
            R.mipmap.emoji_0x60077,
            R.mipmap.emoji_0x60078,
            R.mipmap.emoji_0x60079,
            R.mipmap.emoji_0x60080,
            R.mipmap.emoji_0x60081,
            R.mipmap.emoji_0x60082,
            R.mipmap.emoji_0x60083,
            R.mipmap.emoji_0x60084,
            R.mipmap.emoji_0x60085,
            R.mipmap.emoji_0x60086,
            R.mipmap.emoji_0x60087,
            R.mipmap.emoji_0x60088,
            R.mipmap.emoji_0x60089,
            R.mipmap.emoji_0x60090,
            R.mipmap.emoji_0x60091,
            R.mipmap.emoji_0x60092,
            R.mipmap.emoji_0x60093,
            R.mipmap.emoji_0x60094,
            R.mipmap.emoji_0x60095,
            R.mipmap.emoji_0x60096,
            R.mipmap.emoji_0x60097,
            R.mipmap.emoji_0x60098,
            R.mipmap.emoji_0x60099,
            R.mipmap.emoji_0x60100,
            R.mipmap.emoji_0x60101,
            R.mipmap.emoji_0x60102,
            R.mipmap.emoji_0x60103,
            R.mipmap.emoji_0x60104,
            R.mipmap.emoji_0x60105,
            R.mipmap.emoji_0x60106,
            R.mipmap.emoji_0x60107,
            R.mipmap.emoji_0x60108,
            R.mipmap.emoji_0x60109,
            R.mipmap.emoji_0x60110,
            R.mipmap.emoji_0x60111,
            R.mipmap.emoji_0x60112,
            R.mipmap.emoji_0x60113,
            R.mipmap.emoji_0x60114,
            R.mipmap.emoji_0x60115,
            R.mipmap.emoji_0x60116,
            R.mipmap.emoji_0x60117,
            R.mipmap.emoji_0x60118,
            R.mipmap.emoji_0x60119,
            R.mipmap.emoji_0x60120,
            R.mipmap.emoji_0x60121,
            R.mipmap.emoji_0x60122,
            R.mipmap.emoji_0x60123,
            R.mipmap.emoji_0x60124,
            R.mipmap.emoji_0x60125,
            R.mipmap.emoji_0x60126,
            R.mipmap.emoji_0x60127,
            R.mipmap.emoji_0x60128,
            R.mipmap.emoji_0x60129,
            R.mipmap.emoji_0x60130,
            R.mipmap.emoji_0x60131,
            R.mipmap.emoji_0x60132,
            R.mipmap.emoji_0x60133,
            R.mipmap.emoji_0x60134,
            R.mipmap.emoji_0x60135,
            R.mipmap.emoji_0x60136,
            R.mipmap.emoji_0x60137,
            R.mipmap.emoji_0x60138,
            R.mipmap.emoji_0x60139,
            R.mipmap.emoji_0x60140,

            R.mipmap.emoji_0x1f604,
            R.mipmap.emoji_0x1f603,
            R.mipmap.emoji_0x1f60a,
            R.mipmap.emoji_0x1f609,
            R.mipmap.emoji_0x1f60d,
            R.mipmap.emoji_0x1f618,
            R.mipmap.emoji_0x1f61a,
            R.mipmap.emoji_0x1f61c,
            R.mipmap.emoji_0x1f61d,
            R.mipmap.emoji_0x1f633,
            R.mipmap.emoji_0x1f601,
            R.mipmap.emoji_0x1f614,
            R.mipmap.emoji_0x1f60c,
            R.mipmap.emoji_0x1f612,
            R.mipmap.emoji_0x1f61e,
            R.mipmap.emoji_0x1f623,
            R.mipmap.emoji_0x1f622,
            R.mipmap.emoji_0x1f602,
            R.mipmap.emoji_0x1f62d,
            R.mipmap.emoji_0x1f62a,
            R.mipmap.emoji_0x1f625,
            R.mipmap.emoji_0x1f630,
            R.mipmap.emoji_0x1f613,
            R.mipmap.emoji_0x1f628,
            R.mipmap.emoji_0x1f631,
            R.mipmap.emoji_0x1f620,
            R.mipmap.emoji_0x1f621,
            R.mipmap.emoji_0x1f616,
            R.mipmap.emoji_0x1f637,
            R.mipmap.emoji_0x1f632,
            R.mipmap.emoji_0x1f47f,
            R.mipmap.emoji_0x1f60f,
            R.mipmap.emoji_0x1f466,
            R.mipmap.emoji_0x1f467,
            R.mipmap.emoji_0x1f468,
            R.mipmap.emoji_0x1f469,
            R.mipmap.emoji_0x1f31f,
            R.mipmap.emoji_0x1f444,
            R.mipmap.emoji_0x1f44d,
            R.mipmap.emoji_0x1f44e,
            R.mipmap.emoji_0x1f44c,
            R.mipmap.emoji_0x1f44a,
            R.mipmap.emoji_0x270a,
            R.mipmap.emoji_0x270c,
            R.mipmap.emoji_0x1f446,
            R.mipmap.emoji_0x1f447,
            R.mipmap.emoji_0x1f449,
            R.mipmap.emoji_0x1f448,
            R.mipmap.emoji_0x1f64f,
            R.mipmap.emoji_0x1f44f,
            R.mipmap.emoji_0x1f4aa,
            R.mipmap.emoji_0x1f457,
            R.mipmap.emoji_0x1f380,
            R.mipmap.emoji_0x2764,
            R.mipmap.emoji_0x1f494,
            R.mipmap.emoji_0x1f48e,
            R.mipmap.emoji_0x1f436,
            R.mipmap.emoji_0x1f431,
            R.mipmap.emoji_0x1f339,
            R.mipmap.emoji_0x1f33b,
            R.mipmap.emoji_0x1f341,
            R.mipmap.emoji_0x1f343,
            R.mipmap.emoji_0x1f319,
            R.mipmap.emoji_0x2600,
            R.mipmap.emoji_0x2601,
            R.mipmap.emoji_0x26a1,
            R.mipmap.emoji_0x2614,
            R.mipmap.emoji_0x1f47b,
            R.mipmap.emoji_0x1f385,
            R.mipmap.emoji_0x1f381,
            R.mipmap.emoji_0x1f4f1,
            R.mipmap.emoji_0x1f50d,
            R.mipmap.emoji_0x1f4a3,
            R.mipmap.emoji_0x26bd,
            R.mipmap.emoji_0x2615,
            R.mipmap.emoji_0x1f37a,
            R.mipmap.emoji_0x1f382,
            R.mipmap.emoji_0x1f3e0,
            R.mipmap.emoji_0x1f697,
            R.mipmap.emoji_0x1f559
    };

    /**
     * Returns the live map, not a copy, so changes a caller makes to it affect getBigIcon.
     */
    public HashMap<String, EmojiIcon> getBigHashMap() {
        return bigHashMap;
    }

    public HashMap<String, EmojiIcon> getDefaulticonMap() {
        return defaulticonMap;
    }

    /**
     * Returns the same list object that any group built by EmojiGroupEntityUtils also holds.
     */
    public List<EmojiIcon> getDefautlist() {
        return defautlist;
    }

    /**
     * Replaces only the list reference: defaulticonMap keeps the entries built by init, and groups
     * created earlier keep the old list.
     */
    public void setDefautlist(List<EmojiIcon> defautlist) {
        this.defautlist = defautlist;
    }

    public List<EmojiIcon> getBiglist() {
        return biglist;
    }

    /**
     * As with setDefautlist, bigHashMap is left unchanged and getBigIcon still resolves the
     * original keys.
     */
    public void setBiglist(List<EmojiIcon> biglist) {
        this.biglist = biglist;
    }
}
