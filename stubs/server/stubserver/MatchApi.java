// Stand-in for the app's server: matches (rounds of a match type), their entries (rematches) and finals.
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
 * matchStatus: 1-2 entering open, 3 rematch running, 4 rematch over, 5 final, 6 over.
 * A rematch (entry) has images [{id, url, sceneName}]; series are the boy/girl groups.
 */
public class MatchApi {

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
		// hasEnrollRematch(matchId or matchTypeId, userId): 0 with the user's entry id ("" if none yet and entering is open).
		StubServer.METHODS.put("hasEnrollRematch", (s, p) -> {
			Map<String, Object> m = match(s, arg(p, 0));
			if (s.user(arg(p, 1)) == null) {
				return fail(2, "请先登录");
			}
			if (m == null) {
				return fail(2, "没有该赛事");
			}
			String video = str(s.find("matchTypes", "id", str(m, "matchTypeId")), "isVideo");
			for (Map<String, Object> r : s.where("rematches", "matchId", str(m, "id"))) {
				if (str(r, "userId").equals(arg(p, 1))) {
					return ok("fdRematchId", str(r, "id"), "fdIsVideo", video);
				}
			}
			int status = Store.num(m, "matchStatus");
			return status <= 2 ? ok("fdRematchId", "", "fdIsVideo", video) : fail(1, "本轮比赛报名已截止");
		});
		StubServer.METHODS.put("getRematchAllList", (s, p) -> entries(s, "rematches", arg(p, 0), arg(p, 1), ""));
		StubServer.METHODS.put("getRematchSeriesList", (s, p) -> entries(s, "rematches", arg(p, 0), arg(p, 1), arg(p, 2)));
		StubServer.METHODS.put("getFinalAllList", (s, p) -> entries(s, "finals", arg(p, 0), arg(p, 1), ""));
		StubServer.METHODS.put("getFinalSeriesList", (s, p) -> entries(s, "finals", arg(p, 0), arg(p, 1), arg(p, 2)));
	}

	/** A match by its id, or the first match of a match type. */
	static Map<String, Object> match(Store s, String id) {
		Map<String, Object> m = s.find("matches", "id", id);
		return m != null ? m : s.find("matches", "matchTypeId", id);
	}

	/** Pages of 10 by index, most votes first. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> entries(Store s, String table, String matchId, String index, String seriesId) {
		Map<String, Object> m = match(s, matchId);
		List<Map<String, Object>> rows = s.where(table, "matchId", str(m, "id"));
		rows.removeIf(r -> !seriesId.isEmpty() && !str(r, "seriesId").equals(seriesId));
		rows.sort((a, b) -> Store.num(b, "good") - Store.num(a, "good"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> r : Store.page(rows, index, 10)) {
			Map<String, Object> u = s.user(str(r, "userId"));
			String series = str(s.find("series", "id", str(r, "seriesId")), "name");
			if (table.equals("rematches")) {
				List<Map<String, Object>> imgs = (List<Map<String, Object>>) r.get("images");
				Map<String, Object> cover = imgs == null || imgs.isEmpty() ? null : imgs.get(0);
				list.add(obj("id", str(cover, "id"), "url", str(cover, "url"), "fdIsVideo", str(r, "isVideo"), "rematchId", str(r, "id"),
						"name", str(u, "name"), "scene", str(r, "scene"), "seriesId", str(r, "seriesId")));
			} else {
				list.add(obj("id", str(r, "id"), "zoom", str(r, "zoom"), "imgUrl", str(r, "imgUrl"), "url", str(r, "url"),
						"name", str(u, "name"), "series", series, "seriesId", str(r, "seriesId")));
			}
		}
		return ok("list", list);
	}
}
