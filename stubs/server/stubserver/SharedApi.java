// Stand-in for the app's server: methods shared by several tabs (ads, app settings, channels = match types).
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.fail;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ads have a place: W welcome, C ranking, G match, I knowledge, P PK; an optional matchTypeId
 * narrows them. fdUrlType 0 opens webUrl, 1/2/3 the knowledge item infoId (A/I/V).
 * Match types list the tabs they show in as "modules": 0 square, 1 match, 2 ranking.
 */
public class SharedApi {

	static void register() {
		StubServer.METHODS.put("getWelcomeAdList", (s, p) -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> a : s.where("ads", "place", "W")) {
				Map<String, Object> m = obj("fdId", str(a, "id"), "fdType", str(a, "type"), "fdAndroidPicUrl", str(a, "url"),
						"webUrl", str(a, "webUrl"), "fdUrlType", str(a, "urlType"));
				info(s, a, m);
				list.add(m);
			}
			return ok("hasAd", list.isEmpty() ? 0 : 1, "list", list);
		});
		StubServer.METHODS.put("getAdv", (s, p) -> {
			String type = arg(p, 1);
			Map<String, Object> match = s.find("matches", "id", type);
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> a : s.where("ads", "place", arg(p, 0))) {
				String t = str(a, "matchTypeId");
				if (t.isEmpty() || type.isEmpty() || t.equals(type) || t.equals(str(match, "matchTypeId"))) {
					Map<String, Object> m = obj("fdAdId", str(a, "id"), "fdTopicId", str(a, "topicId"), "fdType", str(a, "type"),
							"url", str(a, "url"), "webUrl", str(a, "webUrl"), "fdUrlType", str(a, "urlType"), "count", Store.num(a, "count"));
					info(s, a, m);
					list.add(m);
				}
			}
			return ok("list", list);
		});
		StubServer.METHODS.put("viewAdv", (s, p) -> {
			Map<String, Object> a = s.find("ads", "id", arg(p, 0));
			if (a == null) {
				return fail(1, "广告不存在");
			}
			if (s.user(arg(p, 3)) == null) {
				return fail(2, "用户不存在");
			}
			Store.inc(a, "count", 1);
			s.insert("adViews", null, "adId", arg(p, 0), "topicId", arg(p, 1), "type", arg(p, 2), "userId", arg(p, 3), "date", Store.now());
			return ok("count", Store.num(a, "count"));
		});
		StubServer.METHODS.put("getAppConfig", (s, p) -> {
			Map<String, Object> c = s.find("config", "key", arg(p, 0));
			return c == null ? fail(1, "没有该配置") : ok("value", str(c, "value"));
		});
		StubServer.METHODS.put("getMatchTypeList", (s, p) -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> t : s.table("matchTypes")) {
				if (inModule(t, arg(p, 0))) {
					list.add(obj("id", str(t, "id"), "name", str(t, "name"), "fdIsVideo", str(t, "isVideo")));
				}
			}
			// Then the big types that hold one of them, without fdIsVideo: the app shows such a channel
			// as the list of its match types.
			for (Map<String, Object> b : s.table("bigTypes")) {
				if (s.where("matchTypes", "bigTypeId", str(b, "id")).stream().anyMatch(t -> inModule(t, arg(p, 0)))) {
					list.add(obj("id", str(b, "id"), "name", str(b, "name")));
				}
			}
			Map<String, Object> r = ok("list", list);
			if (arg(p, 0).equals("2")) {
				r.put("todayTopName", s.config("todayTopName"));
				r.put("quarterTopName", s.config("quarterTopName"));
			}
			return r;
		});
		StubServer.METHODS.put("getMatchTypeByBigTypeId", (s, p) -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> t : s.where("matchTypes", "bigTypeId", arg(p, 0))) {
				list.add(obj("fdId", str(t, "id"), "fdName", str(t, "name"), "fdFileUrl", str(t, "fileUrl"),
						"fdHasAdUrl", str(t, "adUrl").isEmpty() ? "0" : "1", "fdAdUrl", str(t, "adUrl"), "fdDesc", str(t, "desc")));
			}
			return ok("list", list);
		});
		StubServer.METHODS.put("searchMatchType", (s, p) -> {
			String word = arg(p, 1).toLowerCase();
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> b : s.table("bigTypes")) {
				List<Object> types = new ArrayList<Object>();
				for (Map<String, Object> t : s.where("matchTypes", "bigTypeId", str(b, "id"))) {
					if (inModule(t, arg(p, 0)) && str(t, "name").toLowerCase().contains(word)) {
						types.add(obj("fdId", str(t, "id"), "fdName", str(t, "name"), "fdFileUrl", str(t, "fileUrl")));
					}
				}
				if (!types.isEmpty()) {
					list.add(obj("fdId", str(b, "id"), "fdName", str(b, "name"), "listMatchType", types));
				}
			}
			return ok("list", list);
		});
		// shareLog(type, id, userId) from the share sheet; (id, userId) from the match screens.
		StubServer.METHODS.put("shareLog", (s, p) -> {
			boolean typed = p.size() > 2;
			String user = arg(p, typed ? 2 : 1);
			if (s.user(user) == null) {
				return fail(1, "用户不存在");
			}
			s.insert("shareLogs", null, "type", typed ? arg(p, 0) : "", "targetId", arg(p, typed ? 1 : 0), "userId", user,
					"date", Store.now());
			return ok();
		});
		// addIllegal(topicId, reported user id, tipsterId, reason, module)
		StubServer.METHODS.put("addIllegal", (s, p) -> {
			if (s.user(arg(p, 2)) == null) {
				return fail(1, "请先登录");
			}
			if (arg(p, 3).trim().isEmpty()) {
				return fail(2, "请输入举报原因");
			}
			s.insert("illegals", "il", "topicId", arg(p, 0), "replyId", arg(p, 1), "userId", arg(p, 2), "content", arg(p, 3),
					"module", arg(p, 4), "date", Store.now());
			return ok("msg", "举报成功");
		});
	}

	static boolean inModule(Map<String, Object> matchType, String module) {
		return ("," + str(matchType, "modules") + ",").contains("," + module + ",");
	}

	private static void info(Store s, Map<String, Object> ad, Map<String, Object> m) {
		Map<String, Object> i = s.find("infos", "id", str(ad, "infoId"));
		if (i != null) {
			m.put("info", KnowledgeApi.info(s, i));
		}
	}
}
