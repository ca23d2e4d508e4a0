// Stand-in for the app's servers: the remoting destination "mainChatGroupManager" (main server).
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.State;
import stub.server.Wire;

/**
 * The main server's index of all groups: each ChatGroup answered as a MainChatGroup with its member
 * count and the creator's company account.
 */
public class MainChatGroupManager {

	/** Group grades (id, name, member limit); a new group is of grade 1. */
	static final List<ASObject> GRADES = new ArrayList<>();

	static {
		grade(1, "普通群", 200);
		grade(2, "高级群", 500);
		grade(20, "社区群", 2000);
	}

	private static void grade(int id, String name, int countNumber) {
		ASObject g = Wire.bean("ChatGroupGrade");
		g.put("id", id);
		g.put("gradeName", name);
		g.put("countNumber", countNumber);
		GRADES.add(g);
	}

	/** The member limit of a grade (0 for an unknown grade: no limit). */
	static int countNumber(Object gradeId) {
		for (ASObject g : GRADES) {
			if (g.get("id").equals(Wire.num(gradeId))) {
				return (Integer) g.get("countNumber");
			}
		}
		return 0;
	}

	static ASObject mainChatGroup(ASObject g) {
		ASObject m = Wire.bean("MainChatGroup");
		for (String k : new String[]{"id", "chatGroupName", "chatGroupIcon", "creatorId", "createTime", "groupGrade",
				"permissions", "groupNumber", "chatGroupNote", "chatGroupNotice", "chatGroupBigClass", "chatGroupLitleClass"}) {
			m.put(k, g.get(k));
		}
		ASObject mpp = State.mainPublishPoint((String) g.get("creatorId"));
		m.put("mainPublishPointId", mpp == null ? null : mpp.get("id"));
		m.put("memberCount", ChatGroupManager.members((String) g.get("id")).size());
		return m;
	}

	/** Groups whose name holds groupName and whose number is groupNumber (null: any). */
	public ASObject getMainChatGroupPage(int start, int limit, Map<String, Object> condition) {
		String name = Wire.str(condition.get("groupName"));
		String number = Wire.str(condition.get("groupNumber"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (ASObject g : State.list("ChatGroup", g -> (name == null || Wire.str(g.get("chatGroupName")).contains(name))
				&& (number == null || number.equals(g.get("groupNumber"))))) {
			ASObject mpp = State.mainPublishPoint((String) g.get("creatorId"));
			rows.add(Wire.map("mainChatGroup", mainChatGroup(g), "mainPublishPoint", Wire.copy(mpp)));
		}
		return Wire.page(rows, start, limit);
	}

	/** A group with the site it is kept on; null when it is gone. */
	public Map<String, Object> getMainChatGroup(String chatGroupId) {
		ASObject g = State.get("ChatGroup", chatGroupId);
		return g == null ? null : Wire.map("mainChatGroup", mainChatGroup(g), "appSite", Wire.copy(State.site));
	}

	public List<ASObject> getChatGroupGradeList() {
		return Wire.copies(GRADES);
	}
}
