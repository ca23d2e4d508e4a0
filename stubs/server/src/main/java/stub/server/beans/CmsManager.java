// Stand-in for the app's servers: the remoting destination "cmsManager".
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.Config;
import stub.server.Money;
import stub.server.State;
import stub.server.State.Account;
import stub.server.Wire;

/**
 * Items of every catalog (news channels, food, business, product, forum, album, ...) are CmsItem
 * records; comments CmsDiscuss records (itemId); likes PraiseUser and dislikes BadUser records
 * (relationId = the item, comment or property staff entry). Images are the CommonFiles an item's
 * context names (&lt;commonFileImage src=".../getCommonFile/x.png"&gt;).
 */
public class CmsManager {

	/** The catalogs of the community part; any other catalog a news editor saves to is a news channel. */
	static final List<String> COMMUNITY_CATALOGS = Arrays.asList("food", "business", "product", "forum", "relellion",
			"album", "album_photo", "notice", "repair", "donate", "volunteer", "communityAd", "ershou");

	private static final Pattern FILE = Pattern.compile("/getCommonFile/([^\"'<>\\s]+)");

	/** True when rec was made by agent (an agent id or a login name). */
	static boolean byUser(ASObject rec, String agent) {
		return agent != null && (agent.equals(rec.get("createrId")) || agent.equalsIgnoreCase(Wire.str(rec.get("createrAgentNo"))));
	}

	static boolean marked(String table, String relationId, String agent) {
		return !State.list(table, p -> relationId.equals(p.get("relationId")) && byUser(p, agent)).isEmpty();
	}

	/** An item for an answer, with isPraise / isBad for agent. */
	static ASObject itemOut(ASObject item, String agent) {
		ASObject o = Wire.copy(item);
		o.put("isPraise", marked("PraiseUser", (String) item.get("id"), agent));
		o.put("isBad", marked("BadUser", (String) item.get("id"), agent));
		return o;
	}

	static List<ASObject> itemsOut(List<ASObject> l, String agent) {
		List<ASObject> c = new ArrayList<>();
		for (ASObject o : l) {
			c.add(itemOut(o, agent));
		}
		return c;
	}

	private static boolean empty(Object o) {
		return o == null || o.toString().isEmpty();
	}

	private static double dbl(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : empty(o) ? 0 : Double.parseDouble(o.toString());
	}

	/** Kilometres between two points given as latitude, longitude. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.toRadians(lat2 - lat1);
		double g = Math.toRadians(lng2 - lng1);
		double a = Math.sin(r / 2) * Math.sin(r / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(g / 2) * Math.sin(g / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The items of catalog (every catalog when null) that pass the app's filter map, sorted as it asks. */
	static List<ASObject> find(String catalog, Map<String, Object> f) {
		Map<String, Object> m = f == null ? new LinkedHashMap<>() : f;
		Date now = new Date();
		List<ASObject> l = State.list("CmsItem", i -> {
			if (catalog != null && !catalog.equals(i.get("catalogName"))) {
				return false;
			}
			for (String k : new String[]{"isPublish", "communtyId", "relationItemId"}) {
				if (!empty(m.get(k)) && !m.get(k).toString().equals(i.get(k))) {
					return false;
				}
			}
			// the screens name the creator by agent id or by login name
			if (!empty(m.get("createrId")) && !byUser(i, m.get("createrId").toString())) {
				return false;
			}
			String keyword = Wire.str(m.get("keyword"));
			if (!empty(keyword) && !(String.valueOf(i.get("title")).contains(keyword) || String.valueOf(i.get("context")).contains(keyword))) {
				return false;
			}
			if (!empty(m.get("typeId")) && !Arrays.asList(m.get("typeId").toString().split(";")).contains(i.get("typeId"))) {
				return false;
			}
			if (!empty(m.get("typeKeywords"))) {
				List<String> own = Arrays.asList(String.valueOf(i.get("keywords")).split(" "));
				if (Arrays.stream(m.get("typeKeywords").toString().split(",")).noneMatch(own::contains)) {
					return false;
				}
			}
			if ("1".equals(m.get("limitTime")) && i.get("endTime") != null && ((Date) i.get("endTime")).before(now)) {
				return false;
			}
			if (!empty(m.get("radius")) && (dbl(i.get("x")) == 0 || distance(dbl(m.get("x")), dbl(m.get("y")),
					dbl(i.get("x")), dbl(i.get("y"))) > dbl(m.get("radius")))) {
				return false;
			}
			if (m.get("startTime") instanceof Date && !((Date) i.get("createTime")).after((Date) m.get("startTime"))) {
				return false;
			}
			return !(m.get("praiseCount") != null && Wire.num(i.get("praiseCount")) <= Wire.num(m.get("praiseCount")));
		});
		Comparator<ASObject> byTime = Comparator.comparing(i -> (Date) i.get("createTime"));
		Comparator<ASObject> c = "praiseCount".equals(m.get("sortField"))
				? Comparator.<ASObject>comparingInt(i -> Wire.num(i.get("praiseCount"))).thenComparing(byTime) : byTime;
		l.sort("asc".equals(m.get("sortType")) ? c : c.reversed());
		return l;
	}

	private static String agentOf(Map<String, Object> f) {
		return f == null ? null : Wire.str(f.get("curAgentNo") != null ? f.get("curAgentNo") : f.get("agentNo"));
	}

	public ASObject getCmsItemPaging(String catalogName, int start, int limit, Map<String, Object> filters) {
		return Wire.page(itemsOut(find(catalogName, filters), agentOf(filters)), start, limit);
	}

	/** Items of every catalog of a community (communtyId given), else of every news channel. */
	public ASObject searchAllCmsItemPaging(int start, int limit, Map<String, Object> filters) {
		List<ASObject> l = find(null, filters);
		if (filters == null || empty(filters.get("communtyId"))) {
			l.removeIf(i -> COMMUNITY_CATALOGS.contains(i.get("catalogName")));
		}
		return Wire.page(itemsOut(l, agentOf(filters)), start, limit);
	}

	/** The item with the user's flags (agent is an agent id or login name); each call counts as a read. */
	public ASObject getCmsItem(String catalogName, String cmsItemId, String agent) {
		ASObject item = State.get("CmsItem", cmsItemId);
		if (item == null || !item.get("catalogName").equals(catalogName)) {
			return null;
		}
		item.put("readCount", Wire.num(item.get("readCount")) + 1);
		return itemOut(item, agent);
	}

	/** The item for its author to edit; null for anyone else. */
	public ASObject loadCmsItem(String catalogName, String cmsItemId, String userName) {
		ASObject item = State.get("CmsItem", cmsItemId);
		if (item == null || !item.get("catalogName").equals(catalogName) || !byUser(item, userName)) {
			return null;
		}
		return itemOut(item, userName);
	}

	/**
	 * Stores a new item or the author's changes to one; images and imgs are taken from the
	 * CommonFiles its context names.
	 */
	public ASObject saveCmsItem(String catalogName, ASObject cmsItem) {
		synchronized (State.LOCK) {
			ASObject old = State.get("CmsItem", (String) cmsItem.get("id"));
			if (old != null && !byUser(old, Wire.str(cmsItem.get("createrId")))) {
				throw new MessageException("not the author of " + cmsItem.get("id"));
			}
			if (State.agent(Wire.str(cmsItem.get("createrId"))) == null && State.agentByUserName(Wire.str(cmsItem.get("createrAgentNo"))) == null) {
				throw new MessageException("unknown author");
			}
			ASObject item = old != null ? old : cmsItem;
			if (old != null) {
				for (String k : new String[]{"title", "context", "source", "keywords", "price", "oldPrice", "isPublish", "x", "y", "typeId", "mediaType", "createPhone"}) {
					item.put(k, cmsItem.get(k));
				}
			} else {
				item.put("catalogName", catalogName);
				item.put("createTime", new Date());
				item.put("startTime", null);
				item.put("endTime", null);
				for (String k : new String[]{"praiseCount", "badCount", "readCount", "discussCount", "redPackageCount"}) {
					item.put(k, 0);
				}
				item.put("isPraise", false);
				item.put("isBad", false);
			}
			if (item.get("isPublish") == null) {
				item.put("isPublish", "1");
			}
			List<ASObject> images = new ArrayList<>();
			StringBuilder imgs = new StringBuilder();
			Matcher mt = FILE.matcher(String.valueOf(item.get("context")));
			while (mt.find()) {
				String name = mt.group(1);
				ASObject cf = Wire.bean("CommonFile");
				cf.put("saveFileName", name);
				images.add(cf);
				imgs.append(imgs.length() == 0 ? "" : ";").append(Config.base()).append("/getCommonFile/").append(name);
			}
			item.put("images", images);
			item.put("imgs", imgs.toString());
			State.put("CmsItem", item);
			return itemOut(item, Wire.str(item.get("createrId")));
		}
	}

	/** Drops the uploads made for an item that its saved context does not use (all of them if it was never saved). */
	public String clearCommonFiles(String catalogName, String cmsItemId) {
		ASObject item = State.get("CmsItem", cmsItemId);
		String context = item == null ? "" : String.valueOf(item.get("context"));
		for (ASObject cf : State.list("CommonFile", c -> cmsItemId != null && cmsItemId.equals(c.get("_relationId")))) {
			if (!context.contains("/getCommonFile/" + cf.get("saveFileName"))) {
				State.remove("CommonFile", (String) cf.get("id"));
				State.files.remove("/getCommonFile/" + cf.get("saveFileName"));
			}
		}
		return cmsItemId;
	}

	/** Deletes an item with its comments and marks; answers its id (null when there was none). */
	public String deleteCmsItem(String catalogName, String cmsItemId) {
		synchronized (State.LOCK) {
			ASObject item = State.get("CmsItem", cmsItemId);
			if (item == null || !item.get("catalogName").equals(catalogName)) {
				return null;
			}
			State.remove("CmsItem", cmsItemId);
			for (ASObject d : State.list("CmsDiscuss", d -> cmsItemId.equals(d.get("itemId")))) {
				State.remove("CmsDiscuss", (String) d.get("id"));
			}
			return cmsItemId;
		}
	}

	public ASObject getCmsDiscussPaging(String catalogName, String cmsItemId, int start, int limit, Map<String, Object> filters) {
		String agent = agentOf(filters);
		List<ASObject> l = State.list("CmsDiscuss", d -> cmsItemId != null && cmsItemId.equals(d.get("itemId")));
		Comparator<ASObject> c = Comparator.comparing(d -> (Date) d.get("createTime"));
		l.sort(filters != null && "asc".equals(filters.get("sortType")) ? c : c.reversed());
		List<ASObject> out = new ArrayList<>();
		for (ASObject d : l) {
			ASObject o = Wire.copy(d);
			o.put("isPraise", marked("PraiseUser", (String) d.get("id"), agent));
			out.add(o);
		}
		return Wire.page(out, start, limit);
	}

	/** Stores a comment on an existing item (or property staff entry) and counts it on the item; an edited one (known id) gets its new text. */
	static ASObject discuss(ASObject cmsDiscuss, String catalogName) {
		if (empty(cmsDiscuss.get("context"))) {
			throw new MessageException("empty comment");
		}
		synchronized (State.LOCK) {
			ASObject item = State.get("CmsItem", (String) cmsDiscuss.get("itemId"));
			if (item == null && State.get("PropertyUser", (String) cmsDiscuss.get("itemId")) == null) {
				throw new MessageException("no item " + cmsDiscuss.get("itemId"));
			}
			ASObject old = State.get("CmsDiscuss", (String) cmsDiscuss.get("id"));
			if (old != null) {
				old.put("context", cmsDiscuss.get("context"));
				return Wire.copy(old);
			}
			cmsDiscuss.put("createTime", new Date());
			cmsDiscuss.put("praiseCount", 0);
			cmsDiscuss.put("isPraise", false);
			cmsDiscuss.put("_catalog", catalogName);
			State.put("CmsDiscuss", cmsDiscuss);
			if (item != null) {
				item.put("discussCount", Wire.num(item.get("discussCount")) + 1);
			}
			return Wire.copy(cmsDiscuss);
		}
	}

	public ASObject saveDiscuss(String catalogName, ASObject cmsDiscuss) {
		return discuss(cmsDiscuss, catalogName);
	}

	/** Records a mark of user on target, counted in target's countField; null when the user has one already. */
	static ASObject mark(String table, ASObject target, String countField, ASObject user) {
		synchronized (State.LOCK) {
			String id = (String) target.get("id");
			if (marked(table, id, Wire.str(user.get("createrId")))) {
				return null;
			}
			user.put("id", null);
			user.put("relationId", id);
			State.put(table, user);
			target.put(countField, Wire.num(target.get(countField)) + 1);
			return Wire.copy(user);
		}
	}

	private static ASObject item(String catalogName, String cmsItemId) {
		ASObject item = State.get("CmsItem", cmsItemId);
		if (item == null || !item.get("catalogName").equals(catalogName)) {
			throw new MessageException("no item " + cmsItemId);
		}
		return item;
	}

	public ASObject addItemPraiseCount(String catalogName, String cmsItemId, ASObject praiseUser) {
		return mark("PraiseUser", item(catalogName, cmsItemId), "praiseCount", praiseUser);
	}

	public ASObject addItemBadCount(String catalogName, String cmsItemId, ASObject badUser) {
		return mark("BadUser", item(catalogName, cmsItemId), "badCount", badUser);
	}

	public ASObject addDiscussPraiseCount(String catalogName, String discussId, ASObject praiseUser) {
		ASObject d = State.get("CmsDiscuss", discussId);
		if (d == null) {
			throw new MessageException("no comment " + discussId);
		}
		return mark("PraiseUser", d, "praiseCount", praiseUser);
	}

	/** Who liked an item, newest first. */
	public ASObject getCmsPraiseUserPaging(String catalogName, String relationId, int start, int limit) {
		List<ASObject> l = Wire.copies(State.list("PraiseUser", p -> relationId != null && relationId.equals(p.get("relationId"))));
		java.util.Collections.reverse(l);
		return Wire.page(l, start, limit);
	}

	/** News channels: every catalog with items that is not one of the community part, by name. */
	public Map<String, String> getNewChannels() {
		Map<String, String> m = new LinkedHashMap<>();
		for (ASObject i : State.list("CmsItem", i -> !COMMUNITY_CATALOGS.contains(i.get("catalogName")))) {
			m.put((String) i.get("catalogName"), (String) i.get("catalogName"));
		}
		return m;
	}

	/** The community's ad running now (a paid communityAd item), or null. */
	public ASObject loadAdCmsItem(String communityId) {
		Date now = new Date();
		for (ASObject i : State.list("CmsItem", i -> "communityAd".equals(i.get("catalogName")) && communityId != null
				&& communityId.equals(i.get("communtyId")) && "1".equals(i.get("isPublish")) && i.get("startTime") != null
				&& !((Date) i.get("startTime")).after(now) && i.get("endTime") != null && ((Date) i.get("endTime")).after(now))) {
			return itemOut(i, null);
		}
		return null;
	}

	/** The community's mall: its business item marked isPropertyMall, or null. */
	public ASObject getPropertyMallCmsItem(String communityId) {
		for (ASObject i : State.list("CmsItem", i -> "business".equals(i.get("catalogName")) && "1".equals(i.get("isPropertyMall"))
				&& communityId != null && communityId.equals(i.get("communtyId")))) {
			return itemOut(i, null);
		}
		return null;
	}

	public void addCmsItemScore(String userName, String communityId, String catalogName) {
		UserScoreManager.add(userName, 2);
	}

	public void addDiscussScore(String userName, String communityId, String catalogName) {
		UserScoreManager.add(userName, 1);
	}

	/**
	 * Pays an ad slot of the community (its ad price per month) from the agent's wallet and runs
	 * the ad item from startDate for months; refused when the balance is short.
	 */
	public Map<String, Object> payAdMoney(String agentId, String communityId, String cmsItemId, Date startDate, int months) {
		return pay(agentId, communityId, cmsItemId, startDate, months, "adRealPrice", "社区广告");
	}

	/** Renews a shop listing (the community's listing price per month) like payAdMoney. */
	public Map<String, Object> payMoney(String agentName, String userName, String communityId, String cmsItemId, Date startDate, int months) {
		Account a = State.account(userName);
		return pay(a == null ? null : a.agentId, communityId, cmsItemId, startDate, months, "busPrice", "店铺入驻");
	}

	private static Map<String, Object> pay(String agentId, String communityId, String cmsItemId, Date startDate, int months,
			String priceField, String what) {
		ASObject community = State.get("Community", communityId);
		ASObject item = State.get("CmsItem", cmsItemId);
		if (community == null || item == null || State.agent(agentId) == null || months < 1 || startDate == null) {
			return Wire.map("code", "error", "msg", "参数错误");
		}
		float money = Money.cents(((Number) community.get(priceField)).floatValue() * months);
		if (!Money.charge(agentId, money, what + months + "个月")) {
			return Wire.map("code", "noMoney", "msg", "余额不足，请先充值");
		}
		synchronized (State.LOCK) {
			Date from = item.get("endTime") != null && ((Date) item.get("endTime")).after(startDate) ? (Date) item.get("endTime") : startDate;
			if (item.get("startTime") == null || item.get("endTime") == null || ((Date) item.get("endTime")).before(startDate)) {
				item.put("startTime", startDate);
			}
			item.put("endTime", plusMonths(from, months));
		}
		return Wire.map("code", "sucess", "cmsItem", itemOut(item, agentId), "msg", "");
	}

	/** Months from start on, as a period end. */
	static Date plusMonths(Date start, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}
}
