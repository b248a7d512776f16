package backend;

// Stand-in for the app's backend: members and devices, home (banners, plugins, notifications), articles and
// news, zodiac, pregnancy and baby tools, children, profiles, friends, messages, albums and blogs.

import static backend.Server.on;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Db.Page;
import backend.Out.Xml;
import backend.Server.Req;

final class Portal
{
	static final String ART = "Title=title,views,fotourl=foto,id";
	/** A child's birth date goes out as "d Month yyyy" with the month names the app matches (BaseScreen.months). */
	static final String[] BIRTH_MONTHS = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
			"October", "November", "December" };

	static void init()
	{
		Out.fn.put("avatarurl", r -> "http://www.momsportal.example/lib/imageresize.php?width=80&prf&picture="
				+ (r.containsKey("userid") ? Out.val(r, "", "u.avatar") : r.get("avatar")));
		Out.fn.put("birthdate", r -> { LocalDate d = day(r.get("birthdate")); return d == null ? "" : d.getDayOfMonth() + " " + BIRTH_MONTHS[d.getMonthValue() - 1] + " " + d.getYear(); });

		Out.fn.put("joined", m -> Out.date(Db.num(m.get("created")), "yyyy-MM-dd HH:mm:ss"));

		// members and devices
		on("makeprof.php", r -> {
			if (r.p("facebookuid").isEmpty()) return "0";
			Map<String, String> m = Db.find("member", "fuid", r.p("facebookuid"));
			if (m == null) m = member("fuid", r.p("facebookuid"));
			Db.put(m, "name", empty(r.p("facebookname")), "picurl", empty(r.p("facebookpicurl")), "imei", empty(r.p("itsme")));
			return m.get("id");
		});
		on("getglobal.php", r -> {
			Map<String, String> m = r.i("userid", 0) > 0 ? Db.get("member", r.p("userid")) : null;
			if (m != null) Db.put(m, "imei", empty(r.p("imei")));
			else m = user(r);
			if (m == null) return Out.json(Out.obj("userid", 0, "countChild", 0, "username", "", "premium", 0, "premium_active", "",
					"active_until", "", "appointment_left", 0, "chat_user", "", "chat_password", ""));
			return Out.json(Out.obj("userid", m.get("id"), "countChild", Db.count("child", "userid", m.get("id")), "username", m.get("name"),
					"premium", m.get("premium"), "premium_active", m.get("premium_active"), "active_until", m.get("active_until"),
					"appointment_left", m.get("appointment_left"), "chat_user", m.get("chat_user"), "chat_password", m.get("chat_password")));
		});
		on("setpushid.php", r -> {
			Db.put(device(r), "pushid", r.p("pushid"), "version", r.p("version"), "hartbeat", r.p("hartbeat"), "latitude", r.p("latitude"),
					"longitude", r.p("longitude"));
			Map<String, String> m = user(r);
			return m == null ? "0" : m.get("id");
		});
		on("setpregweek.php", r -> {
			Db.put(device(r), "curweek", r.p("curweek"), "days", r.p("days"), "preg", r.p("preg"), "phone", empty(r.p("phone")),
					"pushid", empty(r.p("pushid")), "extra", empty(r.p("extra")));
			return "";
		});
		on("updatepush.php", r -> {
			Db.put(device(r), "preg", r.p("preg"), "push", r.p("removepush").equals("1") ? "0" : "1");
			return r.p("removepush").equals("1") ? "Notifikasi mingguan dihentikan." : "Notifikasi mingguan diaktifkan.";
		});
		on("cron_baby_birth.php", r -> { Db.put(device(r), "baby_birth_shown", r.p("show").equals("0") ? "1" : "0"); return ""; });
		on("store-phone.php", r -> { Db.put(device(r), "phone", r.p("phone"), "curweek", empty(r.p("curweek"))); return ""; });
		// premium is a purchase: a registration waits for its payment, it never makes a member premium by itself
		on("premium-register.php", r -> {
			Map<String, String> m = Db.get("member", r.p("userid"));
			if (m == null) return "Silahkan login terlebih dahulu.";
			if ("1".equals(m.get("premium"))) return "Bunda sudah terdaftar sebagai " + m.get("premium_active") + " member.";
			if (Db.find("premiumrequest", "userid", m.get("id")) == null) Db.add("premiumrequest", "userid", m.get("id"), "status", "menunggu pembayaran");
			return "Pendaftaran premium Bunda sudah kami terima. Status premium aktif setelah pembayaran dikonfirmasi.";
		});
		on("register.php", r -> {
			if (r.p("name").isEmpty() || !r.p("email").contains("@")) return "Nama dan email harus diisi dengan benar.";
			if (r.p("pwd").length() < 4 || !r.p("pwd").equals(r.p("repwd"))) return "Password tidak sama atau terlalu pendek.";
			// from a device a member signed in on: that member's account is changed
			Map<String, String> m = user(r), other = Db.find("member", "email", r.p("email"));
			if (other != null && other != m) return "Email sudah terdaftar.";
			if (m != null) { Db.put(m, "name", r.p("name"), "email", r.p("email"), "pwd", r.p("pwd")); return "Data Bunda sudah disimpan."; }
			member("name", r.p("name"), "email", r.p("email"), "pwd", r.p("pwd"), "imei", r.p("imei"));
			return "Pendaftaran berhasil. Selamat bergabung, " + r.p("name") + ".";
		});

		// home
		on("getbanner.php", r -> new Xml().items(Db.q("banner").all(), "id,title,banner,link,screen,position,date,invite"));
		on("plugins.php", r -> new Xml().items(Db.q("plugin").all(), "id,title,banner,link,screen,position,date"));
		on("automatic-group.php", r -> {
			String[] ym = r.p("preg_month").split("-");
			Db.Q q = Db.q("group").where(g -> !g.get("pregnant").equals("-1"));
			if (ym.length > 1) q.eq("year", String.valueOf(Db.num(ym[0]))).eq("month", String.valueOf(Db.num(ym[1])));
			return new Xml().items(q.all(), "GROUPID=id,PREGNANT=pregnant,GROUPNAME=name,DESCRIPTION=description,PROFILETEXT=profile,"
					+ "IMAGE=image,USERID=userid,USERNAME=u.name,AVATAR=u.avatar,TOTAL_MEMBER=#groupmember.groupid,CREATED=created");
		});
		on("notification.php", r -> {
			Map<String, String> m = user(r);
			String me = m == null ? "-" : m.get("id");
			List<Map<String, String>> n = new ArrayList<Map<String, String>>();
			for (Map<String, String> x : Db.q("message").eq("to", me).eq("read", "0").newest().all())
				n.add(Db.put(new java.util.HashMap<String, String>(), "id", x.get("id"), "type", "pm", "title", Out.val(x, "", "sender>member.name"),
						"desc", x.get("subject"), "when", Out.val(x, "", "%posttime"), "image", pic(Out.val(x, "", "sender>member.avatar"))));
			for (Map<String, String> x : Db.q("friend").eq("friendid", me).eq("confirmed", "0").all())
				n.add(Db.put(new java.util.HashMap<String, String>(), "id", x.get("userid"), "type", "invite", "title", Out.val(x, "", "u.name"),
						"desc", x.get("message"), "when", Out.val(x, "", "%date"), "image", pic(Out.val(x, "", "u.avatar"))));
			return new Xml().items(n, "id,type,title,desc,when,image");
		});

		// articles and news
		on("getartpreglist.php", r -> suggested(r, "preg"));
		on("getartbabylist.php", r -> suggested(r, "baby"));
		on("getartlist.php", r -> {
			Page p = Db.q("article").eq("type", r.p("type")).eq("week", r.p("preg")).eq("cat", r.p("catid")).newest().offset(r.i("start", 0), r.i("nr", 30));
			return new Xml().opt("maxart", p.total).items(p, ART);
		});
		on("getberitalist.php", r -> {
			Page p = Db.q("berita").newest().offset(r.i("start", 0), r.i("nr", 30));
			return new Xml().opt("maxart", p.total).items(p, ART);
		});
		on("getarticle.php", r -> {
			Map<String, String> a = Db.get(r.p("table").equals("berita") ? "berita" : "article", r.p("id"));
			if (a != null && !r.has("nolog")) a.put("views", String.valueOf(Db.num(a.get("views")) + 1));
			return new Xml().flat(a, "id,title,short,full,foto,views");
		});
		on("getzodiak.php", r -> {
			if (r.i("id", -1) >= 0) return new Xml().items(one("zodiac", r.p("id")), "id,title,image,body");
			Page p = (r.i("catid", 0) > 0 ? Db.q("zodiac").eq("catid", r.p("catid")) : Db.q("zodiac")).offset(r.i("start", 0), r.i("nr", 30));
			return new Xml().opt("maxitems", p.total).items(p, "id,title,image,body");
		});

		// pregnancy and baby tools
		on("potty-training.php", r -> new Xml().items(r.has("id") ? one("potty", r.p("id")) : Db.q("potty").all(), "id,title,image,article,created"));
		on("imunisasi.php", r -> new Xml().items(r.has("id") ? one("immunisation", r.p("id")) : Db.q("immunisation").eq("month", r.p("month")).all(),
				"id,month,text,subject,created"));
		// the page FaseKehamilan shows in its WebView: the pregnancy articles week by week
		on("/pages/fasekehamilan/android.php", r -> {
			StringBuilder h = new StringBuilder("<html><body>");
			for (Map<String, String> a : Db.q("article").eq("type", "preg").sort("week", false).all())
				h.append("<h3>Minggu ").append(a.get("week")).append(": ").append(a.get("title")).append("</h3>").append(a.get("full"));
			return h.append("</body></html>").toString();
		});
		on("asi.php", r -> new Xml().flat(Db.q("asi").all().get(0), "id,Title=title,short_des,full"));
		on("babies.php", r -> {
			Map<String, String> child = null;
			for (Map<String, String> c : Db.q("child").eq("userid", r.p("userid")).sort("birthdate", true).all()) { child = c; break; }
			// the baby's age the member's device last posted (myBabyNow, BackendServer.checkbaby) comes before the children's data
			Map<String, String> m = Db.get("member", r.p("userid")), dev = m == null || m.get("imei").isEmpty() ? null : Db.find("device", "imei", m.get("imei"));
			long days = dev != null && "0".equals(dev.get("preg")) && !dev.getOrDefault("curweek", "").isEmpty()
					? Db.num(dev.get("curweek")) * 7 + Db.num(dev.get("days"))
					: child == null || day(child.get("birthdate")) == null ? 0 : ChronoUnit.DAYS.between(day(child.get("birthdate")), today());
			Map<String, String> text = near(Db.q("babyweek").all(), (int) days / 7);
			Xml x = new Xml().flat(text, "title,content").opt("days", days).opt("auto", 0);
			List<Map<String, String>> rel = Db.q("article").eq("type", "baby").all();
			rel.sort(Comparator.comparingInt(a -> Math.abs(Db.num(a.get("week")) - (int) days / 7)));
			return x.items(rel.subList(0, Math.min(3, rel.size())), "id,title,image=foto");
		});
		on("nama_bayi.php", r -> {
			int size = r.i("offset", 25) > 0 ? r.i("offset", 25) : 25;
			Db.Q q = Db.q("babyname").like(r.p("key"), "name", "des").sort("name", false);
			if (!r.p("alphabet").isEmpty()) q.where(n -> n.get("name").toUpperCase().startsWith(r.p("alphabet").toUpperCase()));
			Page p = q.page(r.i("p", 0), size);
			return new Xml().opt("total", p.total).opt("p", p.page).opt("offset", size).items(p, "id,name,boygirl,comes,des,trans");
		});
		on("saving-survey.php", r -> {
			List<String> imei = r.all.getOrDefault("imei", List.of());
			Db.add("survey", "campaign", r.p("campaign"), "imei", imei.get(imei.size() - 1), "answer", r.p("answer"), "email", r.p("email"));
			return "";
		});

		// children
		on("biodata-anak.php", r -> new Xml().items(Db.q("child").eq("userid", r.p("userid")).sort("birthdate", false).all(),
				"id,name,birthdate=@birthdate,gender,avatar,when"));
		on("biodata-post.php", r -> {
			Map<String, String> c = r.i("id", 0) > 0 ? Db.get("child", r.p("id")) : null;
			if (c != null && !c.get("userid").equals(r.p("userid"))) return "Data anak tidak ditemukan.";
			if (r.p("act").equals("delete")) return c != null && Db.del("child", c.get("id")) ? "" : "Data anak tidak ditemukan.";
			if (Db.get("member", r.p("userid")) == null) return "Silahkan login terlebih dahulu.";
			if (r.p("name").trim().isEmpty() || day(r.p("birthdate")) == null) return "Nama dan tanggal lahir anak harus diisi.";
			if (c == null) c = Db.add("child", "userid", r.p("userid"));
			Db.put(c, "name", r.p("name"), "birthdate", r.p("birthdate"), "gender", r.p("gender"), "avatar", upload(r));
			return "";
		});

		// profiles, friends, messages
		on("my_profile.php", r -> {
			Map<String, String> m = Db.get("member", r.p("profileid"));
			if (r.p("act").equals("getforum"))
				return new Xml().items(Db.q("post").eq("userid", r.p("profileid")).newest().all(), "id,title=topicid>topic.title,topicid,content");
			if (m == null) return new Xml().opt("subject", "Profil tidak ditemukan");
			String me = r.p("myid"), him = m.get("id");
			Xml x = new Xml().opt("subject", "Profil " + m.get("name")).flat(m, "username=name,profileid=id,fuid,email,fullname,date_of_birth,city,"
					+ "date_entered=@joined,avatar=@avatarurl");
			Map<String, String> pro = Db.find("professional", "userid", him);
			x.opt("professional", pro == null ? "" : Out.json(Out.fields(pro, Ask.PRO + ",agrement")));
			LocalDate due = day(m.get("due"));
			if (due != null)
			{
				long left = ChronoUnit.DAYS.between(today(), due);
				x.opt("sisa_minggu", left / 7).opt("sisa_hari", left % 7).opt("hamil_minggu", (280 - left) / 7).opt("pregnant", m.get("pregnant"))
						.opt("caldate_year", due.getYear()).opt("caldate_month", due.getMonthValue() - 1).opt("caldate_day", due.getDayOfMonth())
						.opt("lahir_week", Math.max(0, -left) / 7).opt("lahir_day", Math.max(0, -left) % 7);
			}
			Map<String, String> f = friendship(me, him);
			x.opt("friend_status", f == null ? -1 : Db.num(f.get("confirmed")) > 0 ? 1 : 0).opt("total_friend", friends(him).size())
					.opt("un_confirmed", Db.q("friend").eq("friendid", him).eq("confirmed", "0").all().size())
					.opt("total_album", Db.count("album", "userid", him))
					.opt("child", Out.json(Out.list(Db.q("child").eq("userid", him).all(), "id,name,birthdate=@birthdate,gender,avatar")));
			return x.items(Db.q("blog").eq("userid", him).newest().all(), "id,title,lastedit=when,content=description,userid");
		});
		on("invite.php", r -> {
			if (Db.get("member", r.p("friendid")) == null || r.p("userid").equals(r.p("friendid"))) return "";
			if (friendship(r.p("userid"), r.p("friendid")) == null)
				Db.add("friend", "userid", r.p("userid"), "friendid", r.p("friendid"), "message", r.p("message"));
			return "";
		});
		on("request_friend.php", r -> {
			Map<String, String> m = r.has("imei") ? user(r) : Db.get("member", r.p("userid"));
			Db.Q q = Db.q("friend").eq("friendid", m == null ? "-" : m.get("id")).eq("userid", r.p("friendid"));
			if (!r.has("friendid")) q.eq("confirmed", "0");
			return new Xml().items(q.newest().all(), "userid,name=u.name,message,date=%date,confirmed");
		});
		on("request_accept.php", r -> {
			Map<String, String> f = Db.q("friend").eq("userid", r.p("userid")).eq("friendid", r.p("friendid")).all().stream().findFirst().orElse(null);
			Db.put(f, "confirmed", "1");
			return f == null ? "Permintaan tidak ditemukan." : "";
		});
		on("friends.php", r -> {
			if (!r.p("act").equals("list")) return String.valueOf(friends(r.p("userid")).size());
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> f : friends(r.p("userid")))
				l.add(Out.fields(Db.get("member", f.get(f.get("userid").equals(r.p("userid")) ? "friendid" : "userid")), "userid=id,name,avatar"));
			return Out.json(Out.obj("error", 0, "data", l));
		});
		on("post_message.php", r -> {
			if (Db.get("member", r.p("to")) == null || Db.get("member", r.p("userid")) == null) return "Penerima tidak ditemukan.";
			Db.add("message", "sender", r.p("userid"), "to", r.p("to"), "subject", r.p("subject"), "message", r.p("message"));
			return "";
		});
		on("inbox.php", r -> {
			Map<String, String> m = r.has("imei") ? user(r) : Db.get("member", r.has("myid") ? r.p("myid") : r.p("userid"));
			String me = m == null ? "-" : m.get("id");
			Db.Q q = r.has("id") ? Db.q("message").eq("id", r.p("id")).where(x -> x.get("to").equals(me) || x.get("sender").equals(me))
					: Db.q("message").eq("to", me).newest();
			return new Xml().items(q.all(), "id,sender_name=sender>member.name,sender,subject,message,read,posttime");
		});
		on("inbox_action.php", r -> {
			if (r.p("action").equals("remove")) Db.del("message", r.p("id"));
			else Db.put(Db.get("message", r.p("id")), "read", "1");
			return "";
		});

		// albums
		on("albumdetail.php", r -> {
			if (r.p("act").equals("add"))
			{
				Map<String, String> a = Db.get("album", r.p("albumid"));
				if (a == null && r.i("groupid", 0) > 0)
				{
					for (Map<String, String> g : Db.q("album").eq("groupid", r.p("groupid")).all()) a = g;
					if (a == null) a = Db.add("album", "userid", r.p("userid"), "groupid", r.p("groupid"), "title", "Foto Grup");
				}
				if (a == null || Db.get("member", r.p("userid")) == null || upload(r) == null) return "Album atau foto tidak ditemukan.";
				return Db.add("photo", "album", a.get("id"), "userid", r.p("userid"), "title", r.p("title"), "description", r.p("description"),
						"path", upload(r)).get("id");
			}
			Db.Q q = Db.q("photo").eq("album", r.p("albumid"));
			if (r.p("method").equals("viewed")) q.sort("viewed", true);
			else q.newest();
			return new Xml().items(q.all(), "id,title,album,description,path");
		});
		on("getalbum.php", r -> {
			if (r.p("act").equals("add"))
			{
				if (Db.get("member", r.p("userid")) == null || r.p("title").trim().isEmpty()) return "Judul album harus diisi.";
				return Db.add("album", "userid", r.p("userid"), "groupid", String.valueOf(r.i("groupid", 0)), "title", r.p("title"),
						"description", r.p("description")).get("id");
			}
			Db.Q q = r.i("groupid", 0) > 0 ? Db.q("album").eq("groupid", r.p("groupid")) : Db.q("album").eq("userid", r.p("prf_id"));
			return new Xml().items(q.newest().all(), "id,userid,title,made=%made,total=#photo.album,img_thumb=@thumb");
		});
		Out.fn.put("thumb", a -> {
			List<Map<String, String>> ph = Db.q("photo").eq("album", a.get("id")).newest().all();
			return ph.isEmpty() ? "" : ph.get(0).get("path");
		});
		on("singleImage.php", r -> {
			Map<String, String> ph = Db.get("photo", r.p("id"));
			if (ph == null) return new Xml().opt("description", "");
			ph.put("viewed", String.valueOf(Db.num(ph.get("viewed")) + 1));
			return new Xml().flat(ph, "img_id=id,albumid=album,albumtitle=album>album.title,path,title,prf_id=userid,prf_name=u.name,"
					+ "prf_img=u.avatar,description");
		});
		// blogs
		on("blog.php", r -> {
			Map<String, String> b = Db.get("blog", r.p("id"));
			if (b != null) b.put("viewed", String.valueOf(Db.num(b.get("viewed")) + 1));
			return new Xml().flat(b, "title,content,lastpost=%when,avatar=@avatarurl,userid");
		});
		on("getblog.php", r -> {
			Db.Q q = Db.q("blog");
			Page p = (r.p("sort").equals("viewed") ? q.sort("viewed", true) : q.newest()).page(r.i("start", 0), r.i("limit", 15));
			return new Xml().opt("maxart", p.total).opt("total", p.total)
					.items(p, "id,avatar=@avatarurl,title,description,lastpost=%when,content,userid");
		});
		on("blogpost.php", r -> {
			if (r.p("subject").trim().isEmpty() || r.p("story").trim().isEmpty()) return "Judul dan cerita harus diisi.";
			Map<String, String> m = user(r);
			String story = r.p("story");
			Db.add("blog", "userid", m == null ? "0" : m.get("id"), "title", r.p("subject"), "content", story,
					"description", story.length() > 100 ? story.substring(0, 100) + "..." : story);
			return "Terima kasih, cerita Bunda sudah disimpan.";
		});
	}

	/** Articles of a kind (pregnancy or baby), the closest to the week asked for first. */
	private static Xml suggested(Req r, String type)
	{
		int w = r.i("preg", 0);
		Db.Q q = Db.q("article").eq("type", type);
		q.all().sort(Comparator.comparingInt((Map<String, String> a) -> Math.abs(Db.num(a.get("week")) - w)).thenComparing(a -> -Db.num(a.get("id"))));
		Page p = q.offset(r.i("start", 0), r.i("nr", 5));
		return new Xml().opt("maxart", p.total).items(p, ART);
	}

	/** A new member: its own avatar file name and chat account. */
	static Map<String, String> member(String... kv)
	{
		Map<String, String> m = Db.add("member", kv);
		return Db.put(m, "avatar", m.get("id") + ".jpg", "chat_user", "member" + m.get("id"), "chat_password", "chat" + m.get("id"));
	}

	/** The member a request comes from: its userid, else the device (imei, itsme) it signed in on. */
	static Map<String, String> user(Req r)
	{
		Map<String, String> m = r.i("userid", 0) > 0 ? Db.get("member", r.p("userid")) : null;
		for (String k : new String[] { "imei", "itsme" })
			for (String v : r.all.getOrDefault(k, List.of()))
				if (m == null && !v.isEmpty()) m = Db.find("member", "imei", v);
		return m;
	}

	static Map<String, String> device(Req r)
	{
		String imei = r.p("imei");
		Map<String, String> d = Db.find("device", "imei", imei);
		return d != null ? d : Db.add("device", "imei", imei);
	}

	/** Stores the uploaded picture (field pic) and answers its file name, or null when none came. */
	static String upload(Req r)
	{
		byte[] b = r.files.isEmpty() ? null : r.files.containsKey("pic") ? r.files.get("pic") : r.files.values().iterator().next();
		if (b == null) return null;
		for (Map.Entry<String, byte[]> e : Db.files.entrySet()) if (e.getValue() == b) return e.getKey();
		String name = "upload" + (Db.files.size() + 1) + ".jpg";
		Db.files.put(name, b);
		return name;
	}

	static List<Map<String, String>> one(String kind, String id)
	{
		Map<String, String> r = Db.get(kind, id);
		return r == null ? List.of() : List.of(r);
	}

	/** The record whose week is the closest to (and at most) the week asked for. */
	static Map<String, String> near(List<Map<String, String>> rows, int week)
	{
		Map<String, String> best = rows.isEmpty() ? new java.util.HashMap<String, String>() : rows.get(0);
		for (Map<String, String> r : rows) if (Db.num(r.get("week")) <= week && Db.num(r.get("week")) >= Db.num(best.get("week"))) best = r;
		return best;
	}

	static Map<String, String> friendship(String a, String b)
	{
		for (Map<String, String> f : Db.table("friend"))
			if (f.get("userid").equals(a) && f.get("friendid").equals(b) || f.get("userid").equals(b) && f.get("friendid").equals(a)) return f;
		return null;
	}

	static List<Map<String, String>> friends(String id)
	{
		return Db.q("friend").eq("confirmed", "1").where(f -> f.get("userid").equals(id) || f.get("friendid").equals(id)).all();
	}

	static String pic(String file)
	{
		return file.isEmpty() ? "" : "http://www.momguide.example/lib/imageresize.php?width=80&prf&picture=" + file;
	}

	static LocalDate day(String s)
	{
		try
		{
			String[] d = s.trim().split("-");
			return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
		}
		catch (Exception e) { return null; }
	}

	static LocalDate today()
	{
		return LocalDate.now(ZoneOffset.ofHours(7));
	}

	/** null for an empty value, so that Db.put leaves the field as it was. */
	static String empty(String s)
	{
		return s == null || s.isEmpty() ? null : s;
	}

	private Portal() { }
}
