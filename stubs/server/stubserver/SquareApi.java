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
				"fdIsPK", str(u, "fdIsPK"), "fdFailCount", Store.num(c, "failCount"), "fdWinCount", Store.num(c, "winCount"),
				"fdLikeCount", Store.num(c, "likeCount"), "fdReplyShow", "1");
	}
}
