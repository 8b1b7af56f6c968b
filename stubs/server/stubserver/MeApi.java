// Stand-in for the app's server: the user centre (profile, a user's page, my lists, letters and messages, points).
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.fail;
import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** telCodes rows: {tel, code}, one live code per phone. */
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
		// getMyPkList(userId, "0" | createDate of the last row): my topics in a four-person or a
		// one-to-one PK, pages of 10.
		StubServer.METHODS.put("getMyPkList", (s, p) -> {
			List<Map<String, Object>> rows = s.where("chats", "userId", arg(p, 0));
			rows.removeIf(c -> str(c, "pkId").isEmpty() && PkApi.pkOf(s, "1", str(c, "id")) == null
					|| !before(c, "createDate", arg(p, 1)));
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
		registerMessages();
		registerPoints();
	}

	/** Letters, system messages (sysDelivered: which user's app has fetched which message), tokens, version. */
	private static void registerMessages() {
		// sendIm(fromUserId, toUserId, content): the recipient's push carries {"type":"8","id":letterId}.
		StubServer.METHODS.put("sendIm", (s, p) -> {
			if (s.user(arg(p, 0)) == null || s.user(arg(p, 1)) == null) {
				return fail(1, "该用户不存在");
			}
			if (arg(p, 2).trim().isEmpty()) {
				return fail(2, "不能发送空消息");
			}
			Map<String, Object> l = s.insert("letters", "l", "fromUserId", arg(p, 0), "toUserId", arg(p, 1), "content", arg(p, 2),
					"date", Store.now());
			return ok("id", l.get("id"), "datetime", l.get("date"));
		});
		StubServer.METHODS.put("getIm", (s, p) -> {
			Map<String, Object> l = s.find("letters", "id", arg(p, 0));
			if (l == null) {
				return fail(1, "私信不存在");
			}
			Map<String, Object> from = s.user(str(l, "fromUserId"));
			return ok("content", str(l, "content"), "fromId", str(from, "id"), "fromName", str(from, "name"),
					"fromHeadUrl", str(from, "headUrl"), "datetime", str(l, "date"), "toId", str(l, "toUserId"));
		});
		// sysImId(messageId): the message a push of {"type":"10","id":messageId} names.
		StubServer.METHODS.put("sysImId", (s, p) -> {
			Map<String, Object> m = s.find("sysMessages", "id", arg(p, 0));
			if (m == null) {
				return fail(1, "通知不存在");
			}
			delivered(s, m, str(m, "userId"));
			Map<String, Object> r = ok();
			r.putAll(sysMessage(m, str(m, "userId")));
			return r;
		});
		// sysIm(userId): the user's messages (and those to everyone) not fetched before.
		StubServer.METHODS.put("sysIm", (s, p) -> {
			if (s.user(arg(p, 0)) == null) {
				return fail(1, "该用户不存在");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.table("sysMessages")) {
				if ((str(m, "userId").isEmpty() || str(m, "userId").equals(arg(p, 0))) && delivered(s, m, arg(p, 0))) {
					rows.add(m);
				}
			}
			rows.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> m : rows) {
				list.add(sysMessage(m, arg(p, 0)));
			}
			return ok("list", list);
		});
		// getSysImDetail(fdType, id): 1 a topic, 2 an entry, 3 a final.
		StubServer.METHODS.put("getSysImDetail", (s, p) -> {
			String type = arg(p, 0);
			Map<String, Object> r = s.find(type.equals("1") ? "chats" : type.equals("2") ? "rematches" : "finals", "id", arg(p, 1));
			if (r == null || !(type.equals("1") || type.equals("2") || type.equals("3"))) {
				return fail(1, "该内容已不存在");
			}
			if (type.equals("1")) {
				return ok("detail", SquareApi.chat(s, r));
			}
			String matchType = str(s.find("matches", "id", str(r, "matchId")), "matchTypeId");
			return ok("detail", obj("fdId", str(r, "id"), "fdMatchTypeId", matchType),
					"model", type.equals("2") ? obj("fdIsVideo", str(r, "isVideo")) : obj());
		});
		// getToken(code, md5(password)): a token for the task and coupon pages.
		StubServer.METHODS.put("getToken", (s, p) -> {
			Map<String, Object> u = s.find("users", "code", arg(p, 0));
			if (u == null || !str(u, "pwd").equalsIgnoreCase(arg(p, 1))) {
				return fail(1, "用户名或密码错误");
			}
			Map<String, Object> t = s.insert("tokens", "tk", "userId", str(u, "id"), "name", str(u, "name"));
			return ok("token", t.get("id"));
		});
		StubServer.METHODS.put("getSweepUserInfo", (s, p) -> {
			Map<String, Object> u = s.user(arg(p, 0));
			return u == null ? fail(1, "没有找到该用户") : ok("fdName", str(u, "name"), "fdHeadUrl", str(u, "headUrl"));
		});
		// getTerminalVersion(terminal): answered without a status, which the app reads as an error.
		StubServer.METHODS.put("getTerminalVersion", (s, p) -> {
			Map<String, Object> v = s.find("versions", "type", arg(p, 0));
			return v == null ? fail(1, "没有该终端的版本") : obj("version", str(v, "version"), "url", str(v, "url"),
					"force", Store.num(v, "force"), "mustLogin", Store.num(v, "mustLogin"));
		});
	}

	/** True the first time the user fetches the message, which is then marked as fetched. */
	private static boolean delivered(Store s, Map<String, Object> m, String userId) {
		for (Map<String, Object> d : s.where("sysDelivered", "msgId", str(m, "id"))) {
			if (str(d, "userId").equals(userId)) {
				return false;
			}
		}
		s.insert("sysDelivered", null, "msgId", str(m, "id"), "userId", userId);
		return true;
	}

	private static Map<String, Object> sysMessage(Map<String, Object> m, String userId) {
		return obj("id", str(m, "id"), "content", str(m, "content"), "datetime", str(m, "date"), "userId", userId,
				"fdType", str(m, "type"), "fdTopicId", str(m, "topicId"));
	}

	/** Goods, addresses (sex "m"/"f") and orders, which take points from users.integral. */
	private static void registerPoints() {
		// getAppGoodsList(referenceGoodsId, "N"|"O"): pages of 10, newest first.
		StubServer.METHODS.put("getAppGoodsList", (s, p) -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(s.table("goods"));
			Store.newestFirst(rows, "createDate");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> g : Store.pageByRef(rows, arg(p, 0).isEmpty() ? "0" : arg(p, 0), arg(p, 1), 10)) {
				list.add(obj("fdId", str(g, "id"), "fdThumbnailUrl", str(g, "thumbnailUrl"), "fdImageUrl", str(g, "imageUrl"),
						"fdGoodsName", str(g, "name"), "fdIntegral", Store.num(g, "integral"), "fdPrice", str(g, "price"),
						"fdGoodsDesc", "http://app.sportsquare.example/app_match/GoodsAction!toDetail.action?fdId=" + str(g, "id"),
						"fdCreateDate", str(g, "createDate")));
			}
			return ok("list", list);
		});
		StubServer.METHODS.put("getAppUserAddressList", (s, p) -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> a : s.where("addresses", "userId", arg(p, 0))) {
				list.add(obj("fdId", str(a, "id"), "fdConsignee", str(a, "consignee"), "fdSex", sex(a), "fdTel", str(a, "tel"),
						"fdAddress", str(a, "address")));
			}
			return ok("list", list);
		});
		// saveOrUpdateAppUserAddress(addressId or "", userId, consignee, sex, tel, address)
		StubServer.METHODS.put("saveOrUpdateAppUserAddress", (s, p) -> {
			if (s.user(arg(p, 1)) == null) {
				return fail(1, "该用户不存在");
			}
			Map<String, Object> a = arg(p, 0).isEmpty() ? s.insert("addresses", "ad", "userId", arg(p, 1)) : address(s, arg(p, 1), arg(p, 0));
			if (a == null) {
				return fail(2, "地址不存在");
			}
			a.putAll(obj("consignee", arg(p, 2), "sex", arg(p, 3), "tel", arg(p, 4), "address", arg(p, 5)));
			return ok("msg", "保存成功", "fdId", a.get("id"));
		});
		StubServer.METHODS.put("deleteAppUserAddress", (s, p) -> {
			Map<String, Object> a = address(s, arg(p, 0), arg(p, 1));
			if (a == null) {
				return fail(1, "地址不存在");
			}
			s.table("addresses").remove(a);
			return ok("msg", "删除成功");
		});
		// saveOrUpdateAppOrder("", userId, goodsId, addressId): takes the goods' points.
		StubServer.METHODS.put("saveOrUpdateAppOrder", (s, p) -> {
			Map<String, Object> u = s.user(arg(p, 1));
			Map<String, Object> g = s.find("goods", "id", arg(p, 2));
			Map<String, Object> a = address(s, arg(p, 1), arg(p, 3));
			if (u == null || g == null || a == null) {
				return fail(1, u == null ? "该用户不存在" : g == null ? "该商品已下架" : "请选择收货地址");
			}
			int cost = Store.num(g, "integral");
			if (Store.num(u, "integral") < cost) {
				return fail(2, "积分不足");
			}
			Store.inc(u, "integral", -cost);
			String id = s.newId("o");
			s.insert("orders", null, "id", id, "orderNo", "NO" + id.substring(1), "userId", str(u, "id"), "goodsId", str(g, "id"),
					"addressId", str(a, "id"), "integral", cost, "status", "0", "expressName", "", "expressNo", "",
					"consignee", str(a, "consignee"), "sex", sex(a), "tel", str(a, "tel"), "address", str(a, "address"),
					"date", Store.now());
			return ok("msg", "兑换成功");
		});
		StubServer.METHODS.put("getAppOrderList", (s, p) -> {
			List<Map<String, Object>> rows = s.where("orders", "userId", arg(p, 0));
			Store.newestFirst(rows, "date");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> o : rows) {
				Map<String, Object> g = s.find("goods", "id", str(o, "goodsId"));
				list.add(obj("fdId", str(o, "id"), "fdOrderNo", str(o, "orderNo"), "fdGoodsId", str(o, "goodsId"),
						"fdAddressId", str(o, "addressId"), "fdThumbnailUrl", str(g, "thumbnailUrl"), "fdImageUrl", str(g, "imageUrl"),
						"fdIntegral", Store.num(o, "integral"), "fdGoodsNo", str(g, "id"), "fdGoodsName", str(g, "name"),
						"fdExpressName", str(o, "expressName"), "fdExpressNo", str(o, "expressNo"), "fdStatus", str(o, "status"),
						"fdConsignee", str(o, "consignee"), "fdSex", str(o, "sex"), "fdTel", str(o, "tel"), "fdAddress", str(o, "address")));
			}
			return ok("list", list);
		});
	}

	private static Map<String, Object> address(Store s, String userId, String id) {
		Map<String, Object> a = s.find("addresses", "id", id);
		return a != null && str(a, "userId").equals(userId) ? a : null;
	}

	/** The app's m/f; seed rows may say 男/女. */
	private static String sex(Map<String, Object> a) {
		String sex = str(a, "sex");
		return sex.equals("男") ? "m" : sex.equals("女") ? "f" : sex;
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
