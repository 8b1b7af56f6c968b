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
		StubServer.METHODS.put("getJoinBackings", (s, p) -> clubs(s, arg(p, 0), true));
		StubServer.METHODS.put("getRecommendList", (s, p) -> clubs(s, arg(p, 0), false));
		// addBacking / exitBacking(userId, backingId)
		StubServer.METHODS.put("addBacking", (s, p) -> {
			Map<String, Object> b = s.find("backings", "id", arg(p, 1));
			if (s.user(arg(p, 0)) == null || b == null) {
				return fail(1, "粉丝团不存在");
			}
			if (str(b, "userId").equals(arg(p, 0)) || member(s, arg(p, 1), arg(p, 0)) != null) {
				return fail(2, "你已在该粉丝团中");
			}
			s.insert("backingMembers", null, "backingId", arg(p, 1), "userId", arg(p, 0), "date", Store.now());
			return ok("msg", "加入成功");
		});
		StubServer.METHODS.put("exitBacking", (s, p) -> {
			Map<String, Object> m = member(s, arg(p, 1), arg(p, 0));
			if (m == null) {
				return fail(1, "你还没有加入该粉丝团");
			}
			s.table("backingMembers").remove(m);
			return ok("msg", "已退出");
		});
		// getBackingChat(backingId, referenceId, "N"|"O"): the club's topics, newest first, pages of 10.
		StubServer.METHODS.put("getBackingChat", (s, p) -> {
			if (s.find("backings", "id", arg(p, 0)) == null) {
				return fail(1, "粉丝团不存在");
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : page(s, "backingChats", "backingId", arg(p, 0), arg(p, 1), arg(p, 2))) {
				Map<String, Object> u = s.user(str(c, "userId"));
				list.add(obj("id", str(c, "id"), "title", str(c, "title"), "userId", str(c, "userId"), "userName", str(u, "name"),
						"userHead", str(u, "headUrl"), "credit", String.valueOf(Store.num(u, "integral")),
						"viewCount", String.valueOf(Store.num(c, "viewCount")), "replyNum", String.valueOf(replies(s, c).size()),
						"createTime", str(c, "date")));
			}
			return list.isEmpty() && !arg(p, 1).equals("0") ? fail(-1, "没有更多话题") : ok("list", list);
		});
		// getBackingChatDetail(topicId): counts a view.
		StubServer.METHODS.put("getBackingChatDetail", (s, p) -> {
			Map<String, Object> c = s.find("backingChats", "id", arg(p, 0));
			if (c == null) {
				return fail(1, "话题不存在");
			}
			Store.inc(c, "viewCount", 1);
			Map<String, Object> u = s.user(str(c, "userId"));
			return ok("id", str(c, "id"), "title", str(c, "title"), "userId", str(c, "userId"), "userName", str(u, "name"),
					"userHead", str(u, "headUrl"), "viewCount", String.valueOf(Store.num(c, "viewCount")),
					"replyNum", String.valueOf(replies(s, c).size()), "createTime", str(c, "date"), "content", str(c, "content"),
					"fileUrl", str(c, "fileUrl"));
		});
		// getBackingChatReply(topicId, referenceId, "N"|"O"): newest first; postNum is the floor in posting order.
		StubServer.METHODS.put("getBackingChatReply", (s, p) -> {
			List<Map<String, Object>> all = replies(s, s.find("backingChats", "id", arg(p, 0)));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> r : page(s, "backingReplies", "backingChatId", arg(p, 0), arg(p, 1), arg(p, 2))) {
				Map<String, Object> u = s.user(str(r, "userId"));
				list.add(obj("id", str(r, "id"), "topicId", arg(p, 0), "replierId", str(r, "userId"), "replierName", str(u, "name"),
						"replierHead", str(u, "headUrl"), "replyContent", str(r, "content"), "replyTime", str(r, "date"),
						"toUserId", str(r, "toUserId"), "toUserName", str(s.user(str(r, "toUserId")), "name"),
						"postNum", all.size() - all.indexOf(r), "replyType", str(r, "replyType")));
			}
			return list.isEmpty() ? fail(-1, "没有更多回复") : ok("list", list);
		});
		// addBackingChatReply(topicId, content, userId, toUserId, replyType)
		StubServer.METHODS.put("addBackingChatReply", (s, p) -> {
			if (s.user(arg(p, 2)) == null) {
				return fail(2, "请先登录");
			}
			if (s.find("backingChats", "id", arg(p, 0)) == null) {
				return fail(1, "话题不存在");
			}
			if (arg(p, 1).trim().isEmpty()) {
				return fail(1, "回复内容不能为空");
			}
			s.insert("backingReplies", "br", "backingChatId", arg(p, 0), "userId", arg(p, 2), "content", arg(p, 1),
					"toUserId", arg(p, 3), "replyType", arg(p, 4), "date", Store.now());
			return ok("msg", "回复成功");
		});
		StubServer.METHODS.put("delBackingChatReply", (s, p) -> {
			Map<String, Object> r = s.find("backingReplies", "id", arg(p, 0));
			if (r == null) {
				return fail(1, "回复不存在");
			}
			s.table("backingReplies").remove(r);
			return ok("msg", "删除成功");
		});
		// multipart: backingId, userId, title, content and the photo "path"
		StubServer.UPLOADS.put("BackingChatAction!addBackingChat", (s, f, files) -> {
			if (s.user(f.get("userId")) == null) {
				return fail(2, "请先登录");
			}
			if (s.find("backings", "id", String.valueOf(f.get("backingId"))) == null) {
				return fail(1, "粉丝团不存在");
			}
			if (String.valueOf(f.get("title")).trim().isEmpty() || String.valueOf(f.get("content")).trim().isEmpty()) {
				return fail(1, "请填写标题和内容");
			}
			Map<String, Object> c = s.insert("backingChats", "bc", "backingId", f.get("backingId"), "userId", f.get("userId"),
					"title", f.get("title"), "content", f.get("content"), "fileUrl", files.containsKey("path") ? files.get("path") : "",
					"viewCount", 0, "date", Store.now());
			return ok("msg", "发布成功", "id", str(c, "id"));
		});
		StubServer.METHODS.put("searchNetHot", (s, p) -> search(s, arg(p, 0), true));
		StubServer.METHODS.put("searchAppUser", (s, p) -> search(s, arg(p, 0), false));
	}

	private static Map<String, Object> member(Store s, String backingId, String userId) {
		for (Map<String, Object> m : s.where("backingMembers", "backingId", backingId)) {
			if (str(m, "userId").equals(userId)) {
				return m;
			}
		}
		return null;
	}

	/** The clubs the user joined, or (joined = false) the others not the user's own, most members first. */
	private static Map<String, Object> clubs(Store s, String userId, boolean joined) {
		if (s.user(userId) == null) {
			return fail(2, "请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(s.table("backings"));
		rows.removeIf(b -> (member(s, str(b, "id"), userId) != null) != joined || str(b, "userId").equals(userId));
		rows.sort((a, b) -> s.where("backingMembers", "backingId", str(b, "id")).size()
				- s.where("backingMembers", "backingId", str(a, "id")).size());
		String day = Store.now().substring(0, 10);
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> b : rows) {
			List<Map<String, Object>> today = s.where("backingChats", "backingId", str(b, "id"));
			today.removeIf(c -> !str(c, "date").startsWith(day));
			list.add(obj("fdId", str(b, "id"), "fdName", str(b, "name"),
					"fdFollows", String.valueOf(s.where("backingMembers", "backingId", str(b, "id")).size()),
					"fdTopic", String.valueOf(today.size()), "fdUserId", str(b, "userId"),
					"fdUserName", str(s.user(str(b, "userId")), "name"), "fdHeadUrl", str(b, "headUrl")));
		}
		return ok("list", list);
	}

	private static List<Map<String, Object>> page(Store s, String table, String field, String value, String ref, String forward) {
		List<Map<String, Object>> rows = s.where(table, field, value);
		Store.newestFirst(rows, "date");
		return Store.pageByRef(rows, ref, forward, 10);
	}

	private static List<Map<String, Object>> replies(Store s, Map<String, Object> chat) {
		List<Map<String, Object>> rows = s.where("backingReplies", "backingChatId", str(chat, "id"));
		Store.newestFirst(rows, "date");
		return rows;
	}

	/** Users whose name holds the word; hot = only those on a ranking, most quarter likes first. */
	private static Map<String, Object> search(Store s, String word, boolean hot) {
		if (word.trim().isEmpty()) {
			return fail(1, "请输入要搜索的内容");
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>(s.table("users"));
		users.removeIf(u -> !str(u, "name").contains(word.trim()) && (hot || !str(u, "code").equals(word.trim()))
				|| hot && quarter(s, str(u, "id")) == 0);
		if (hot) {
			users.sort((a, b) -> quarter(s, str(b, "id")) - quarter(s, str(a, "id")));
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> u : users) {
			list.add(obj("fdUserId", str(u, "id"), "fdUserName", str(u, "name"), "fdHeadUrl", str(u, "headUrl")));
		}
		return ok("list", list);
	}

	private static int quarter(Store s, String userId) {
		int n = 0;
		for (Map<String, Object> r : s.where("rankings", "userId", userId)) {
			n += Store.num(r, "quarter");
		}
		return n;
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
