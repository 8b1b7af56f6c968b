// Stand-in for the app's server: one-to-one, shake and four-person PKs.
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.fail;
import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * pks rows: {id, kind "1" (one-to-one: chatIds [from, to]) or "4" (four-person), chatIds, userId,
 * date, settled}; pkVotes rows: {pkId, chatId, userId, date}. A PK runs 24 hours; a one-to-one vote
 * is worth 5 likes, a four-person one 1. When a PK is over, the chats with the most likes win and
 * the others lose (chat winCount / failCount). Four-person PKs mark their chats' pkId / pkImage.
 */
public class PkApi {

	static final long DAY = 24 * 3600 * 1000L;

	static void register() {
		// getChatByUserId(userId, referenceChatId, "N"|"O"): a user's topics, pages of 10, newest first.
		StubServer.METHODS.put("getChatByUserId", (s, p) -> {
			List<Map<String, Object>> rows = s.where("chats", "userId", arg(p, 0));
			Store.newestFirst(rows, "createDate");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : Store.pageByRef(rows, arg(p, 1), arg(p, 2), 10)) {
				list.add(SquareApi.chat(s, c));
			}
			return ok("list", list);
		});
		// getPkDetail(chatId, userId): "from" alone while nobody has answered, then "to" and the time left.
		StubServer.METHODS.put("getPkDetail", (s, p) -> {
			Map<String, Object> c = s.find("chats", "id", arg(p, 0));
			if (c == null) {
				return fail(1, "该话题不存在");
			}
			Map<String, Object> pk = pkOf(s, "1", arg(p, 0));
			if (pk == null) {
				return ok("from", side(s, c, null));
			}
			settle(s, pk);
			List<String> ids = chatIds(pk);
			return ok("from", side(s, s.find("chats", "id", ids.get(0)), pk), "to",
					side(s, s.find("chats", "id", ids.get(1)), pk), "fdCreateTime", left(pk));
		});
		// pkChat(fromChatId, toChatId): answers a PK with a topic already published.
		StubServer.METHODS.put("pkChat", (s, p) -> {
			Map<String, Object> r = checkPair(s, arg(p, 0), s.find("chats", "id", arg(p, 1)));
			if (r == null) {
				newPair(s, arg(p, 0), arg(p, 1));
				r = ok();
			}
			return r;
		});
		// praiseChatPk(chatId, userId): one vote per user and PK.
		StubServer.METHODS.put("praiseChatPk", (s, p) -> vote(s, pkOf(s, "1", arg(p, 0)), arg(p, 0), arg(p, 1), 5, "您已经投过票了"));
		// restartChatGroupPkList(chatId, userId): the chat and three others of its match type, one
		// per user accepting PKs and not in a PK; status 1 with the PK the chat is already in.
		StubServer.METHODS.put("restartChatGroupPkList", (s, p) -> {
			Map<String, Object> c = s.find("chats", "id", arg(p, 0));
			if (c == null || s.user(arg(p, 1)) == null) {
				return fail(2, c == null ? "该话题不存在" : "请先登录");
			}
			if (!str(c, "pkId").isEmpty()) {
				return inPk(s, s.find("pks", "id", str(c, "pkId")));
			}
			if (!"1".equals(str(s.user(str(c, "userId")), "fdIsPK"))) {
				return fail(2, "该用户未开启PK");
			}
			List<Map<String, Object>> rows = s.where("chats", "matchTypeId", str(c, "matchTypeId"));
			Store.newestFirst(rows, "createDate");
			Map<String, Map<String, Object>> byUser = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> o : rows) {
				String u = str(o, "userId");
				if (!u.equals(str(c, "userId")) && str(o, "pkId").isEmpty() && "1".equals(str(s.user(u), "fdIsPK"))
						&& !byUser.containsKey(u)) {
					byUser.put(u, o);
				}
			}
			List<Map<String, Object>> others = new ArrayList<Map<String, Object>>(byUser.values());
			Collections.shuffle(others);
			List<Object> list = new ArrayList<Object>();
			if (others.size() >= 3) {
				list.add(SquareApi.chat(s, c));
				for (Map<String, Object> o : others.subList(0, 3)) {
					list.add(SquareApi.chat(s, o));
				}
			}
			return ok("list", list);
		});
		// startChatGroupPk("id1,id2,id3,id4", userId): the first id is the shaken topic.
		StubServer.METHODS.put("startChatGroupPk", (s, p) -> {
			if (s.user(arg(p, 1)) == null) {
				return fail(2, "请先登录");
			}
			List<Map<String, Object>> chats = new ArrayList<Map<String, Object>>();
			Set<String> users = new HashSet<String>();
			for (String id : arg(p, 0).split(",")) {
				Map<String, Object> c = s.find("chats", "id", id);
				if (c != null && users.add(str(c, "userId"))) {
					chats.add(c);
				}
			}
			if (chats.size() != 4) {
				return fail(3, "PK选手不足");
			}
			if (!str(chats.get(0), "pkId").isEmpty()) {
				return inPk(s, s.find("pks", "id", str(chats.get(0), "pkId")));
			}
			List<String> ids = new ArrayList<String>();
			for (Map<String, Object> c : chats) {
				if (!str(c, "pkId").isEmpty()) {
					return fail(4, "有选手已在其他PK中，请重新摇一摇");
				}
				ids.add(str(c, "id"));
			}
			Map<String, Object> pk = s.insert("pks", "g", "kind", "4", "chatIds", ids, "userId", arg(p, 1), "date", Store.now());
			for (Map<String, Object> c : chats) {
				c.put("pkId", pk.get("id"));
				c.put("pkImage", str(chats.get(0), "fileUrl"));
			}
			Map<String, Object> r = inPk(s, pk);
			r.put("status", 0);
			r.put("msg", "PK开始");
			return r;
		});
		// getChatGroupPkDetail(groupId): the four topics with their PK likes, time left and match type.
		StubServer.METHODS.put("getChatGroupPkDetail", (s, p) -> {
			Map<String, Object> pk = s.find("pks", "id", arg(p, 0));
			if (pk == null || !"4".equals(str(pk, "kind"))) {
				return fail(1, "该PK不存在");
			}
			settle(s, pk);
			List<Object> list = new ArrayList<Object>();
			String type = "";
			for (String id : chatIds(pk)) {
				Map<String, Object> c = s.find("chats", "id", id);
				Map<String, Object> m = SquareApi.chat(s, c);
				m.put("fdLikeCount", likes(s, pk, id));
				list.add(m);
				type = type.isEmpty() ? str(c, "matchTypeId") : type;
			}
			return ok("list", list, "fdCreateTime", left(pk), "fdMatchTypeId", type);
		});
		// praiseChatGroupPk(chatId, userId): one like per user and player; answers the likes added.
		StubServer.METHODS.put("praiseChatGroupPk", (s, p) -> {
			Map<String, Object> c = s.find("chats", "id", arg(p, 0));
			Map<String, Object> r = vote(s, c == null ? null : s.find("pks", "id", str(c, "pkId")), arg(p, 0), arg(p, 1), 1, "您已经赞过了");
			if (Store.num(r, "status") == 0) {
				r.put("msg", "点赞成功");
				r.put("praiseCount", 1);
			}
			return r;
		});
		// Publishes a topic that answers the PK of "chatId" (PublishTopicActivity's PK path).
		StubServer.UPLOADS.put("ChatPkAction!addPkChat", (s, f, files) -> {
			Map<String, Object> u = s.user(f.get("userId"));
			Map<String, Object> type = s.find("matchTypes", "id", String.valueOf(f.get("fdMatchTypeId")));
			String content = String.valueOf(f.get("content")).trim();
			if (u == null) {
				return fail(2, "请先登录");
			}
			if (type == null || content.isEmpty() || !files.containsKey("fdImageUrl")) {
				return fail(1, type == null ? "请选择话题" : content.isEmpty() ? "请输入内容" : "请选择图片");
			}
			Map<String, Object> me = obj("userId", str(u, "id"));
			Map<String, Object> r = checkPair(s, String.valueOf(f.get("chatId")), me);
			if (r != null) {
				return r;
			}
			Map<String, Object> c = s.insert("chats", "c", "userId", str(u, "id"), "matchTypeId", str(type, "id"), "talkName", "",
					"content", content, "fileUrl", files.get("fdImageUrl"), "videoUrl", "", "createDate", Store.now(),
					"praiseCount", 0, "viewCount", 0, "pkId", "", "pkImage", "", "winCount", 0, "failCount", 0, "likeCount", 0);
			newPair(s, f.get("chatId"), str(c, "id"));
			return ok("id", str(c, "id"));
		});
	}

	/** Why the chat "to" (by its user) cannot answer the PK of fromId, or null when it can. */
	private static Map<String, Object> checkPair(Store s, String fromId, Map<String, Object> to) {
		Map<String, Object> from = s.find("chats", "id", fromId);
		if (from == null || to == null) {
			return fail(1, "该话题不存在");
		}
		if (str(from, "userId").equals(str(to, "userId"))) {
			return fail(1, "自己不能和自己PK");
		}
		if (pkOf(s, "1", fromId) != null) {
			return fail(1, "该PK已有人应战");
		}
		if (to.containsKey("id") && pkOf(s, "1", str(to, "id")) != null) {
			return fail(1, "该话题已参加过PK");
		}
		return null;
	}

	private static void newPair(Store s, String fromId, String toId) {
		List<String> ids = new ArrayList<String>();
		ids.add(fromId);
		ids.add(toId);
		s.insert("pks", "pk", "kind", "1", "chatIds", ids, "userId", str(s.find("chats", "id", toId), "userId"), "date", Store.now());
	}

	private static Map<String, Object> vote(Store s, Map<String, Object> pk, String chatId, String userId, int weight, String twice) {
		if (s.user(userId) == null) {
			return fail(2, "请先登录");
		}
		if (pk == null) {
			return fail(1, "该PK不存在");
		}
		settle(s, pk);
		if (Boolean.TRUE.equals(pk.get("settled"))) {
			return fail(3, "PK已结束");
		}
		for (Map<String, Object> v : s.where("pkVotes", "pkId", str(pk, "id"))) {
			if (str(v, "userId").equals(userId) && (weight == 5 || str(v, "chatId").equals(chatId))) {
				return fail(1, twice);
			}
		}
		s.insert("pkVotes", null, "pkId", str(pk, "id"), "chatId", chatId, "userId", userId, "weight", weight, "date", Store.now());
		return ok();
	}

	private static Map<String, Object> inPk(Store s, Map<String, Object> pk) {
		Map<String, Object> first = s.find("chats", "id", chatIds(pk).get(0));
		return obj("status", 1, "msg", "该话题已在PK中", "fdGroupId", str(pk, "id"), "fdChatPkId", str(pk, "id"),
				"fdPkChatImage", str(first, "pkImage"));
	}

	/** The PK of the kind that the chat takes part in. */
	static Map<String, Object> pkOf(Store s, String kind, String chatId) {
		for (Map<String, Object> pk : s.where("pks", "kind", kind)) {
			if (chatIds(pk).contains(chatId)) {
				return pk;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<String> chatIds(Map<String, Object> pk) {
		return (List<String>) pk.get("chatIds");
	}

	private static int likes(Store s, Map<String, Object> pk, String chatId) {
		int n = 0;
		for (Map<String, Object> v : s.where("pkVotes", "pkId", str(pk, "id"))) {
			n += str(v, "chatId").equals(chatId) ? Store.num(v, "weight") : 0;
		}
		return n;
	}

	private static Map<String, Object> side(Store s, Map<String, Object> c, Map<String, Object> pk) {
		Map<String, Object> u = s.user(str(c, "userId"));
		return obj("fdChatId", str(c, "id"), "fdUserId", str(u, "id"), "fdUserImage", str(u, "headUrl"), "fdUserName",
				str(u, "name"), "fdTalkName", str(c, "talkName"), "fdContent", str(c, "content"), "fdFileUrl", str(c, "fileUrl"),
				"fdLikeCount", pk == null ? 0 : likes(s, pk, str(c, "id")), "fdWinCount", Store.num(c, "winCount"),
				"fdFailCount", Store.num(c, "failCount"));
	}

	private static long started(Map<String, Object> pk) {
		try {
			return new SimpleDateFormat(Store.DATE).parse(str(pk, "date")).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	/** Time left as "hh:mm". */
	private static String left(Map<String, Object> pk) {
		long m = Math.max(0, started(pk) + DAY - System.currentTimeMillis()) / 60000;
		return String.format("%02d:%02d", m / 60, m % 60);
	}

	/** Once a PK is over: the chats with the most likes win, the others lose. */
	private static void settle(Store s, Map<String, Object> pk) {
		if (Boolean.TRUE.equals(pk.get("settled")) || System.currentTimeMillis() < started(pk) + DAY) {
			return;
		}
		pk.put("settled", true);
		int max = 0;
		for (String id : chatIds(pk)) {
			max = Math.max(max, likes(s, pk, id));
		}
		for (String id : chatIds(pk)) {
			if (max > 0) {
				Store.inc(s.find("chats", "id", id), likes(s, pk, id) == max ? "winCount" : "failCount", 1);
			}
		}
	}
}
