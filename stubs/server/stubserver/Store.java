// Stand-in for the app's server (part of the server stand-in): its data, in memory, seeded from seed.json.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tables of rows (JSON objects) by name, plus uploaded files by path. Seed strings such as "-3h"
 * or "-2d" become dates that far before the load time.
 */
public class Store {

	public static final String DATE = "yyyy-MM-dd HH:mm:ss";

	public final File dir;
	public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private int seq;

	public Store(File dir) {
		this.dir = dir;
		load();
	}

	@SuppressWarnings("unchecked")
	public synchronized void load() {
		tables.clear();
		files.clear();
		seq = 1000;
		// seed.json, then each area's seed-*.json, whose rows are added to the same tables
		File[] seeds = dir.listFiles((d, n) -> n.startsWith("seed") && n.endsWith(".json"));
		java.util.Arrays.sort(seeds, java.util.Comparator.comparing((File f) -> f.getName().replace(".json", "")));
		for (File file : seeds) {
			loadSeed(file);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadSeed(File file) {
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			Map<String, Object> seed = (Map<String, Object>) Json.parse(text);
			long now = System.currentTimeMillis();
			for (Map.Entry<String, Object> e : seed.entrySet()) {
				List<Map<String, Object>> rows = (List<Map<String, Object>>) e.getValue();
				for (Map<String, Object> row : rows) {
					for (Map.Entry<String, Object> f : row.entrySet()) {
						if (f.getValue() instanceof String && ((String) f.getValue()).matches("-\\d+[mhd]")) {
							String v = (String) f.getValue();
							long n = Long.parseLong(v.substring(1, v.length() - 1));
							long unit = v.endsWith("m") ? 60000L : v.endsWith("h") ? 3600000L : 86400000L;
							f.setValue(date(now - n * unit));
						}
					}
				}
				List<Map<String, Object>> table = tables.get(e.getKey());
				if (table == null) {
					tables.put(e.getKey(), rows);
				} else {
					table.addAll(rows);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + file, e);
		}
	}

	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	public Map<String, Object> find(String table, String field, String value) {
		for (Map<String, Object> r : table(table)) {
			if (str(r, field).equals(value)) {
				return r;
			}
		}
		return null;
	}

	public List<Map<String, Object>> where(String table, String field, String value) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : table(table)) {
			if (str(r, field).equals(value)) {
				l.add(r);
			}
		}
		return l;
	}

	public Map<String, Object> user(String id) {
		return id == null || id.isEmpty() ? null : find("users", "id", id);
	}

	public String config(String key) {
		Map<String, Object> r = find("config", "key", key);
		return r == null ? "" : str(r, "value");
	}

	public Map<String, Object> insert(String table, String idPrefix, Object... kv) {
		Map<String, Object> r = obj(kv);
		if (idPrefix != null) {
			r.put("id", newId(idPrefix));
		}
		table(table).add(r);
		return r;
	}

	public synchronized String newId(String prefix) {
		return prefix + (++seq);
	}

	public static String now() {
		return date(System.currentTimeMillis());
	}

	public static String date(long t) {
		return new SimpleDateFormat(DATE).format(new Date(t));
	}

	public static String str(Map<String, Object> r, String key) {
		Object v = r == null ? null : r.get(key);
		return v == null ? "" : v.toString();
	}

	public static int num(Map<String, Object> r, String key) {
		Object v = r == null ? null : r.get(key);
		return v instanceof Number ? ((Number) v).intValue() : v == null || v.toString().isEmpty() ? 0 : Integer.parseInt(v.toString());
	}

	public static void inc(Map<String, Object> r, String key, int by) {
		r.put(key, num(r, key) + by);
	}

	/** Sorts rows newest first by a date field, then by id, also newest first. */
	public static void newestFirst(List<Map<String, Object>> rows, final String dateField) {
		rows.sort(new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = str(b, dateField).compareTo(str(a, dateField));
				return c != 0 ? c : str(b, "id").compareTo(str(a, "id"));
			}
		});
	}

	/**
	 * Paging by a reference row as the app sends it: "0" gives the newest page; "O" gives the page
	 * after the reference (older), "N" with a reference gives the rows before it (newer).
	 */
	public static List<Map<String, Object>> pageByRef(List<Map<String, Object>> sorted, String refId, String forward, int size) {
		int at = -1;
		for (int k = 0; k < sorted.size(); k++) {
			if (str(sorted.get(k), "id").equals(refId)) {
				at = k;
			}
		}
		if (at < 0 || refId.equals("0")) {
			return "O".equals(forward) && !refId.equals("0") ? new ArrayList<Map<String, Object>>()
					: new ArrayList<Map<String, Object>>(sorted.subList(0, Math.min(size, sorted.size())));
		}
		if ("O".equals(forward)) {
			return new ArrayList<Map<String, Object>>(sorted.subList(at + 1, Math.min(at + 1 + size, sorted.size())));
		}
		return new ArrayList<Map<String, Object>>(sorted.subList(Math.max(0, at - size), at));
	}

	public static <T> List<T> page(List<T> rows, String index, int size) {
		int from = Math.max(0, (index.isEmpty() ? 0 : Integer.parseInt(index)) * size);
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	public static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("status", 0);
		m.putAll(obj(kv));
		return m;
	}

	public static Map<String, Object> fail(int status, String msg) {
		return obj("status", status, "msg", msg);
	}

	public static String arg(List<String> p, int i) {
		return i < p.size() && p.get(i) != null ? p.get(i) : "";
	}
}
