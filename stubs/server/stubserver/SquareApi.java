// Stand-in for the app's server: the square (topics, their replies and likes).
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
 * Also: replies (newest first, status -2 when none), tags on topics (chatTagLinks), follows
 * (attentions), match-type keys (matchTypes.isCode/code; matchTypeCodeUsers holds who passed) and
 * the ChatAction!addChat upload.
 */
public class SquareApi {

	static void register() {
		// getChat(referenceChatId, "N"|"O", matchTypeId): pages of 10, newest first.
		StubServer.METHODS.put("getChat", (s, p) -> {
			List<Map<String, Object>> rows = arg(p, 2).isEmpty() ? new ArrayList<Map<String, Object>>(s.table("chats"))
					: s.where("chats", "matchTypeId", arg(p, 2));
			Store.newestFirst(rows, "createDate");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : Store.pageByRef(rows, arg(p, 0), arg(p, 1), 10)) {
				list.add(chat(s, c));
			}
			return ok("list", list);
		});
		// praiseChat(chatId, userId): one like per user; counts toward the author's rankings.
		StubServer.METHODS.put("praiseChat", (s, p) -> {
			Map<String, Object> c = s.find("chats", "id", arg(p, 0));
			if (s.user(arg(p, 1)) == null) {
				return fail(2, "请先登录");
			}
			if (c == null) {
				return fail(1, "该话题不存在");
			}
			for (Map<String, Object> pr : s.where("praises", "chatId", arg(p, 0))) {
				if (str(pr, "userId").equals(arg(p, 1))) {
					return fail(1, "您已经赞过了");
				}
			}
			s.insert("praises", null, "chatId", arg(p, 0), "userId", arg(p, 1), "date", Store.now());
			Store.inc(c, "praiseCount", 1);
			RankingApi.addPraise(s, str(c, "matchTypeId"), str(c, "userId"));
			return ok("praiseCount", Store.num(c, "praiseCount"));
		});
		// hasMatchTypeCode(matchTypeId, userId): fdIsCode 1 while the type wants a key this user has not given.
		StubServer.METHODS.put("hasMatchTypeCode", (s, p) -> {
			Map<String, Object> t = s.find("matchTypes", "id", arg(p, 0));
			if (t == null) {
				return fail(1, "该话题不存在");
			}
			boolean need = str(t, "isCode").equals("1") && !codeGiven(s, arg(p, 0), arg(p, 1));
			return ok("fdIsCode", need ? 1 : 0, "fdMatchTypeName", str(t, "name"), "msg", s.config("matchTypeCodeWay"));
		});
		// verificationMatchTypeCode(matchTypeId, userId, code)
		StubServer.METHODS.put("verificationMatchTypeCode", (s, p) -> {
			Map<String, Object> t = s.find("matchTypes", "id", arg(p, 0));
			if (t == null || s.user(arg(p, 1)) == null) {
				return fail(1, "该话题不存在或未登录");
			}
			if (!str(t, "code").equals(arg(p, 2))) {
				return fail(1, "密钥错误，请重新输入");
			}
			if (!codeGiven(s, arg(p, 0), arg(p, 1))) {
				s.insert("matchTypeCodeUsers", null, "matchTypeId", arg(p, 0), "userId", arg(p, 1));
			}
			return ok("fdMatchTypeName", str(t, "name"), "msg", "验证成功，欢迎加入" + str(t, "name"));
		});
		// getBigTypeAndMatchTypeList(): the square's match types grouped by big type.
		StubServer.METHODS.put("getBigTypeAndMatchTypeList", (s, p) -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> b : s.table("bigTypes")) {
				List<Object> types = new ArrayList<Object>();
				for (Map<String, Object> t : s.where("matchTypes", "bigTypeId", str(b, "id"))) {
					if (SharedApi.inModule(t, "0")) {
						types.add(obj("id", str(t, "id"), "name", str(t, "name"), "fdIsVideo", str(t, "isVideo")));
					}
				}
				if (!types.isEmpty()) {
					list.add(obj("id", str(b, "id"), "name", str(b, "name"), "listMatchType", types));
				}
			}
			return ok("list", list);
		});
		// getChatReply(chatId, referenceReplyId, "N"|"O"): pages of 10, newest first; -2 when none.
		StubServer.METHODS.put("getChatReply", (s, p) -> {
			if (s.find("chats", "id", arg(p, 0)) == null) {
				return fail(1, "该话题不存在");
			}
			List<Map<String, Object>> rows = s.where("chatReplies", "chatId", arg(p, 0));
			Store.newestFirst(rows, "date");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> r : Store.pageByRef(rows, arg(p, 1), arg(p, 2), 10)) {
				Map<String, Object> u = s.user(str(r, "userId"));
				list.add(obj("id", str(r, "id"), "topicId", str(r, "chatId"), "replierId", str(r, "userId"),
						"replierName", str(u, "name"), "replierHead", str(u, "headUrl"), "replyContent", str(r, "content"),
						"replyTime", str(r, "date"), "toUserId", str(r, "toUserId"),
						"toUserName", str(s.user(str(r, "toUserId")), "name"), "postNum", rows.size() - rows.indexOf(r),
						"replyType", str(r, "replyType")));
			}
			return list.isEmpty() ? fail(-2, "没有更多评论了") : ok("list", list);
		});
		// addChatReply(chatId, content, userId, toUserId, type "0" text | "1" big emoji)
		StubServer.METHODS.put("addChatReply", (s, p) -> {
			if (s.user(arg(p, 2)) == null) {
				return fail(2, "请先登录");
			}
			if (s.find("chats", "id", arg(p, 0)) == null) {
				return fail(1, "该话题不存在");
			}
			if (arg(p, 1).trim().isEmpty()) {
				return fail(1, "评论内容不能为空");
			}
			s.insert("chatReplies", "cr", "chatId", arg(p, 0), "userId", arg(p, 2), "content", arg(p, 1),
					"toUserId", arg(p, 3), "date", Store.now(), "replyType", arg(p, 4));
			return ok();
		});
		StubServer.METHODS.put("delChatReply", (s, p) -> {
			Map<String, Object> r = s.find("chatReplies", "id", arg(p, 0));
			if (r == null) {
				return fail(1, "该评论不存在");
			}
			s.table("chatReplies").remove(r);
			return ok();
		});
		// delMyChat(chatId): the topic with its replies, likes and tags.
		StubServer.METHODS.put("delMyChat", (s, p) -> {
			Map<String, Object> c = s.find("chats", "id", arg(p, 0));
			if (c == null) {
				return fail(1, "该话题不存在");
			}
			s.table("chats").remove(c);
			for (String t : new String[] { "chatReplies", "praises", "chatTagLinks" }) {
				s.table(t).removeAll(s.where(t, "chatId", arg(p, 0)));
			}
			return ok("msg", "删除成功");
		});
		StubServer.METHODS.put("addChatBrowseCount", (s, p) -> {
			Map<String, Object> c = s.find("chats", "id", arg(p, 0));
			if (c == null) {
				return fail(1, "该话题不存在");
			}
			Store.inc(c, "viewCount", 1);
			return ok("viewCount", Store.num(c, "viewCount"));
		});
		// getChatTagList(chatId, pageIndex, pageSize): the tags put on a topic.
		StubServer.METHODS.put("getChatTagList", (s, p) -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> t : s.where("chatTagLinks", "chatId", arg(p, 0))) {
				list.add(obj("fdId", str(t, "id"), "fdTagName", str(t, "name"), "fdCreateTime", str(t, "date")));
			}
			return ok("list", Store.page(list, arg(p, 1), arg(p, 2).isEmpty() ? 20 : Integer.parseInt(arg(p, 2))));
		});
		StubServer.METHODS.put("selectCustomTag", (s, p) -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> t : s.table("chatTags")) {
				list.add(obj("fdId", str(t, "id"), "fdTagName", str(t, "name"), "fdSeqNo", str(t, "seqNo")));
			}
			return ok("list", list);
		});
		// addChatTag(chatId, userId, tagName): one tag of a name per topic.
		StubServer.METHODS.put("addChatTag", (s, p) -> {
			if (s.user(arg(p, 1)) == null) {
				return fail(2, "请先登录");
			}
			if (s.find("chats", "id", arg(p, 0)) == null || arg(p, 2).trim().isEmpty()) {
				return fail(1, "标签添加失败");
			}
			for (Map<String, Object> t : s.where("chatTagLinks", "chatId", arg(p, 0))) {
				if (str(t, "name").equals(arg(p, 2))) {
					return fail(1, "该标签已存在");
				}
			}
			s.insert("chatTagLinks", "tl", "chatId", arg(p, 0), "userId", arg(p, 1), "name", arg(p, 2), "date", Store.now());
			return ok();
		});
		// hasAttention(myUserId, toUserId) / attentionUser / cancelAttention
		StubServer.METHODS.put("hasAttention", (s, p) -> ok("hasAttention", attention(s, arg(p, 0), arg(p, 1)) != null));
		StubServer.METHODS.put("attentionUser", (s, p) -> {
			if (s.user(arg(p, 0)) == null || s.user(arg(p, 1)) == null) {
				return fail(1, "用户不存在");
			}
			if (arg(p, 0).equals(arg(p, 1))) {
				return fail(1, "不能关注自己");
			}
			if (attention(s, arg(p, 0), arg(p, 1)) != null) {
				return fail(1, "您已经关注过TA了");
			}
			s.insert("attentions", null, "userId", arg(p, 0), "toUserId", arg(p, 1), "date", Store.now());
			return ok("msg", "关注成功");
		});
		StubServer.METHODS.put("cancelAttention", (s, p) -> {
			Map<String, Object> a = attention(s, arg(p, 0), arg(p, 1));
			if (a == null) {
				return fail(1, "您还没有关注TA");
			}
			s.table("attentions").remove(a);
			return ok("msg", "取消关注成功");
		});
		StubServer.METHODS.put("getAttentionUserList", (s, p) -> {
			if (s.user(arg(p, 0)) == null) {
				return fail(2, "请先登录");
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> a : s.where("attentions", "userId", arg(p, 0))) {
				list.add(searchUser(s.user(str(a, "toUserId"))));
			}
			return ok("list", list);
		});
		// searchChat(word): users whose name, or one of whose topics, contains the word.
		StubServer.METHODS.put("searchChat", (s, p) -> {
			String word = arg(p, 0).trim();
			if (word.isEmpty()) {
				return fail(1, "请输入搜索内容");
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> u : s.table("users")) {
				boolean hit = str(u, "name").contains(word);
				for (Map<String, Object> c : s.where("chats", "userId", str(u, "id"))) {
					hit |= (str(c, "talkName") + str(c, "content")).contains(word);
				}
				if (hit) {
					list.add(searchUser(u));
				}
			}
			return ok("list", list);
		});
		// ChatAction!addChat: fdMatchTypeId, content, userId, fdChatType and the files fdImageUrl, fdVideoUrl.
		StubServer.UPLOADS.put("ChatAction!addChat", (s, f, files) -> {
			Map<String, Object> t = s.find("matchTypes", "id", f.getOrDefault("fdMatchTypeId", ""));
			if (s.user(f.get("userId")) == null) {
				return fail(2, "请先登录");
			}
			if (t == null) {
				return fail(1, "请选择话题");
			}
			if (str(t, "isCode").equals("1") && !codeGiven(s, str(t, "id"), f.get("userId"))) {
				return fail(1, "请先输入该话题的密钥");
			}
			String content = f.getOrDefault("content", "").trim();
			String video = files.getOrDefault("fdVideoUrl", "");
			if (content.isEmpty() || !files.containsKey("fdImageUrl") || ("1".equals(f.get("fdChatType")) && video.isEmpty())) {
				return fail(1, "请填写内容并上传图片或视频");
			}
			Map<String, Object> c = s.insert("chats", "c", "userId", f.get("userId"), "matchTypeId", str(t, "id"),
					"talkName", "", "content", content, "fileUrl", files.get("fdImageUrl"),
					"videoUrl", video.isEmpty() ? "" : "http://app.example/" + video, "createDate", Store.now(),
					"praiseCount", 0, "viewCount", 0, "pkId", "", "pkImage", "", "winCount", 0, "failCount", 0, "likeCount", 0);
			return ok("fdId", str(c, "id"));
		});
	}

	private static boolean codeGiven(Store s, String matchTypeId, String userId) {
		for (Map<String, Object> r : s.where("matchTypeCodeUsers", "matchTypeId", matchTypeId)) {
			if (str(r, "userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> attention(Store s, String userId, String toUserId) {
		for (Map<String, Object> a : s.where("attentions", "userId", userId)) {
			if (str(a, "toUserId").equals(toUserId)) {
				return a;
			}
		}
		return null;
	}

	private static Map<String, Object> searchUser(Map<String, Object> u) {
		return obj("fdUserId", str(u, "id"), "fdUserName", str(u, "name"), "fdUserHeaderUrl", str(u, "headUrl"));
	}

	/** A topic in the fd… shape that JsonUtils.getAccostInfos and getAccostSingleInfo read. */
	public static Map<String, Object> chat(Store s, Map<String, Object> c) {
		Map<String, Object> u = s.user(str(c, "userId"));
		return obj("fdId", str(c, "id"), "fdUserId", str(c, "userId"), "fdUserName", str(u, "name"),
				"fdUserHeaderUrl", str(u, "headUrl"), "fdTalkName", str(c, "talkName"), "fdFileUrl", str(c, "fileUrl"),
				"fdContent", str(c, "content"), "fdPraiseCount", Store.num(c, "praiseCount"),
				"fdReplyCount", s.where("chatReplies", "chatId", str(c, "id")).size(), "fdCreateDate", str(c, "createDate"),
				"fdViewCount", Store.num(c, "viewCount"), "fdChatPkId", str(c, "pkId"), "fdPkChatImage", str(c, "pkImage"),
				"fdChatType", str(c, "videoUrl").isEmpty() ? "0" : "1", "fdVideoUrl", str(c, "videoUrl"),
				"fdIsPK", "1".equals(str(c, "isPk")) || PkApi.pkOf(s, "1", str(c, "id")) != null ? "1" : "0", "fdFailCount", Store.num(c, "failCount"), "fdWinCount", Store.num(c, "winCount"),
				"fdLikeCount", Store.num(c, "likeCount"), "fdReplyShow", "1");
	}
}
