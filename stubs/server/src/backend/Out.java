package backend;

// Stand-in for the app's backend: what its answers are made of. Records are shown through a field list
// "out=expr,..." where expr is a field of the record (default: the out name), 'text', u.field (the member
// of the record's userid), fk>kind.field (the record of kind whose id is in fk), #kind.fk (how many records
// of kind point at this one), %expr (unix seconds as a date text) or @name (a computed value, Out.fn).

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Out
{
	static final Map<String, Function<Map<String, String>, String>> fn = new HashMap<String, Function<Map<String, String>, String>>();

	static String val(Map<String, String> r, String out, String expr)
	{
		if (expr == null) expr = out;
		if (expr.startsWith("'")) return expr.substring(1, expr.length() - 1);
		if (expr.startsWith("@")) return fn.get(expr.substring(1)).apply(r);
		if (expr.startsWith("%")) { int t = Db.num(val(r, out, expr.substring(1))); return t == 0 ? "" : date(t, "d MMMM yyyy HH:mm"); }
		if (expr.startsWith("#"))
		{
			String[] k = expr.substring(1).split("\\.");
			return String.valueOf(Db.count(k[0], k[1], r.get("id")));
		}
		if (expr.startsWith("u.")) expr = "userid>member." + expr.substring(2);
		int gt = expr.indexOf('>');
		if (gt > 0)
		{
			String[] k = expr.substring(gt + 1).split("\\.");
			Map<String, String> o = Db.get(k[0], r.getOrDefault(expr.substring(0, gt), ""));
			return o == null ? "" : val(o, k[1], k[1]);
		}
		String v = r.get(expr);
		return v == null ? "" : v;
	}

	/** The record as (name, value) pairs after a field list. */
	static Map<String, String> fields(Map<String, String> r, String spec)
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String e : spec.split(",(?=(?:[^']*'[^']*')*[^']*$)"))
		{
			int eq = e.indexOf('=');
			String out = (eq < 0 ? e : e.substring(0, eq)).trim();
			m.put(out, val(r, out, eq < 0 ? null : e.substring(eq + 1).trim()));
		}
		return m;
	}

	static final String[] MONTHS = { "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September",
			"Oktober", "November", "Desember" };

	/** Unix seconds as text, with the app's (Indonesian) month names for MMMM. */
	static String date(long unix, String pattern)
	{
		java.time.LocalDateTime t = java.time.LocalDateTime.ofEpochSecond(unix, 0, java.time.ZoneOffset.ofHours(7));
		return java.time.format.DateTimeFormatter.ofPattern(pattern.replace("MMMM", "'" + MONTHS[t.getMonthValue() - 1] + "'")).format(t);
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A compact XML answer for getxml readers: options first, then <items>, then an empty end mark. */
	static final class Xml
	{
		private final StringBuilder opts = new StringBuilder(), items = new StringBuilder();
		private boolean hasItems;

		Xml opt(String k, Object v)
		{
			opts.append('<').append(k).append('>').append(esc(String.valueOf(v))).append("</").append(k).append('>');
			return this;
		}

		/** The fields of one record as options (a detail read through optionvalue). */
		Xml flat(Map<String, String> r, String spec)
		{
			if (r != null) for (Map.Entry<String, String> e : fields(r, spec).entrySet()) opt(e.getKey(), e.getValue());
			return this;
		}

		Xml items(List<Map<String, String>> rows, String spec)
		{
			hasItems = true;
			for (Map<String, String> r : rows)
			{
				items.append("<item>");
				for (Map.Entry<String, String> e : fields(r, spec).entrySet())
					items.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
				items.append("</item>");
			}
			return this;
		}

		Xml items(Db.Page p, String spec) { return items(p.rows, spec); }

		// getxml replays the last started element to optionvalue at the root's end: the empty <eof/> takes that.
		public String toString()
		{
			return "<r>" + opts + (hasItems ? "<items>" + items + "</items>" : "") + "<eof/></r>";
		}
	}

	/** JSON text of a value: records (Map), lists, numbers; strings of plain digits go out as numbers. */
	static String json(Object v)
	{
		if (v == null) return "null";
		if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
		if (v instanceof Map)
		{
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(str(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			return sb.append('}').toString();
		}
		if (v instanceof List)
		{
			StringBuilder sb = new StringBuilder("[");
			for (Object o : (List<?>) v) sb.append(sb.length() > 1 ? "," : "").append(json(o));
			return sb.append(']').toString();
		}
		String s = String.valueOf(v);
		return s.matches("0|-?[1-9]\\d{0,8}") ? s : str(s);
	}

	static String str(String s)
	{
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
		{
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c == '\n') sb.append("\\n");
			else if (c == '\r') sb.append("\\r");
			else if (c == '\t') sb.append("\\t");
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	/** An object from name/value pairs. */
	static Map<String, Object> obj(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	/** The records after a field list, as a list for json(). */
	static List<Object> list(List<Map<String, String>> rows, String spec)
	{
		List<Object> l = new ArrayList<Object>();
		for (Map<String, String> r : rows) l.add(fields(r, spec));
		return l;
	}

	/** Reads JSON the app posts (arrays of objects): Map, List, String, Double, Boolean or null. */
	static Object parse(String s)
	{
		try { return new Parser(s).value(); } catch (RuntimeException e) { return null; }
	}

	private static final class Parser
	{
		final String s;
		int i;

		Parser(String s) { this.s = s; }

		char peek() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; return s.charAt(i); }

		Object value()
		{
			char c = peek();
			if (c == '{')
			{
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				while (peek() != '}')
				{
					String k = String.valueOf(value());
					peek();
					i++; // ':'
					m.put(k, value());
					if (peek() == ',') i++;
				}
				i++;
				return m;
			}
			if (c == '[')
			{
				List<Object> l = new ArrayList<Object>();
				i++;
				while (peek() != ']')
				{
					l.add(value());
					if (peek() == ',') i++;
				}
				i++;
				return l;
			}
			if (c == '"')
			{
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++)
				{
					char ch = s.charAt(i);
					if (ch == '\\')
					{
						ch = s.charAt(++i);
						if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
						else if (ch == 'n') ch = '\n';
						else if (ch == 't') ch = '\t';
						else if (ch == 'r') ch = '\r';
					}
					sb.append(ch);
				}
				i++;
				return sb.toString();
			}
			int st = i;
			while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
			String w = s.substring(st, i);
			if (w.equals("null")) return null;
			if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
			return Double.valueOf(w);
		}
	}

	private Out() { }
}
