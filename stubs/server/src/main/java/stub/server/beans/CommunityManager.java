// Stand-in for the app's servers: the remoting destination "communityManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.server.State;
import stub.server.State.Account;
import stub.server.Wire;

/**
 * Communities are Community records, each with its group chat (a ChatGroup, "_chatGroupId") whose
 * members are the community's users. A user's community is Account.communityId, joined at
 * "_joined" of the CommunityMember record keyed by the login name (lower case).
 */
public class CommunityManager {

	/** Prices of a new community (yuan per month): ad list price, ad price paid, shop listing. */
	static final float AD_PRICE = 100f;
	static final float AD_REAL_PRICE = 80f;
	static final float BUS_PRICE = 50f;

	/** Names of the areas by code (2 digits a province, 4 a city, 6 a district), as the map's geocoding gives them. */
	private static final Map<String, Object> AREAS = Wire.map("11", "北京市", "1101", "北京市", "110101", "东城区", "110102", "西城区");

	private static ASObject site() {
		return Wire.copy(State.site);
	}

	/** The full name of the place of an area code (the community's cityId): "中国.北京市.北京市.东城区" for 110101. */
	static String cityfullName(Object cityId) {
		String c = String.valueOf(cityId);
		return c.length() == 6 && AREAS.containsKey(c) ? "中国." + AREAS.get(c.substring(0, 2)) + "." + AREAS.get(c.substring(0, 4)) + "." + AREAS.get(c) : c;
	}

	public Map<String, Object> getCommunity(String communityId) {
		ASObject c = State.get("Community", communityId);
		if (c == null) {
			return null;
		}
		return Wire.map("community", Wire.copy(c), "cityfullName", cityfullName(c.get("cityId")));
	}

	public Map<String, Object> getCommunityInfoByUserName(String userName) {
		Account a = State.account(userName);
		ASObject c = a == null ? null : State.get("Community", a.communityId);
		return Wire.map("appSite", c == null ? null : site(), "community", Wire.copy(c));
	}

	/** Communities within radius km of the point whose name holds name, nearest first. */
	public ASObject findCommunityPageListByGisPoint(int start, int limit, double latitude, double longitude, Double radius, String name) {
		List<ASObject> l = State.list("Community", c -> (name == null || ((String) c.get("communityName")).contains(name))
				&& CmsManager.distance(latitude, longitude, num(c.get("x")), num(c.get("y"))) <= radius);
		l.sort(Comparator.comparingDouble(c -> CmsManager.distance(latitude, longitude, num(c.get("x")), num(c.get("y")))));
		return Wire.page(Wire.copies(l), start, limit);
	}

	/** The community and those within 10 km of it, nearest first, each with its site. */
	public List<Map<String, Object>> findNearCommunitys(String communityId) {
		ASObject me = State.get("Community", communityId);
		List<Map<String, Object>> out = new ArrayList<>();
		if (me == null) {
			return out;
		}
		double x = num(me.get("x"));
		double y = num(me.get("y"));
		List<ASObject> l = State.list("Community", c -> CmsManager.distance(x, y, num(c.get("x")), num(c.get("y"))) <= 10);
		l.sort(Comparator.comparingDouble(c -> CmsManager.distance(x, y, num(c.get("x")), num(c.get("y")))));
		for (ASObject c : l) {
			out.add(Wire.map("community", Wire.copy(c), "appSite", site()));
		}
		return out;
	}

	/** Creates a community with its group chat; its creator moves into it. */
	public Map<String, Object> createCommunity(ASObject community) {
		String name = Wire.str(community.get("communityName"));
		Account a = State.account(Wire.str(community.get("createAgentNo")));
		if (a == null) {
			return Wire.map("result", "fail", "info", "用户不存在");
		}
		if (name == null || name.trim().isEmpty()) {
			return Wire.map("result", "fail", "info", "社区名称不能为空");
		}
		synchronized (State.LOCK) {
			if (!State.list("Community", c -> name.trim().equals(c.get("communityName"))).isEmpty()) {
				return Wire.map("result", "fail", "info", "社区名称已存在");
			}
			community.put("id", null);
			community.put("communityName", name.trim());
			community.put("userCount", 0);
			community.put("adPrice", AD_PRICE);
			community.put("adRealPrice", AD_REAL_PRICE);
			community.put("busPrice", BUS_PRICE);
			State.put("Community", community);
			ASObject group = Wire.bean("ChatGroup");
			group.put("chatGroupName", name.trim());
			group.put("chatGroupIcon", null);
			group.put("permissions", "1");
			group.put("groupNumber", String.valueOf(100000 + State.table("ChatGroup").size()));
			group.put("creatorId", a.agentId);
			group.put("createTime", new Date());
			group.put("groupGrade", 20);
			group.put("chatGroupNote", community.get("communityDesc"));
			group.put("chatGroupNotice", "");
			State.put("ChatGroup", group);
			community.put("_chatGroupId", group.get("id"));
			Map<String, Object> m = join(a, community);
			return Wire.map("result", "success", "communityAppSite", site(), "community", Wire.copy(community),
					"chatGroup", m.get("chatGroup"));
		}
	}

	/** Joins a first community. */
	public Map<String, Object> setUserCommunityEx(String userName, String communityId) {
		return changeUserCommunity(userName, communityId);
	}

	/**
	 * Moves the user into a community; code "2" on success. A user may change community only a
	 * month after joining the last one.
	 */
	public Map<String, Object> changeUserCommunity(String userName, String communityId) {
		synchronized (State.LOCK) {
			Account a = State.account(userName);
			ASObject c = State.get("Community", communityId);
			if (a == null || c == null) {
				return Wire.map("code", "1", "msg", a == null ? "用户不存在" : "社区不存在");
			}
			if (communityId.equals(a.communityId)) {
				return Wire.map("code", "2", "msg", "", "appSite", null);
			}
			ASObject member = State.get("CommunityMember", a.userName.toLowerCase());
			if (member != null) {
				Calendar c1 = Calendar.getInstance();
				c1.setTime((Date) member.get("_joined"));
				c1.add(Calendar.MONTH, 1);
				if (c1.getTime().after(new Date())) {
					return Wire.map("code", "3", "msg", "加入社区后一个月内不能再变更社区");
				}
			}
			Map<String, Object> m = join(a, c);
			m.put("code", "2");
			m.put("msg", "");
			m.put("appSite", site());
			return m;
		}
	}

	/** Takes the user out of its community's group chat and into c's; answers chatGroup and deleteGroupId. */
	private static Map<String, Object> join(Account a, ASObject c) {
		Map<String, Object> m = Wire.map();
		ASObject old = State.get("Community", a.communityId);
		if (old != null) {
			String oldGroup = (String) old.get("_chatGroupId");
			for (ASObject gm : State.list("ChatGroupMember", gm -> oldGroup.equals(gm.get("chatGruopId")) && a.agentId.equals(gm.get("friendAgentId")))) {
				State.remove("ChatGroupMember", (String) gm.get("id"));
			}
			old.put("userCount", Wire.num(old.get("userCount")) - 1);
			m.put("deleteGroupId", oldGroup);
		}
		ASObject agent = State.agent(a.agentId);
		ASObject gm = Wire.bean("ChatGroupMember");
		gm.put("chatGruopId", c.get("_chatGroupId"));
		gm.put("friendAgentId", a.agentId);
		gm.put("friendAgentName", agent.get("agentName"));
		gm.put("headIcon", agent.get("headIcon"));
		gm.put("headImg", agent.get("headImg"));
		gm.put("hostId", State.site.get("id"));
		gm.put("publishPointId", agent.get("publishPointId"));
		gm.put("serverAddress", State.site.get("domainAddress"));
		gm.put("isAdmin", a.userName.equalsIgnoreCase(Wire.str(c.get("createAgentNo"))) ? "1" : "0");
		gm.put("isAgent", agent.get("isAgent"));
		gm.put("createTime", new Date());
		State.put("ChatGroupMember", gm);
		c.put("userCount", Wire.num(c.get("userCount")) + 1);
		a.communityId = (String) c.get("id");
		ASObject member = Wire.bean("CommunityMember");
		member.put("_joined", new Date());
		State.put("CommunityMember", a.userName.toLowerCase(), member);
		m.put("chatGroup", Wire.copy(State.get("ChatGroup", (String) c.get("_chatGroupId"))));
		return m;
	}

	private static double num(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}
}
