// Stand-in for the app's servers: the remoting destination "cmsTypeManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.List;

import stub.server.State;
import stub.server.Wire;

/**
 * Categories are CmsType records under "_parentId"; the top ids are the ones the app asks for
 * (CmsUtil's cmsTopKeyTypeId, the forum type lists). The server's catalogue of categories is set
 * here, as a site's administrator would have set it.
 */
public class CmsTypeManager {

	static {
		seed("food_keyword_type", "家常菜", "川菜", "粤菜");
		seed("food_keyword_type", "烘焙", "面包", "蛋糕");
		seed("seller_keyword_type", "餐饮", "快餐", "饮品");
		seed("seller_keyword_type", "超市");
		seed("seller_product_keyword_type", "数码", "手机", "电脑");
		seed("seller_product_keyword_type", "家居");
		seed("forum_global_type", "生活", "美食", "旅游");
		seed("forum_global_type", "情感", "交友");
		seed("forum_type", "社区", "邻里互助", "社区活动");
	}

	private static void seed(String parentId, String name, String... children) {
		ASObject t = Wire.bean("CmsType");
		t.put("id", parentId + "_" + (State.list("CmsType", x -> parentId.equals(x.get("_parentId"))).size() + 1));
		t.put("typeName", name);
		t.put("typeIcon", null);
		t.put("_parentId", parentId);
		State.put("CmsType", t);
		for (String c : children) {
			seed((String) t.get("id"), c);
		}
	}

	/** The categories under typeId, each with its own children. */
	public List<ASObject> getCmsTypeTree(String typeId) {
		List<ASObject> l = new ArrayList<>();
		for (ASObject t : State.list("CmsType", x -> typeId != null && typeId.equals(x.get("_parentId")))) {
			ASObject o = Wire.copy(t);
			o.put("children", getCmsTypeTree((String) t.get("id")));
			l.add(o);
		}
		return l;
	}
}
