// Stand-in for the app's server: the user centre (profile and its settings, a user's page, my lists).
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.fail;
import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Methods that other areas' screens call too (follows, a user's topics, my entries) are put only
 * if that area has not registered them. telCodes rows: {tel, code}, one live code per phone.
 */
public class MeApi {

	static void register() {
		StubServer.METHODS.put("getUserInfo", (s, p) -> {
			Map<String, Object> u = s.user(arg(p, 0));
			return u == null ? fail(1, "该用户不存在") : user(s, u, true);
		});
		String[][] fields = { { "updateUserName", "name" }, { "updateSex", "sex" }, { "updateSchool", "school" },
				{ "updateProfession", "profession" }, { "updateConstellation", "constellation" }, { "updateBroker", "broker" },
				{ "updateIsPk", "fdIsPK" }, { "updateIsCommentNotice", "fdIsCommentNotice" } };
		for (String[] f : fields) {
			StubServer.METHODS.put(f[0], (s, p) -> {
				Map<String, Object> u = s.user(arg(p, 0));
				if (u == null) {
					return fail(1, "该用户不存在");
				}
				u.put(f[1], arg(p, 1));
				return ok("msg", "设置成功");
			});
		}
		// getCity(provinceCode): the province's cities; a city's code is its id.
		StubServer.METHODS.put("getCity", (s, p) -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : s.where("cities", "parentId", arg(p, 0))) {
				list.add(obj("id", str(c, "id"), "name", str(c, "name"), "code", str(c, "id")));
			}
			return ok("cityList", list);
		});
		StubServer.METHODS.put("updateCity", (s, p) -> {
			Map<String, Object> u = s.user(arg(p, 0));
			Map<String, Object> c = s.find("cities", "id", arg(p, 1));
			if (u == null || c == null) {
				return fail(1, u == null ? "该用户不存在" : "没有该城市");
			}
			u.put("cityId", str(c, "id"));
			u.put("cityName", str(c, "name"));
			return ok("msg", "设置成功");
		});
		// reSetPwd(userId, md5(old), md5(new))
		StubServer.METHODS.put("reSetPwd", (s, p) -> {
			Map<String, Object> u = s.user(arg(p, 0));
			if (u == null) {
				return fail(-2, "该用户不存在");
			}
			if (!str(u, "pwd").equalsIgnoreCase(arg(p, 1))) {
				return fail(-1, "原密码错误");
			}
			u.put("pwd", arg(p, 2).toLowerCase());
			return ok("msg", "密码修改成功");
		});
		StubServer.METHODS.put("resetTelCode", (s, p) -> {
			String tel = arg(p, 0);
			Map<String, Object> other = s.find("users", "tel", tel);
			if (other != null) {
				return fail(2, "该手机号已被绑定");
			}
			s.table("telCodes").removeIf(r -> str(r, "tel").equals(tel));
			String code = String.format("%06d", new java.util.Random().nextInt(1000000));
			s.insert("telCodes", null, "tel", tel, "code", code);
			System.out.println("[stub] SMS to " + tel + ": " + code);
			return ok("msg", "验证码已发送");
		});
		// updateTel(userId, tel, code): "" unbinds the phone; a new phone needs its code.
		StubServer.METHODS.put("updateTel", (s, p) -> {
			Map<String, Object> u = s.user(arg(p, 0));
			if (u == null) {
				return fail(1, "该用户不存在");
			}
			String tel = arg(p, 1);
			if (!tel.isEmpty()) {
				Map<String, Object> c = s.find("telCodes", "tel", tel);
				if (c == null || !str(c, "code").equals(arg(p, 2))) {
					return fail(2, "验证码错误");
				}
				s.table("telCodes").remove(c);
			}
			u.put("tel", tel);
			return ok("size", 1, "msg", tel.isEmpty() ? "解除绑定成功" : "绑定成功");
		});
		StubServer.UPLOADS.put("UploadAction!uploadHeadImg", (s, f, files) -> {
			Map<String, Object> u = s.user(f.get("id"));
			if (u == null || !files.containsKey("file")) {
				return fail(1, u == null ? "该用户不存在" : "请选择图片");
			}
			u.put("headUrl", files.get("file"));
			return ok("msg", "头像上传成功", "headUrl", files.get("file"));
		});
		StubServer.METHODS.put("getChatPraiseByUserId", (s, p) -> {
			Map<String, Object> u = s.user(arg(p, 0));
			if (u == null) {
				return fail(1, "该用户不存在");
			}
			Map<String, Object> full = user(s, u, true);
			return ok("fdUserName", str(u, "name"), "fdUserHeaderUrl", str(u, "headUrl"),
					"fdTotalPraiseCount", full.get("fdTotalPraiseCount"), "fdTodayPraiseCount", full.get("fdTodayPraiseCount"));
		});
		// getChatByUserId(userId, referenceChatId, "N"|"O"): pages of 10, newest first.
		StubServer.METHODS.putIfAbsent("getChatByUserId", (s, p) -> {
			List<Map<String, Object>> rows = s.where("chats", "userId", arg(p, 0));
			Store.newestFirst(rows, "createDate");
			return ok("list", chats(s, Store.pageByRef(rows, arg(p, 1), arg(p, 2), 10)));
		});
		// getMyPkList(userId, "0" | createDate of the last row): my topics in a PK, pages of 10.
		StubServer.METHODS.put("getMyPkList", (s, p) -> {
			List<Map<String, Object>> rows = s.where("chats", "userId", arg(p, 0));
			rows.removeIf(c -> str(c, "pkId").isEmpty() || !before(c, "createDate", arg(p, 1)));
			Store.newestFirst(rows, "createDate");
			return ok("list", chats(s, Store.page(rows, "0", 10)));
		});
		// getMyFans(userId, "0" | date of the last fan): who follows me, newest first, pages of 10.
		StubServer.METHODS.put("getMyFans", (s, p) -> {
			if (s.user(arg(p, 0)) == null) {
				return fail(1, "该用户不存在");
			}
			List<Map<String, Object>> rows = s.where("attentions", "toUserId", arg(p, 0));
			rows.removeIf(a -> !before(a, "date", arg(p, 1)));
			Store.newestFirst(rows, "date");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> a : Store.page(rows, "0", 10)) {
				Map<String, Object> u = s.user(str(a, "userId"));
				list.add(obj("id", str(u, "id"), "name", str(u, "name"), "headUrl", str(u, "headUrl"), "date", str(a, "date")));
			}
			return ok("list", list);
		});
		StubServer.METHODS.putIfAbsent("hasAttention", (s, p) -> ok("hasAttention", attention(s, arg(p, 0), arg(p, 1)) != null));
		StubServer.METHODS.putIfAbsent("attentionUser", (s, p) -> {
			if (s.user(arg(p, 0)) == null || s.user(arg(p, 1)) == null) {
				return fail(1, "该用户不存在");
			}
			if (arg(p, 0).equals(arg(p, 1))) {
				return fail(2, "不能关注自己");
			}
			if (attention(s, arg(p, 0), arg(p, 1)) != null) {
				return fail(3, "您已经关注过了");
			}
			s.insert("attentions", null, "userId", arg(p, 0), "toUserId", arg(p, 1), "date", Store.now());
			return ok("msg", "关注成功");
		});
		StubServer.METHODS.putIfAbsent("cancelAttention", (s, p) -> {
			Map<String, Object> a = attention(s, arg(p, 0), arg(p, 1));
			if (a == null) {
				return fail(1, "您还没有关注");
			}
			s.table("attentions").remove(a);
			return ok("msg", "取消关注成功");
		});
		StubServer.METHODS.putIfAbsent("getMyRematch", (s, p) -> entries(s, "rematches", arg(p, 0), arg(p, 1)));
		StubServer.METHODS.putIfAbsent("getMyFinals", (s, p) -> entries(s, "finals", arg(p, 0), arg(p, 1)));
	}

	/** "0" lets every row through; otherwise only rows dated before the reference. */
	private static boolean before(Map<String, Object> r, String field, String ref) {
		return ref.equals("0") || str(r, field).compareTo(ref) < 0;
	}

	private static List<Object> chats(Store s, List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			list.add(SquareApi.chat(s, c));
		}
		return list;
	}

	static Map<String, Object> attention(Store s, String from, String to) {
		for (Map<String, Object> a : s.where("attentions", "userId", from)) {
			if (str(a, "toUserId").equals(to)) {
				return a;
			}
		}
		return null;
	}

	/** The user's rematch or final entries, pages of 10, in the shape JsonUtils.getMeMatchList reads. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> entries(Store s, String table, String userId, String index) {
		List<Map<String, Object>> rows = s.where(table, "userId", userId);
		Store.newestFirst(rows, "date");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> r : Store.page(rows, index, 10)) {
			String type = str(s.find("matches", "id", str(r, "matchId")), "matchTypeId");
			String series = str(s.find("series", "id", str(r, "seriesId")), "name");
			if (table.equals("rematches")) {
				List<Map<String, Object>> imgs = (List<Map<String, Object>>) r.get("images");
				Map<String, Object> cover = imgs == null || imgs.isEmpty() ? null : imgs.get(0);
				list.add(obj("id", str(cover, "id"), "url", str(cover, "url"), "fdIsVideo", str(r, "isVideo"), "rematchId", str(r, "id"),
						"scene", str(r, "scene"), "seriesId", str(r, "seriesId"), "matchTypeId", type));
			} else {
				list.add(obj("id", str(r, "id"), "zoom", str(r, "zoom"), "imgUrl", str(r, "imgUrl"), "url", str(r, "url"),
						"series", series, "seriesId", str(r, "seriesId"), "matchTypeId", type));
			}
		}
		return ok("list", list);
	}

	/** The user as login answers it (full = false) or as getUserInfo does, with the counts. */
	public static Map<String, Object> user(Store s, Map<String, Object> u, boolean full) {
		String id = str(u, "id");
		Map<String, Object> r = ok("id", id, "code", str(u, "code"), "name", str(u, "name"), "sex", str(u, "sex"),
				"tel", str(u, "tel"), "identity", Store.num(u, "identity"), "integral", Store.num(u, "integral"),
				"area", str(u, "area"), "areaName", str(u, "areaName"), "cityId", str(u, "cityId"),
				"cityName", str(u, "cityName"), "headUrl", str(u, "headUrl"));
		if (full) {
			int today = 0, total = 0, pk = 0;
			String day = Store.now().substring(0, 10);
			for (Map<String, Object> c : s.where("chats", "userId", id)) {
				total += Store.num(c, "praiseCount");
				pk += str(c, "pkId").isEmpty() ? 0 : 1;
				for (Map<String, Object> pr : s.where("praises", "chatId", str(c, "id"))) {
					today += str(pr, "date").startsWith(day) ? 1 : 0;
				}
			}
			for (String k : new String[] { "birthday", "school", "profession", "broker", "constellation", "fdIsPK", "fdIsCommentNotice" }) {
				r.put(k, str(u, k));
			}
			r.put("fdTodayPraiseCount", today);
			r.put("fdTotalPraiseCount", total);
			r.put("chatCount", s.where("chats", "userId", id).size());
			r.put("chatPkCount", pk);
			r.put("taskCount", s.where("rematches", "userId", id).size());
			r.put("myAttertionCount", s.where("attentions", "userId", id).size());
			r.put("beAttertionCount", s.where("attentions", "toUserId", id).size());
		}
		return r;
	}
}
