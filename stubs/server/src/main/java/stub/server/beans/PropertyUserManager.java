// Stand-in for the app's servers: the remoting destination "propertyUserManager".
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.server.State;
import stub.server.Wire;

/**
 * Property staff entries are PropertyUser records (createrId = the applicant's login name).
 * checkStatus: "0" not reviewed, "1" in review, "2" approved, "3" refused. The community's creator
 * is its first reviewer: an entry of the creator is approved when saved; others wait for review.
 * Comments and likes are kept as for items (CmsDiscuss, PraiseUser, BadUser).
 */
public class PropertyUserManager {

	private static ASObject out(ASObject p, String agent) {
		ASObject o = Wire.copy(p);
		o.put("isPraise", CmsManager.marked("PraiseUser", (String) p.get("id"), agent));
		o.put("isBad", CmsManager.marked("BadUser", (String) p.get("id"), agent));
		return o;
	}

	/** Entries matching the conditions (communtyId, checkStatus, createrId); userName's own entries are listed whatever their status. */
	public List<ASObject> getCommunityPropertyUsers(String userName, Map<String, Object> conditions) {
		List<ASObject> l = new ArrayList<>();
		for (ASObject p : State.list("PropertyUser", p -> {
			for (String k : new String[]{"communtyId", "checkStatus", "createrId"}) {
				Object v = conditions == null ? null : conditions.get(k);
				if (v != null && !v.toString().isEmpty() && !v.toString().equalsIgnoreCase(Wire.str(p.get(k)))
						&& !(k.equals("checkStatus") && userName != null && userName.equalsIgnoreCase(Wire.str(p.get("createrId"))))) {
					return false;
				}
			}
			return true;
		})) {
			l.add(out(p, userName));
		}
		return l;
	}

	public ASObject getPropertyUser(String id) {
		ASObject p = State.get("PropertyUser", id);
		return p == null ? null : out(p, null);
	}

	/** Stores an application or its author's changes; a changed entry goes back to review. */
	public ASObject savePropertyUser(ASObject propertyUser) {
		synchronized (State.LOCK) {
			String userName = Wire.str(propertyUser.get("createrId"));
			ASObject c = State.get("Community", Wire.str(propertyUser.get("communtyId")));
			if (State.account(userName) == null || c == null) {
				throw new MessageException("unknown user or community");
			}
			ASObject old = State.get("PropertyUser", (String) propertyUser.get("id"));
			if (old != null && !userName.equalsIgnoreCase(Wire.str(old.get("createrId")))) {
				throw new MessageException("not the author of " + old.get("id"));
			}
			propertyUser.put("createTime", old != null ? old.get("createTime") : new Date());
			propertyUser.put("praiseCount", old != null ? old.get("praiseCount") : 0);
			propertyUser.put("badCount", old != null ? old.get("badCount") : 0);
			propertyUser.put("checkStatus", userName.equalsIgnoreCase(Wire.str(c.get("createAgentNo"))) ? "2" : "0");
			State.put("PropertyUser", propertyUser);
			return out(propertyUser, userName);
		}
	}

	/** Drops the images uploaded for an entry that it does not name. */
	public String clearCommonFiles(String id) {
		ASObject p = State.get("PropertyUser", id);
		for (ASObject cf : State.list("CommonFile", c -> id != null && id.equals(c.get("_relationId")))) {
			String name = (String) cf.get("saveFileName");
			if (p == null || !(name.equals(p.get("companyImgFileName")) || name.equals(p.get("idFrontImgFileName"))
					|| name.equals(p.get("idBackImgFileName")) || name.equals(p.get("wordImgFileName")))) {
				State.remove("CommonFile", (String) cf.get("id"));
				State.files.remove("/getCommonFile/" + name);
			}
		}
		return id;
	}

	public String deletePropertyUser(String id) {
		return State.remove("PropertyUser", id) == null ? null : id;
	}

	private static ASObject entry(String id) {
		ASObject p = State.get("PropertyUser", id);
		if (p == null) {
			throw new MessageException("no entry " + id);
		}
		return p;
	}

	public ASObject addPraiseCount(String id, ASObject praiseUser) {
		return CmsManager.mark("PraiseUser", entry(id), "praiseCount", praiseUser);
	}

	public ASObject addBadCount(String id, ASObject badUser) {
		return CmsManager.mark("BadUser", entry(id), "badCount", badUser);
	}

	public ASObject saveDiscuss(ASObject cmsDiscuss) {
		return CmsManager.discuss(cmsDiscuss, "propertyUser");
	}
}
