// Stand-in for the app's server: the knowledge centre (items of type A, I and V, their replies).
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.fail;
import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowledgeApi {

	static void register() {
		// getInfo(type, referenceId, "N"|"O", keyword): pages of 15, newest first.
		StubServer.METHODS.put("getInfo", (s, p) -> {
			List<Map<String, Object>> rows = s.where("infos", "type", arg(p, 0).toUpperCase());
			String word = arg(p, 3);
			rows.removeIf(r -> !(str(r, "title") + str(r, "content")).contains(word));
			Store.newestFirst(rows, "datetime");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> r : Store.pageByRef(rows, arg(p, 1), arg(p, 2), 15)) {
				list.add(info(s, r));
			}
			return ok("list", list);
		});
		// getReply(infoId, replyId, "N"|"O"): pages of 10, newest first; an empty page is status -2.
		StubServer.METHODS.put("getReply", (s, p) -> {
			List<Map<String, Object>> all = s.where("infoReplies", "infoId", arg(p, 0));
			Store.newestFirst(all, "date");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> r : Store.pageByRef(all, arg(p, 1), arg(p, 2), 10)) {
				Map<String, Object> u = s.user(str(r, "userId")), to = s.user(str(r, "toUserId"));
				list.add(obj("id", str(r, "id"), "topicId", str(r, "infoId"), "replierId", str(r, "userId"),
						"replierName", str(u, "name"), "replierHead", str(u, "headUrl"), "replyContent", str(r, "content"),
						"replyTime", str(r, "date"), "toUserId", str(r, "toUserId"), "toUserName", str(to, "name"),
						"postNum", all.size() - all.indexOf(r), "replyType", str(r, "replyType")));
			}
			return list.isEmpty() ? fail(-2, "没有更多回复") : ok("list", list);
		});
		// addReply(infoId, content, type, userId, toUserId, replyType)
		StubServer.METHODS.put("addReply", (s, p) -> {
			if (s.find("infos", "id", arg(p, 0)) == null) {
				return fail(1, "资讯不存在");
			}
			if (s.user(arg(p, 3)) == null) {
				return fail(2, "请先登录");
			}
			if (arg(p, 1).trim().isEmpty()) {
				return fail(3, "回复内容不能为空");
			}
			Map<String, Object> r = s.insert("infoReplies", "ir", "infoId", arg(p, 0), "userId", arg(p, 3), "content",
					arg(p, 1), "toUserId", arg(p, 4), "date", Store.now(), "replyType", arg(p, 5));
			return ok("id", str(r, "id"));
		});
		StubServer.METHODS.put("delReply", (s, p) -> {
			Map<String, Object> r = s.find("infoReplies", "id", arg(p, 0));
			if (r == null) {
				return fail(1, "回复不存在");
			}
			s.table("infoReplies").remove(r);
			return ok();
		});
		// isMyFavorites(infoId, userId), setMyFavorites(infoId, userId, "I"|"V", "1" add | "0" remove)
		StubServer.METHODS.put("isMyFavorites", (s, p) -> {
			if (s.user(arg(p, 1)) == null) {
				return fail(1, "用户不存在");
			}
			return ok("isMyFavorites", favorite(s, arg(p, 0), arg(p, 1)) == null ? "0" : "1");
		});
		StubServer.METHODS.put("setMyFavorites", (s, p) -> {
			if (s.find("infos", "id", arg(p, 0)) == null) {
				return fail(1, "资讯不存在");
			}
			if (s.user(arg(p, 1)) == null) {
				return fail(2, "请先登录");
			}
			Map<String, Object> f = favorite(s, arg(p, 0), arg(p, 1));
			if ("1".equals(arg(p, 3)) && f == null) {
				s.insert("favorites", null, "userId", arg(p, 1), "infoId", arg(p, 0), "type", arg(p, 2), "date", Store.now());
			} else if ("0".equals(arg(p, 3)) && f != null) {
				s.table("favorites").remove(f);
			}
			return ok();
		});
		// getMyFavorites(userId, datetime, "O"): pages of 10, newest first, older than datetime ("0": from the top).
		StubServer.METHODS.put("getMyFavorites", (s, p) -> {
			if (s.user(arg(p, 0)) == null) {
				return fail(1, "请先登录");
			}
			List<Map<String, Object>> favs = s.where("favorites", "userId", arg(p, 0));
			Store.newestFirst(favs, "date");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> f : favs) {
				Map<String, Object> i = s.find("infos", "id", str(f, "infoId"));
				if (i != null && list.size() < 10 && ("0".equals(arg(p, 1)) || str(f, "date").compareTo(arg(p, 1)) < 0)) {
					Map<String, Object> m = info(s, i);
					m.put("datetime", str(f, "date"));
					list.add(m);
				}
			}
			return ok("list", list);
		});
		// searchCelebrity(keyword): items of every type whose title, subtitle or content holds it.
		StubServer.METHODS.put("searchCelebrity", (s, p) -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(s.table("infos"));
			rows.removeIf(r -> !(str(r, "title") + str(r, "subTitle") + str(r, "content")).contains(arg(p, 0).trim()));
			Store.newestFirst(rows, "datetime");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> r : rows) {
				list.add(info(s, r));
			}
			return ok("list", list);
		});
		StubServer.METHODS.put("addVideoViewCount", (s, p) -> {
			Map<String, Object> i = s.find("infos", "id", arg(p, 1));
			if (i == null) {
				return fail(1, "视频不存在");
			}
			Store.inc(i, "viewcount", 1);
			return ok("viewcount", Store.num(i, "viewcount"));
		});
	}

	private static Map<String, Object> favorite(Store s, String infoId, String userId) {
		for (Map<String, Object> f : s.where("favorites", "userId", userId)) {
			if (str(f, "infoId").equals(infoId)) {
				return f;
			}
		}
		return null;
	}

	public static Map<String, Object> info(Store s, Map<String, Object> r) {
		return obj("id", str(r, "id"), "type", str(r, "type"), "title", str(r, "title"), "subTitle", str(r, "subTitle"),
				"content", str(r, "content"), "imgUrl", str(r, "imgUrl"), "zoom", str(r, "zoom"),
				"reply", s.where("infoReplies", "infoId", str(r, "id")).size(), "datetime", str(r, "datetime"),
				"viewcount", Store.num(r, "viewcount"), "level", Store.num(r, "level"));
	}
}
