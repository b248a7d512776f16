package backend;

// Stand-in for the app's backend: forum, chat rooms, groups, search and autocomplete.

import static backend.Server.on;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Db.Page;
import backend.Out.Xml;
import backend.Server.Req;

final class Club
{
	static final String GROUP = "GROUPID=id,PREGNANT=pregnant,YEAR=year,MONTH=month,FORUMID=forumid,CREATED=created,ISJOINED=@isjoined,"
			+ "TOTALMEMBER=#groupmember.groupid,USERID=userid,GROUPNAME=name,DESCRIPTION=description,PROFILETEXT=profile,IMAGE=image,"
			+ "USERNAME=u.name,AVATAR=u.avatar";

	/** The member asking, for the values that depend on who asks (ISJOINED). */
	private static String asking = "";

	static void init()
	{
		// forum
		Out.fn.put("lasttopic", f -> last(Db.q("topic").eq("forumid", f.get("id")).sort("when", true).all(), "title"));
		Out.fn.put("lastwhen", f -> last(Db.q("topic").eq("forumid", f.get("id")).sort("when", true).all(), "'0'=when"));
		Out.fn.put("forumposts", f -> {
			int n = 0;
			for (Map<String, String> t : Db.q("topic").eq("forumid", f.get("id")).all()) n += Db.count("post", "topicid", t.get("id"));
			return String.valueOf(n);
		});
		Out.fn.put("lastposter", t -> last(Db.q("post").eq("topicid", t.get("id")).newest().all(), "u.name"));
		Out.fn.put("profesi", p -> {
			Map<String, String> pro = Db.find("professional", "userid", p.get("userid"));
			return pro == null ? "" : pro.get("category");
		});
		on("getforum.php", r -> {
			List<Map<String, String>> f = Db.q("forum").where(x -> x.getOrDefault("groupid", "0").equals("0")).all();
			return new Xml().opt("maxart", f.size()).items(f, "id,topics=#topic.forumid,title,description,lastpost=@lasttopic,when=@lastwhen,hot,"
					+ "postcount=@forumposts");
		});
		on("gettopics.php", r -> {
			Page p = Db.q("topic").eq("forumid", r.p("forum")).newest().sort("when", true).offset(r.i("start", 0), r.i("nr", 30));
			return new Xml().opt("maxart", p.total).items(p, "id,forumid,postcount=#post.topicid,viewed,when,hot,title,lastpost=@lastposter,"
					+ "AVATAR=u.avatar,fbimg=u.picurl,username=u.name");
		});
		on("getposts.php", r -> {
			Map<String, String> t = Db.get("topic", r.p("topic"));
			if (t != null && !r.p("noviewed").equals("1")) t.put("viewed", String.valueOf(Db.num(t.get("viewed")) + 1));
			Db.Q q = Db.q("post").eq("topicid", t == null ? "-" : t.get("id")).sort("id", false);
			int nr = r.i("nr", 10), start = r.i("start", 0);
			Page p = q.offset(start < 0 ? Math.max(0, q.all().size() - nr) : start, nr);
			return new Xml().opt("maxart", p.total).opt("topictitle", t == null ? "" : t.get("title")).items(p, "id,AVATAR=u.avatar,USERNAME=u.name,"
					+ "content,postedon=%when,userid,fbimg=u.picurl,attach_image,profesi=@profesi,profesi_name=@profesiname,status");
		});
		Out.fn.put("profesiname", p -> {
			Map<String, String> pro = Db.find("professional", "userid", p.get("userid"));
			return pro == null ? "" : pro.get("category_name");
		});
		on("forumpost.php", r -> {
			Map<String, String> m = r.p("facebookuid").isEmpty() ? null : Db.find("member", "fuid", r.p("facebookuid"));
			if (m == null) m = Portal.user(r);
			if (m == null) return "error: Silahkan login terlebih dahulu.";
			if (r.p("post").trim().isEmpty()) return "error: Tulisan Bunda masih kosong.";
			Map<String, String> t = Db.get("topic", r.p("topicid"));
			if (r.i("topicid", -1) < 0)
			{
				if (Db.get("forum", r.p("forum")) == null || r.p("title").trim().isEmpty()) return "error: Judul dan forum harus diisi.";
				t = Db.add("topic", "forumid", r.p("forum"), "title", r.p("title"), "userid", m.get("id"));
			}
			if (t == null) return "error: Topik tidak ditemukan.";
			t.put("when", String.valueOf(Db.now()));
			Db.add("post", "topicid", t.get("id"), "userid", m.get("id"), "content", r.p("post"), "attach_image", String.valueOf(
					Portal.upload(r) == null ? "" : "http://www.forum-host.example/lib/imageresize.php?width=400&attach&picture=" + Portal.upload(r)));
			return t.get("id");
		});

		// chat rooms
		on("chat.php", r -> {
			switch (r.p("type"))
			{
				case "rooms":
					return Out.json(Out.obj("error", 0, "data", Out.list(Db.q("chatroom").all(),
							"roomID=id,name,naturalName,description,subject,publicRoom,roomPassword,activeOn,status")));
				case "online":
					Db.q("chatonline").eq("userid", r.p("userid")).all().forEach(o -> Db.del("chatonline", o.get("id")));
					Db.add("chatonline", "userid", r.p("userid"), "room", r.p("room"));
					return "";
				case "offline":
					Db.q("chatonline").eq("userid", r.p("userid")).all().forEach(o -> Db.del("chatonline", o.get("id")));
					return "";
				case "getuser":
					Map<String, String> m = Db.find("member", "chat_user", r.p("key"));
					if (m == null) return Out.json(Out.obj("error", 1, "message", "Member tidak ditemukan."));
					return Out.json(Out.obj("error", 0, "data", Out.fields(m, "userid=id,username=chat_user,name,avatar")));
				default:
					return Out.json(Out.obj("error", 1, "message", "type?"));
			}
		});

		// groups
		Out.fn.put("isjoined", g -> joined(g.get("id"), asking) ? "1" : "0");
		on("group.php", r -> {
			Map<String, String> m = Portal.user(r);
			asking = m == null ? "-" : m.get("id");
			if (r.has("id"))
			{
				Map<String, String> g = Db.get("group", r.p("id"));
				if (g == null) return new Xml().opt("total_page", 0);
				List<Map<String, String>> topics = Db.q("topic").eq("forumid", g.get("forumid")).sort("when", true).all();
				List<Object> forums = new ArrayList<Object>();
				for (Map<String, String> t : topics)
					forums.add(Out.fields(Db.put(new java.util.HashMap<String, String>(t), "content", last(Db.q("post").eq("topicid", t.get("id"))
							.sort("id", false).all(), "content")), "topicid=id,title,content,when,userid,username=u.name,avatar=u.avatar"));
				List<Map<String, String>> albums = new ArrayList<Map<String, String>>();
				for (Map<String, String> a : Db.q("album").eq("groupid", g.get("id")).all()) albums.addAll(Db.q("photo").eq("album", a.get("id")).all());
				return new Xml().flat(g, GROUP).opt("FORUMS", Out.json(forums))
						.opt("MEMBERS", Out.json(Out.list(Db.q("groupmember").eq("groupid", g.get("id")).all(), "userid,username=u.name,avatar=u.avatar")))
						.opt("ALBUMS", Out.json(Out.list(albums, "id,title,album,description,path")))
						.opt("REVIEWS", Out.json(Out.list(Db.q("groupreview").eq("groupid", g.get("id")).newest().all(),
								"userid,username=u.name,avatar=u.avatar,id,review,date")));
			}
			Db.Q q = Db.q("group");
			switch (r.p("opt"))
			{
				case "SEARCH": q.like(r.p("key"), "name", "description", "profile").newest(); break;
				case "LATEST": q.newest(); break;
				case "JOINED": q.where(g -> joined(g.get("id"), asking)).newest(); break;
				case "OWN": q.eq("userid", asking).newest(); break;
				default: q.like(r.p("key"), "name", "description", "profile").sort("name", false);
			}
			Page p = q.page(r.i("p", 0), r.i("limit", 15));
			return new Xml().opt("total_page", p.pages).items(p, GROUP);
		});
		on("group-action.php", r -> {
			Map<String, String> m = Db.get("member", r.p("userid"));
			if (m == null) return "Silahkan login terlebih dahulu.";
			Map<String, String> g = Db.get("group", r.p("groupid"));
			switch (r.p("action"))
			{
				case "add":
				case "edit":
					if (r.p("name").trim().isEmpty()) return "Nama grup harus diisi.";
					if (r.p("action").equals("edit") && (g == null || !g.get("userid").equals(m.get("id")))) return "Grup tidak ditemukan.";
					if (g == null)
					{
						g = Db.add("group", "userid", m.get("id"), "forumid", Db.add("forum", "title", r.p("name")).get("id"));
						Db.put(Db.get("forum", g.get("forumid")), "groupid", g.get("id"));
						Db.add("groupmember", "groupid", g.get("id"), "userid", m.get("id"));
					}
					Db.put(g, "name", r.p("name"), "description", r.p("desc"), "profile", r.p("profile"), "image", Portal.upload(r));
					return g.get("id");
				case "join":
					if (g == null) return "Grup tidak ditemukan.";
					if (!joined(g.get("id"), m.get("id"))) Db.add("groupmember", "groupid", g.get("id"), "userid", m.get("id"));
					return "";
				case "un-join":
					Db.q("groupmember").eq("groupid", r.p("groupid")).eq("userid", m.get("id")).all().forEach(x -> Db.del("groupmember", x.get("id")));
					return "";
				case "delete":
					if (g == null || !g.get("userid").equals(m.get("id"))) return "Hanya pembuat grup yang dapat menghapus grup.";
					Db.del("group", g.get("id"));
					return "";
				default:
					return "Aksi tidak dikenal.";
			}
		});
		on("group-member.php", r -> {
			Page p = Db.q("groupmember").eq("groupid", r.p("groupid")).sort("id", false).page(r.i("p", 0), 20);
			return new Xml().opt("total_page", p.pages).items(p, "userid,username=u.name,avatar=u.avatar");
		});
		on("group-album.php", r -> {
			List<Map<String, String>> photos = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : Db.q("album").eq("groupid", r.p("groupid")).all()) photos.addAll(Db.q("photo").eq("album", a.get("id")).newest().all());
			return new Xml().items(photos, "id,title,album,description,path");
		});
		on("group-review.php", r -> {
			Map<String, String> m = Portal.user(r);
			if (r.has("review"))
			{
				if (m == null || Db.get("group", r.p("groupid")) == null) return "Grup tidak ditemukan.";
				if (r.p("review").trim().isEmpty()) return "Ulasan masih kosong.";
				Db.add("groupreview", "groupid", r.p("groupid"), "userid", m.get("id"), "review", r.p("review"));
				return "";
			}
			Page p = Db.q("groupreview").eq("groupid", r.p("groupid")).newest().page(r.i("p", 0), 10);
			return new Xml().opt("total_page", p.pages).opt("canpost", m != null && joined(r.p("groupid"), m.get("id")) ? 1 : 0)
					.items(p, "userid,username=u.name,avatar=u.avatar,id,review,date");
		});

		// search
		Out.fn.put("path", a -> a.get("foto").replaceFirst("^https?://[^/]+/", ""));
		on("textsearch.php", r -> search(r, false));
		on("textsearch_new.php", r -> search(r, true));
		on("autocomplete.php", r -> {
			String t = r.p("table").toLowerCase();
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			String field = "title";
			if (t.contains("dokter") || t.contains("tanya")) { rows = Db.q("question").like(r.p("search"), "subject").all(); field = "subject"; }
			else if (t.contains("forum") || t.contains("topic")) rows = Db.q("topic").like(r.p("search"), "title").all();
			else if (t.contains("resep")) rows = Db.q("resep").like(r.p("search"), "title").all();
			else for (String k : new String[] { "article", "berita", "topic" }) rows.addAll(Db.q(k).like(r.p("search"), "title").all());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < rows.size() && i < 10; i++) sb.append(i > 0 ? "-" : "").append(rows.get(i).get(field).replace('-', ' '));
			return sb.toString();
		});
	}

	/** The hits of a text search over articles, doctors' questions, forum topics, news (and the information desk). */
	private static Xml search(Req r, boolean nice)
	{
		String key = r.p("key");
		List<String> exclude = List.of(r.p("exclude").split(","));
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		boolean all = r.p("section").isEmpty();
		int topic = nice ? 3 : 4, news = nice ? 4 : 3;
		if (all || r.p("section").equals("artikel"))
			hit(hits, Db.q("article").like(key, "title", "short", "full"), 1, "id,title,name='',posted='',picurl=@path,subject='',question=short", exclude);
		if (all || r.p("section").equals("dokter"))
			hit(hits, Db.q("question").eq("desk", "dokter").like(key, "subject", "question"), 2,
					"id,title=subject,name=username,posted=%posted,picurl=avatar,subject=username,question", exclude);
		if (all || r.p("section").equals("forum"))
			hit(hits, Db.q("topic").like(key, "title"), topic, "id,title,name=u.name,posted=%when,picurl=u.avatar,subject='',question=''", exclude);
		if (all || r.p("section").equals("berita"))
			hit(hits, Db.q("berita").like(key, "title", "short", "full"), news, "id,title,name='',posted='',picurl=@path,subject='',question=short", exclude);
		if (nice && (all || r.p("section").equals("info")))
			hit(hits, Db.q("infodesk").like(key, "subject", "question"), 5, "id,title=subject,name=u.name,posted=%question_date,picurl=u.avatar,"
					+ "subject,question", exclude);
		return new Xml().items(hits, "kind,id,title,name,posted,picurl,subject,question");
	}

	private static void hit(List<Map<String, String>> hits, Db.Q q, int kind, String spec, List<String> exclude)
	{
		for (Map<String, String> r : q.newest().all())
			if (!exclude.contains(r.get("id")))
			{
				Map<String, String> h = Out.fields(r, spec);
				h.put("kind", String.valueOf(kind));
				hits.add(h);
			}
	}

	static boolean joined(String group, String member)
	{
		return !Db.q("groupmember").eq("groupid", group).eq("userid", member).all().isEmpty();
	}

	/** A field (or u.field ...) of the first record; "" when there is none, or the 'default' of "'default'=field". */
	static String last(List<Map<String, String>> rows, String expr)
	{
		int eq = expr.indexOf('=');
		if (rows.isEmpty()) return eq > 0 ? Out.val(null, "", expr.substring(0, eq)) : "";
		return Out.val(rows.get(0), expr, eq > 0 ? expr.substring(eq + 1) : expr);
	}

	private Club() { }
}
