// Stand-in for the app's server: the user centre (profile and its settings).
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.fail;
import static stubserver.Store.ok;
import static stubserver.Store.str;

import java.util.Map;

public class MeApi {

	static void register() {
		StubServer.METHODS.put("getUserInfo", (s, p) -> {
			Map<String, Object> u = s.user(arg(p, 0));
			return u == null ? fail(1, "该用户不存在") : user(s, u, true);
		});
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
