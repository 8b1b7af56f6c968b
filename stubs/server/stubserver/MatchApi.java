// Stand-in for the app's server: matches (rounds of a match type), their entries (rematches) and finals.
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.fail;
import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.str;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * matchStatus: 1-2 entering open, 3 rematch running, 4 rematch over, 5 final, 6 over.
 * A rematch (entry) has images [{id, url, sceneName, good}]; series are the boy/girl groups.
 * Votes are signed: Base64(3DES-ECB(md5hex(id + "|" + userId))) with the key shared with the app.
 */
public class MatchApi {

	private static final String KEY = "lanlelio-sanfu-match-key";

	static void register() {
		StubServer.METHODS.put("getDefalutMatchType", (s, p) -> {
			List<Map<String, Object>> rows = s.where("matches", "matchTypeId", arg(p, 0));
			if (rows.isEmpty() && s.find("matches", "id", arg(p, 0)) != null) {
				rows.add(s.find("matches", "id", arg(p, 0)));
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> m : rows) {
				list.add(obj("id", str(m, "id"), "name", str(m, "name"), "matchStatus", Store.num(m, "matchStatus")));
			}
			return ok("list", list);
		});
		// hasEnrollRematch(matchId or matchTypeId, userId): 0 with "" (entering open) or with the id of the
		// user's entry whose photos never arrived; 1 when entered already or entering is closed.
		StubServer.METHODS.put("hasEnrollRematch", (s, p) -> {
			Map<String, Object> m = match(s, arg(p, 0));
			if (s.user(arg(p, 1)) == null) {
				return fail(2, "请先登录");
			}
			if (m == null) {
				return fail(2, "没有该赛事");
			}
			String video = str(s.find("matchTypes", "id", str(m, "matchTypeId")), "isVideo");
			Map<String, Object> r = entry(s, m, arg(p, 1));
			if (r != null) {
				return images(r).isEmpty() ? ok("fdRematchId", str(r, "id"), "fdIsVideo", video) : fail(1, "您已报名参赛");
			}
			return open(m) ? ok("fdRematchId", "", "fdIsVideo", video) : fail(1, "本轮比赛报名已截止");
		});
		StubServer.METHODS.put("getScene", (s, p) -> {
			Map<String, Object> m = match(s, arg(p, 1));
			String type = m == null ? arg(p, 1) : str(m, "matchTypeId");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> sc : s.where("scenes", "matchTypeId", type)) {
				if (str(sc, "seriesId").equals(arg(p, 0))) {
					list.add(obj("sceneId", str(sc, "id"), "sceneName", str(sc, "name")));
				}
			}
			return ok("list", list);
		});
		// enrollRematch(matchTypeId, matchTypeName, userId, content, seriesId, seriesName): the photos follow by upload.
		StubServer.METHODS.put("enrollRematch", (s, p) -> {
			Map<String, Object> m = match(s, arg(p, 0));
			Map<String, Object> refused = refuseEntry(s, m, arg(p, 2), arg(p, 3), arg(p, 4));
			if (refused != null) {
				return refused;
			}
			Map<String, Object> r = s.insert("rematches", "r", "matchId", str(m, "id"), "userId", arg(p, 2), "seriesId", arg(p, 4),
					"scene", "", "content", arg(p, 3), "isVideo", "0", "videoUrl", "", "good", 0, "date", Store.now(),
					"images", new ArrayList<Object>());
			return ok("fdRematchId", str(r, "id"), "msg", "报名成功");
		});
		StubServer.UPLOADS.put("UploadAction!uploadRematch", (s, f, files) -> {
			Map<String, Object> r = s.find("rematches", "id", fld(f, "rematchId"));
			if (r == null) {
				return fail(1, "参赛信息不存在");
			}
			if (!files.containsKey("file")) {
				return fail(1, "请选择图片");
			}
			if (images(r).size() >= 3) {
				return fail(1, "最多上传3张图片");
			}
			String scene = str(s.find("scenes", "id", fld(f, "sceneId")), "name");
			r.put("scene", scene);
			images(r).add(obj("id", s.newId("ri"), "url", files.get("file"), "sceneName", scene, "good", 0));
			return ok("msg", "上传成功");
		});
		StubServer.UPLOADS.put("RematchAction!addRematchVideo", (s, f, files) -> {
			Map<String, Object> m = match(s, fld(f, "fdMatchTypeId"));
			Map<String, Object> refused = refuseEntry(s, m, fld(f, "fdAppUserId"), fld(f, "fdContent"), fld(f, "fdSeriesId"));
			if (refused != null) {
				return refused;
			}
			if (!files.containsKey("fdVideoUrl") || !files.containsKey("fdImageUrl")) {
				return fail(1, "请添加视频");
			}
			String scene = str(s.find("scenes", "id", fld(f, "fdSceneId")), "name");
			List<Object> imgs = new ArrayList<Object>();
			imgs.add(obj("id", s.newId("ri"), "url", files.get("fdImageUrl"), "sceneName", scene, "good", 0));
			s.insert("rematches", "r", "matchId", str(m, "id"), "userId", fld(f, "fdAppUserId"), "seriesId", fld(f, "fdSeriesId"),
					"scene", scene, "content", fld(f, "fdContent"), "isVideo", "1", "videoUrl", files.get("fdVideoUrl"), "good", 0,
					"date", Store.now(), "images", imgs);
			return ok("msg", "发布成功，火速拉票吧～");
		});
		StubServer.METHODS.put("getRematchAllList", (s, p) -> entries(s, "rematches", arg(p, 0), arg(p, 1), ""));
		StubServer.METHODS.put("getRematchSeriesList", (s, p) -> entries(s, "rematches", arg(p, 0), arg(p, 1), arg(p, 2)));
		StubServer.METHODS.put("getFinalAllList", (s, p) -> entries(s, "finals", arg(p, 0), arg(p, 1), ""));
		StubServer.METHODS.put("getFinalSeriesList", (s, p) -> entries(s, "finals", arg(p, 0), arg(p, 1), arg(p, 2)));
		// getMyRematch / getMyFinals(userId, pageIndex): one person's entries, pages of 10.
		StubServer.METHODS.put("getMyRematch", (s, p) -> ok("list", Store.page(items(s, "rematches", s.where("rematches", "userId", arg(p, 0))), arg(p, 1), 10)));
		StubServer.METHODS.put("getMyFinals", (s, p) -> ok("list", Store.page(items(s, "finals", s.where("finals", "userId", arg(p, 0))), arg(p, 1), 10)));
		StubServer.METHODS.put("getRematchInfo", (s, p) -> {
			Map<String, Object> r = s.find("rematches", "id", arg(p, 0));
			if (r == null) {
				return obj("status", 1, "size", 0, "msg", "该参赛作品不存在");
			}
			Map<String, Object> u = s.user(str(r, "userId"));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> i : images(r)) {
				list.add(obj("imgId", str(i, "id"), "url", str(i, "url"), "seqNo", String.valueOf(list.size() + 1),
						"reply", s.where("rematchReplies", "imgId", str(i, "id")).size(), "good", Store.num(i, "good"),
						"sceneName", str(i, "sceneName"), "fdVideoUrl", str(r, "videoUrl"), "fdIsVideo", str(r, "isVideo")));
			}
			return ok("size", 1, "userId", str(r, "userId"), "seriesId", str(r, "seriesId"), "headUrl", str(u, "headUrl"),
					"name", str(u, "name"), "content", str(r, "content"), "list", list);
		});
		StubServer.METHODS.put("getFinalById", (s, p) -> {
			Map<String, Object> f = s.find("finals", "id", arg(p, 0));
			if (f == null) {
				return fail(1, "该决赛作品不存在");
			}
			Map<String, Object> u = s.user(str(f, "userId"));
			return ok("id", str(f, "id"), "title", str(f, "title"), "url", str(f, "url"), "zoom", str(f, "zoom"),
					"imgUrl", str(f, "imgUrl"), "good", Store.num(f, "good"), "content", str(f, "content"), "name", str(u, "name"),
					"headUrl", str(u, "headUrl"), "userId", str(f, "userId"), "seriesId", str(f, "seriesId"),
					"reply", s.where("finalReplies", "finalId", str(f, "id")).size());
		});
		// addRematchGood(imgId, userId, sign): one vote per person and photo, counted on the photo and its entry.
		StubServer.METHODS.put("addRematchGood", (s, p) -> {
			Map<String, Object> entry = null, img = null;
			for (Map<String, Object> r : s.table("rematches")) {
				for (Map<String, Object> i : images(r)) {
					if (str(i, "id").equals(arg(p, 0))) {
						entry = r;
						img = i;
					}
				}
			}
			Map<String, Object> refused = refuseVote(s, "rematchGoods", img, p);
			if (refused != null) {
				return refused;
			}
			Store.inc(img, "good", 1);
			Store.inc(entry, "good", 1);
			return ok("msg", "投票成功", "good", Store.num(img, "good"));
		});
		StubServer.METHODS.put("addFinalGood", (s, p) -> {
			Map<String, Object> f = s.find("finals", "id", arg(p, 0));
			Map<String, Object> refused = refuseVote(s, "finalGoods", f, p);
			if (refused != null) {
				return refused;
			}
			Store.inc(f, "good", 1);
			return ok("msg", "投票成功", "good", Store.num(f, "good"));
		});
		// shareLog(id, userId) from the match pages, shareLog(type, id, userId) from the share dialog.
		StubServer.METHODS.put("shareLog", (s, p) -> {
			int k = p.size() >= 3 ? 1 : 0;
			s.insert("shareLogs", null, "type", k == 1 ? arg(p, 0) : "", "targetId", arg(p, k), "userId", arg(p, k + 1), "date", Store.now());
			return ok("msg", "分享成功");
		});
		replies("getRematchReply", "addRematchReply", "delRematchReply", "rematchReplies", "imgId");
		replies("getFinalsReply", "addFinalsReply", "delFinalsReply", "finalReplies", "finalId");
		StubServer.METHODS.put("getRematchTopList", (s, p) -> top(s, "rematches", arg(p, 0), arg(p, 1), null));
		StubServer.METHODS.put("getFinalsTopList", (s, p) -> top(s, "finals", arg(p, 0), arg(p, 1), null));
		StubServer.METHODS.put("getMyRematchRank", (s, p) -> top(s, "rematches", arg(p, 1), arg(p, 2), arg(p, 0)));
		StubServer.METHODS.put("getMyFinalsRank", (s, p) -> top(s, "finals", arg(p, 1), arg(p, 2), arg(p, 0)));
		// searchMatchUser(word): people with an entry whose name contains the word.
		StubServer.METHODS.put("searchMatchUser", (s, p) -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> u : s.table("users")) {
				boolean entered = !s.where("rematches", "userId", str(u, "id")).isEmpty() || !s.where("finals", "userId", str(u, "id")).isEmpty();
				if (entered && !arg(p, 0).trim().isEmpty() && str(u, "name").contains(arg(p, 0).trim())) {
					list.add(obj("fdUserId", str(u, "id"), "fdUserName", str(u, "name"), "fdUserHeaderUrl", str(u, "headUrl")));
				}
			}
			return ok("list", list);
		});
	}

	/** A match by its id, or the first match of a match type. */
	static Map<String, Object> match(Store s, String id) {
		Map<String, Object> m = s.find("matches", "id", id);
		return m != null ? m : s.find("matches", "matchTypeId", id);
	}

	private static boolean open(Map<String, Object> m) {
		return Store.num(m, "matchStatus") <= 2;
	}

	private static Map<String, Object> entry(Store s, Map<String, Object> m, String userId) {
		for (Map<String, Object> r : s.where("rematches", "matchId", str(m, "id"))) {
			if (str(r, "userId").equals(userId)) {
				return r;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> images(Map<String, Object> r) {
		if (!(r.get("images") instanceof List)) {
			r.put("images", new ArrayList<Object>());
		}
		return (List<Map<String, Object>>) r.get("images");
	}

	private static Map<String, Object> refuseEntry(Store s, Map<String, Object> m, String userId, String content, String seriesId) {
		if (s.user(userId) == null) {
			return fail(2, "请先登录");
		}
		if (m == null) {
			return fail(2, "没有该赛事");
		}
		if (!open(m)) {
			return fail(1, "本轮比赛报名已截止");
		}
		if (entry(s, m, userId) != null) {
			return fail(1, "您已报名参赛");
		}
		if (content.trim().isEmpty()) {
			return fail(1, "请添加个人简介");
		}
		return s.find("series", "id", seriesId) == null ? fail(1, "请选择男子系列或女子系列") : null;
	}

	/** p: (id, userId, sign). Null when the vote counts (and is recorded). */
	private static Map<String, Object> refuseVote(Store s, String table, Map<String, Object> target, List<String> p) {
		if (s.user(arg(p, 1)) == null) {
			return fail(2, "请先登录");
		}
		if (!signed(arg(p, 0), arg(p, 1), arg(p, 2))) {
			return fail(3, "签名错误，投票无效");
		}
		if (target == null) {
			return fail(1, "该作品不存在");
		}
		for (Map<String, Object> g : s.where(table, "targetId", arg(p, 0))) {
			if (str(g, "userId").equals(arg(p, 1))) {
				return fail(1, "您已经投过票了");
			}
		}
		s.insert(table, null, "targetId", arg(p, 0), "userId", arg(p, 1), "date", Store.now());
		return null;
	}

	static boolean signed(String id, String userId, String sign) {
		try {
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((id + "|" + userId).getBytes(StandardCharsets.UTF_8))) {
				md5.append(String.format("%02x", b & 0xff));
			}
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
			return md5.toString().equals(new String(c.doFinal(StubServer.base64(sign)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return false;
		}
	}

	/** The list, add and delete methods of the replies to a photo (rematch) or a final, newest first, pages of 10. */
	private static void replies(String get, String add, String del, final String table, final String field) {
		StubServer.METHODS.put(get, (s, p) -> {
			List<Map<String, Object>> rows = s.where(table, field, arg(p, 0));
			Store.newestFirst(rows, "date");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> r : Store.pageByRef(rows, arg(p, 1), arg(p, 2), 10)) {
				Map<String, Object> u = s.user(str(r, "userId"));
				list.add(obj("id", str(r, "id"), "topicId", arg(p, 0), "replierId", str(r, "userId"), "replierName", str(u, "name"),
						"replierHead", str(u, "headUrl"), "replyContent", str(r, "content"), "replyTime", str(r, "date"),
						"toUserId", str(r, "toUserId"), "toUserName", str(s.user(str(r, "toUserId")), "name"),
						"postNum", rows.size() - rows.indexOf(r), "replyType", str(r, "replyType").isEmpty() ? "0" : str(r, "replyType")));
			}
			return ok("list", list);
		});
		// add(userId, toUserId, targetId, content, replyType)
		StubServer.METHODS.put(add, (s, p) -> {
			boolean exists = table.equals("finalReplies") ? s.find("finals", "id", arg(p, 2)) != null : imageExists(s, arg(p, 2));
			if (s.user(arg(p, 0)) == null) {
				return fail(2, "请先登录");
			}
			if (!exists) {
				return fail(1, "该作品不存在");
			}
			if (arg(p, 3).trim().isEmpty()) {
				return fail(1, "回复内容不能为空");
			}
			s.insert(table, table.equals("finalReplies") ? "fr" : "rr", field, arg(p, 2), "userId", arg(p, 0), "toUserId", arg(p, 1),
					"content", arg(p, 3), "replyType", arg(p, 4), "date", Store.now());
			return ok("msg", "回复成功");
		});
		StubServer.METHODS.put(del, (s, p) -> {
			Map<String, Object> r = s.find(table, "id", arg(p, 0));
			if (r == null) {
				return fail(1, "该回复不存在");
			}
			s.table(table).remove(r);
			return ok("msg", "删除成功");
		});
	}

	private static String fld(Map<String, String> f, String k) {
		return f.containsKey(k) ? f.get(k) : "";
	}

	private static boolean imageExists(Store s, String imgId) {
		for (Map<String, Object> r : s.table("rematches")) {
			for (Map<String, Object> i : images(r)) {
				if (str(i, "id").equals(imgId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Entries of a match in one series by votes; with me, that person's rank and the gap to the one before. */
	private static Map<String, Object> top(Store s, String table, String seriesId, String matchId, String me) {
		Map<String, Object> m = match(s, matchId);
		if (m == null) {
			return fail(1, "没有该赛事");
		}
		List<Map<String, Object>> rows = s.where(table, "matchId", str(m, "id"));
		rows.removeIf(r -> !str(r, "seriesId").equals(seriesId));
		rows.sort((a, b) -> Store.num(b, "good") - Store.num(a, "good"));
		Map<String, Object> r = ok("matchTypeName", str(m, "name"));
		if (me == null) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> e : rows) {
				Map<String, Object> u = s.user(str(e, "userId"));
				list.add(obj("userId", str(e, "userId"), "name", str(u, "name"), "headUrl", str(u, "headUrl"),
						"praise", String.valueOf(Store.num(e, "good")), "rankings", list.size() + 1));
			}
			r.put("list", list);
			return r;
		}
		int k = 0;
		while (k < rows.size() && !str(rows.get(k), "userId").equals(me)) {
			k++;
		}
		boolean ranked = k < rows.size();
		r.put("myPraise", ranked ? Store.num(rows.get(k), "good") : 0);
		r.put("myRank", ranked ? k + 1 : 0);
		r.put("prRank", ranked && k > 0 ? k : 0);
		r.put("differ", ranked && k > 0 ? Store.num(rows.get(k - 1), "good") - Store.num(rows.get(k), "good") : 0);
		return r;
	}

	/** A match's entries in pages of 10 by index, most votes first. */
	private static Map<String, Object> entries(Store s, String table, String matchId, String index, String seriesId) {
		Map<String, Object> m = match(s, matchId);
		List<Map<String, Object>> rows = s.where(table, "matchId", str(m, "id"));
		rows.removeIf(r -> !seriesId.isEmpty() && !str(r, "seriesId").equals(seriesId));
		rows.sort((a, b) -> Store.num(b, "good") - Store.num(a, "good"));
		return ok("list", Store.page(items(s, table, rows), index, 10));
	}

	/** Rows as the entry lists show them; an entry without photos yet is left out. */
	private static List<Object> items(Store s, String table, List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> r : rows) {
			Map<String, Object> u = s.user(str(r, "userId"));
			String series = str(s.find("series", "id", str(r, "seriesId")), "name");
			if (table.equals("rematches")) {
				if (!images(r).isEmpty()) {
					Map<String, Object> cover = images(r).get(0);
					list.add(obj("id", str(cover, "id"), "url", str(cover, "url"), "fdIsVideo", str(r, "isVideo"), "rematchId", str(r, "id"),
							"name", str(u, "name"), "scene", str(r, "scene"), "seriesId", str(r, "seriesId"), "matchTypeId", str(r, "matchId")));
				}
			} else {
				list.add(obj("id", str(r, "id"), "zoom", str(r, "zoom"), "imgUrl", str(r, "imgUrl"), "url", str(r, "url"),
						"name", str(u, "name"), "series", series, "seriesId", str(r, "seriesId"), "matchTypeId", str(r, "matchId")));
			}
		}
		return list;
	}
}
