// Stand-in for the app's server: rankings (likes received per match type, today and this quarter) and fan clubs.
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.fail;
import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** rankings rows: {matchTypeId, userId, today, quarter}; praiseChat adds to them. */
public class RankingApi {

	static void register() {
		StubServer.METHODS.put("getChatTodayTop", (s, p) -> top(s, arg(p, 0), arg(p, 1), "today", 10));
		StubServer.METHODS.put("getChatQuarterTop", (s, p) -> top(s, arg(p, 0), arg(p, 1), "quarter", 30));
		// getBackingByUserId(ownerId[, myUserId]): the owner's fan club; hasJoin when I own, joined or follow.
		StubServer.METHODS.put("getBackingByUserId", (s, p) -> {
			if (s.user(arg(p, 0)) == null) {
				return fail(1, "用户不存在");
			}
			Map<String, Object> b = s.find("backings", "userId", arg(p, 0));
			if (b == null) {
				return fail(-1, "该用户还没有粉丝团");
			}
			String me = arg(p, 1);
			boolean join = me.equals(arg(p, 0));
			for (Map<String, Object> m : s.where("backingMembers", "backingId", str(b, "id"))) {
				join |= str(m, "userId").equals(me);
			}
			for (Map<String, Object> a : s.where("attentions", "userId", me)) {
				join |= str(a, "toUserId").equals(arg(p, 0));
			}
			return ok("id", str(b, "id"), "name", str(b, "name"), "hasJoin", join ? "1" : "0");
		});
	}

	static void addPraise(Store s, String matchTypeId, String userId) {
		Map<String, Object> row = null;
		for (Map<String, Object> r : s.where("rankings", "matchTypeId", matchTypeId)) {
			if (str(r, "userId").equals(userId)) {
				row = r;
			}
		}
		if (row == null) {
			row = s.insert("rankings", null, "matchTypeId", matchTypeId, "userId", userId, "today", 0, "quarter", 0);
		}
		Store.inc(row, "today", 1);
		Store.inc(row, "quarter", 1);
	}

	private static Map<String, Object> top(Store s, String matchTypeId, String me, final String field, int size) {
		List<Map<String, Object>> rows = s.where("rankings", "matchTypeId", matchTypeId);
		rows.removeIf(r -> Store.num(r, field) <= 0 || s.user(str(r, "userId")) == null);
		rows.sort((a, b) -> Store.num(b, field) != Store.num(a, field) ? Store.num(b, field) - Store.num(a, field)
				: str(a, "userId").compareTo(str(b, "userId")));
		List<Object> list = new ArrayList<Object>();
		int myPraise = 0, myRank = 0;
		for (int k = 0; k < rows.size(); k++) {
			Map<String, Object> r = rows.get(k);
			String id = str(r, "userId");
			if (id.equals(me)) {
				myPraise = Store.num(r, field);
				myRank = k + 1;
			}
			if (k < size) {
				Map<String, Object> u = s.user(id);
				List<Map<String, Object>> chats = s.where("chats", "userId", id);
				chats.removeIf(c -> !str(c, "matchTypeId").equals(matchTypeId));
				Store.newestFirst(chats, "createDate");
				list.add(obj("userId", id, "name", str(u, "name"), "headUrl", str(u, "headUrl"), "signature", str(u, "signature"),
						"praise", String.valueOf(Store.num(r, field)), "talk", chats.isEmpty() ? "" : str(chats.get(0), "content"),
						"rankings", k + 1));
			}
		}
		return ok("myPraise", myPraise, "myRank", myRank, "list", list);
	}
}
