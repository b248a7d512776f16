package backend;

// Stand-in for the app's backend: the records it keeps in memory, per kind, seeded from data.txt
// (blocks "[kind]" then "field: value" lines; "[default kind]" gives the values a new record starts with;
// "now", "now-N" and "today+N" stand for the time and date when the records are made).

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Db
{
	static final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	static final Map<String, Map<String, String>> defaults = new HashMap<String, Map<String, String>>();
	/** Uploaded pictures by file name. */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	static void load(File f)
	{
		tables.clear();
		defaults.clear();
		files.clear();
		List<String> lines;
		try { lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8); }
		catch (Exception e) { throw new IllegalStateException("no seed file " + f, e); }
		Map<String, String> rec = null;
		for (String line : lines)
		{
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			if (line.startsWith("["))
			{
				String kind = line.substring(1, line.indexOf(']')).trim();
				rec = new LinkedHashMap<String, String>();
				if (kind.startsWith("default ")) defaults.put(kind.substring(8), rec);
				else table(kind).add(rec);
				continue;
			}
			int c = line.indexOf(':');
			if (rec != null && c > 0) rec.put(line.substring(0, c).trim(), line.substring(c + 1).trim().replace("\\n", "\n"));
		}
		for (List<Map<String, String>> t : tables.values()) for (Map<String, String> r : t) r.replaceAll((k, v) -> when(v));
	}

	/** "now", "now-N" (N days ago) as unix seconds, "today", "today+N" as a date, any other value as it is. */
	static String when(String v)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(now|today)([+-]\\d+)?").matcher(v);
		if (!m.matches()) return v;
		int days = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
		if (m.group(1).equals("now")) return String.valueOf(now() + days * 86400);
		return Portal.today().plusDays(days).toString();
	}

	static List<Map<String, String>> table(String kind)
	{
		return tables.computeIfAbsent(kind, k -> new ArrayList<Map<String, String>>());
	}

	static Map<String, String> get(String kind, Object id)
	{
		return find(kind, "id", id);
	}

	static Map<String, String> find(String kind, String field, Object value)
	{
		for (Map<String, String> r : table(kind))
			if (String.valueOf(value).equals(r.get(field))) return r;
		return null;
	}

	static int count(String kind, String field, Object value)
	{
		return q(kind).eq(field, String.valueOf(value)).rows.size();
	}

	/** A new record: the kind's defaults, the next id, the time, then the given fields (pairs). */
	static Map<String, String> add(String kind, String... kv)
	{
		Map<String, String> r = new LinkedHashMap<String, String>();
		if (defaults.containsKey(kind)) r.putAll(defaults.get(kind));
		int id = 0;
		for (Map<String, String> o : table(kind)) id = Math.max(id, num(o.get("id")));
		r.put("id", String.valueOf(id + 1));
		r.replaceAll((k, v) -> when(v));
		put(r, kv);
		table(kind).add(r);
		return r;
	}

	static Map<String, String> put(Map<String, String> r, String... kv)
	{
		if (r != null) for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) r.put(kv[i], kv[i + 1]);
		return r;
	}

	static boolean del(String kind, Object id)
	{
		return table(kind).removeIf(r -> String.valueOf(id).equals(r.get("id")));
	}

	static int now()
	{
		return (int) (System.currentTimeMillis() / 1000);
	}

	static int num(String s)
	{
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
	}

	static Q q(String kind)
	{
		return new Q(new ArrayList<Map<String, String>>(table(kind)));
	}

	/** A query over one kind: filters, order, then a page. */
	static final class Q
	{
		List<Map<String, String>> rows;

		Q(List<Map<String, String>> rows) { this.rows = rows; }

		/** Keeps the records whose field equals the value; an empty value filters nothing. */
		Q eq(String field, String value)
		{
			if (value == null || value.isEmpty()) return this;
			return where(r -> value.equals(r.get(field)));
		}

		Q where(Predicate<Map<String, String>> p)
		{
			rows.removeIf(p.negate());
			return this;
		}

		/** Keeps the records with the text in one of the fields; empty text filters nothing. */
		Q like(String text, String... fields)
		{
			if (text == null || text.trim().isEmpty()) return this;
			String t = text.trim().toLowerCase();
			return where(r -> {
				for (String f : fields) if (r.getOrDefault(f, "").toLowerCase().contains(t)) return true;
				return false;
			});
		}

		/** Orders by a field, numerically where both values are numbers. */
		Q sort(String field, boolean desc)
		{
			Comparator<Map<String, String>> c = (a, b) -> {
				String x = a.getOrDefault(field, ""), y = b.getOrDefault(field, "");
				if (x.matches("-?\\d+") && y.matches("-?\\d+")) return Long.compare(Long.parseLong(x), Long.parseLong(y));
				return x.compareToIgnoreCase(y);
			};
			rows.sort(desc ? c.reversed() : c);
			return this;
		}

		Q newest() { return sort("id", true); }

		/** nr records from offset start. */
		Page offset(int start, int nr)
		{
			nr = nr < 1 ? 20 : nr;
			start = Math.max(0, start);
			return new Page(rows.subList(Math.min(start, rows.size()), Math.min(start + nr, rows.size())), rows.size(), start / nr, nr);
		}

		/** Page p (0-based) of limit records. */
		Page page(int p, int limit)
		{
			limit = limit < 1 ? 10 : limit;
			return offset(Math.max(0, p) * limit, limit);
		}

		List<Map<String, String>> all() { return rows; }
	}

	/** One page of records, with the total count, the page (0-based) and the number of pages. */
	static final class Page
	{
		final List<Map<String, String>> rows;
		final int total, page, pages, limit;

		Page(List<Map<String, String>> rows, int total, int page, int limit)
		{
			this.rows = Collections.unmodifiableList(new ArrayList<Map<String, String>>(rows));
			this.total = total;
			this.page = page;
			this.limit = limit;
			this.pages = (total + limit - 1) / limit;
		}
	}

	private Db() { }
}
