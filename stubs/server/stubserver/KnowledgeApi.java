// Stand-in for the app's server: the knowledge centre (items of type A, I and V, their replies).
package stubserver;

import static stubserver.Store.arg;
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
	}

	public static Map<String, Object> info(Store s, Map<String, Object> r) {
		return obj("id", str(r, "id"), "type", str(r, "type"), "title", str(r, "title"), "subTitle", str(r, "subTitle"),
				"content", str(r, "content"), "imgUrl", str(r, "imgUrl"), "zoom", str(r, "zoom"),
				"reply", s.where("infoReplies", "infoId", str(r, "id")).size(), "datetime", str(r, "datetime"),
				"viewcount", Store.num(r, "viewcount"), "level", Store.num(r, "level"));
	}
}
