package backend;

// Stand-in for the app's backend: ask a doctor / pharmacist / midwife, financial planner, live appointments,
// professionals, information desk, hospitals and institutions, recipes.

import static backend.Server.on;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Db.Page;
import backend.Out.Xml;
import backend.Server.Req;

final class Ask
{
	static final String PRO = "id,userid,name,category,category_name,email,phone,city,area,addrees=address,specialis";
	static final String FIN = "id,priority,private,userid,username=u.name,avatar=u.avatar,subject,question,answer,posted=%posted";
	static final String INFO = "id,userid,category=category>infocat.name,subject,question,question_date,username=u.name,avatar=u.avatar,total_answer=@answers";

	static void init()
	{
		// doctor, pharmacist, midwife: lists, categories, question, answer, post
		on("tanyadokter.php", r -> questions(r, "dokter"));
		on("tanya-apoteker.php", r -> questions(r, "apoteker"));
		on("tanya-bidan.php", r -> questions(r, "bidan"));
		on("ask-categories.php", r -> new Xml().items(Db.q("askcat").eq("type", r.p("type")).sort("id", false).all(), "id,icon,value,category"));
		for (String a : new String[] { "tanyadokter_answer.php", "tanya-apoteker-answer.php", "tanya-bidan-answer.php" })
			on(a, r -> {
				Map<String, String> q = Db.get("question", r.p("qid"));
				String ans = q == null ? "Pertanyaan tidak ditemukan." : q.get("answer").isEmpty() ? "Pertanyaan Bunda belum dijawab." : q.get("answer");
				return new Xml().opt("answer", ans);
			});
		for (String a : new String[] { "tanyadokter_question.php", "tanya-apoteker-question.php", "tanya-bidan-question.php" })
			on(a, r -> new Xml().flat(Db.get("question", r.p("qid")), "subject,username,posted=%posted,avatar,question"));
		on("tanya_post.php", r -> ask(r, "dokter"));
		on("tanya-apoteker-post.php", r -> ask(r, "apoteker"));
		on("tanya-bidan-post.php", r -> ask(r, "bidan"));

		// financial planner
		on("tanya-financial.php", r -> {
			if (r.p("submit").equals("true"))
			{
				if (Db.get("member", r.p("userid")) == null) return "Silahkan login terlebih dahulu.";
				if (r.p("subject").trim().isEmpty() || r.p("question").trim().isEmpty()) return "Judul dan pertanyaan harus diisi.";
				Db.add("financial", "userid", r.p("userid"), "subject", r.p("subject"), "question", r.p("question"));
				return "";
			}
			Db.Q q = Db.q("financial").where(f -> f.get("private").equals("0") || f.get("userid").equals(r.p("userid")));
			if (r.has("id")) return new Xml().flat(q.eq("id", r.p("id")).all().stream().findFirst().orElse(null), FIN);
			Page p = q.newest().page(r.i("p", 0), r.i("limit", 10));
			return new Xml().opt("total", p.pages).items(p, FIN);
		});

		// live appointments: the day's slots of the weekly schedule, with the booked ones reserved, and the closest day
		// that has slots; booking is for premium members only
		on("getappointment.php", r -> {
			LocalDate d = Portal.day(r.p("date"));
			if (d == null || d.isBefore(Portal.today())) return new Xml().opt("error", 1).opt("closest", Portal.today()).items(List.of(), "id");
			LocalDate closest = d;
			while (slots(closest).isEmpty() && closest.isBefore(d.plusDays(7))) closest = closest.plusDays(1);
			List<Map<String, String>> slots = new ArrayList<Map<String, String>>();
			for (Map<String, String> s : slots(d))
				slots.add(Db.put(new LinkedHashMap<String, String>(s), "date", d.toString(), "status", booked(d.toString(), s) ? "2" : "1"));
			return new Xml().opt("error", 0).opt("closest", closest).items(slots, "id,date,hour,quater,status");
		});
		on("appointment.php", r -> {
			Map<String, String> m = Db.get("member", r.p("userid"));
			if (m == null) return "Silahkan login terlebih dahulu.";
			if (!"1".equals(m.get("premium"))) return "Layanan ini hanya untuk member premium.";
			if (Db.num(m.get("appointment_left")) < 1) return "Sisa konsultasi Bunda sudah habis.";
			LocalDate d = Portal.day(r.p("date"));
			Map<String, String> slot = d == null ? null : new Db.Q(slots(d)).eq("hour", r.p("hour")).eq("quater", r.p("quater")).all().stream().findFirst().orElse(null);
			if (d == null || d.isBefore(Portal.today()) || slot == null) return "Jadwal tidak tersedia.";
			if (booked(d.toString(), slot)) return "Jadwal sudah dipesan, silahkan pilih jadwal lain.";
			if (r.p("phone").trim().isEmpty()) return "Nomor telepon harus diisi.";
			Db.add("appointment", "date", d.toString(), "hour", r.p("hour"), "quater", r.p("quater"), "userid", m.get("id"), "phone", r.p("phone"),
					"keluhan", r.p("keluhan"));
			m.put("appointment_left", String.valueOf(Db.num(m.get("appointment_left")) - 1));
			return "";
		});

		// professionals
		on("professional.php", r -> {
			if (r.p("act").equals("save"))
			{
				if (Db.get("member", r.p("userid")) == null) return "Silahkan login terlebih dahulu.";
				if (r.p("name").trim().isEmpty() || r.p("email").trim().isEmpty()) return "Nama dan email harus diisi.";
				Map<String, String> p = Db.find("professional", "userid", r.p("userid"));
				if (p == null) p = Db.add("professional", "userid", r.p("userid"));
				for (String k : new String[] { "name", "category", "category_name", "email", "phone", "city", "area", "address", "specialis", "agrement" })
					p.put(k, r.p(k));
				return "";
			}
			if (r.has("userid") && !r.has("p"))
			{
				Map<String, String> p = Db.find("professional", "userid", r.p("userid"));
				return Out.json(Out.obj("error", 0, "data", p == null ? List.of() : Out.fields(p, PRO + ",agrement")));
			}
			String order = r.p("order").equals("Addrees") ? "address" : r.p("order");
			Db.Q q = Db.q("professional").eq("agrement", "1");
			if (order.isEmpty() || order.equals("created")) q.newest();
			else q.sort(order, false);
			int page = Math.max(1, r.i("p", 1));
			Page p = q.page(page - 1, r.i("limit", 10));
			return Out.json(Out.obj("error", 0, "header", Out.obj("page", page, "total_page", p.pages), "data", Out.list(p.rows, PRO)));
		});

		// information desk
		Out.fn.put("answers", i -> i.get("ans_text").isEmpty() ? "0" : "1");
		on("information-desk.php", r -> {
			Page p = Db.q("infodesk").like(r.p("key"), "subject", "question").newest().page(r.i("p", 0), 10);
			return new Xml().opt("page", p.page).opt("limit", p.limit).opt("total", p.total).opt("totalpage", p.pages).items(p, INFO);
		});
		on("information-category.php", r -> new Xml().items(Db.q("infocat").sort("id", false).all(), "id,name,desc"));
		on("information-post.php", r -> {
			Map<String, String> m = Portal.user(r);
			if (m == null) return "Silahkan login terlebih dahulu.";
			if (r.p("subject").trim().isEmpty() || r.p("question").trim().isEmpty()) return "Judul dan pertanyaan harus diisi.";
			if (Db.get("infocat", r.p("category")) == null) return "Silahkan pilih kategori.";
			Db.add("infodesk", "userid", m.get("id"), "category", r.p("category"), "subject", r.p("subject"), "question", r.p("question"),
					"image_attachment", Portal.upload(r));
			return "";
		});
		on("information-detail.php", r -> {
			Map<String, String> i = Db.get("infodesk", r.p("show"));
			if (i == null) return new Xml().opt("id", 0);
			List<Object> jawab = new ArrayList<Object>();
			for (String rel : i.get("related").split(","))
			{
				String[] t = rel.split(":");
				if (t.length < 2) continue;
				boolean q = t[0].startsWith("tanya");
				Map<String, String> o = Db.get(q ? "question" : t[0].equals("artikel") ? "article" : t[0].equals("forum") ? "topic" : t[0], t[1]);
				if (o == null) continue;
				jawab.add(Out.obj("related_id", o.get("id"), "rel_title", q ? o.get("subject") : o.get("title"), "help_type", t[0], "web_link", "",
						"optional", q ? Out.json(Out.fields(o, "posted=%posted,subject,question,username,avatar")) : ""));
			}
			return new Xml().flat(i, "id,userid,category=category>infocat.name,subject,question,image_attachment,question_date,prf_name=u.name,"
					+ "avatar=u.avatar,total_answer=@answers,ans_text,ans_date=%ans_date").opt("jawab", Out.json(jawab));
		});

		// hospitals and institutions
		on("institution-base.php", r -> {
			boolean city = !r.p("base").equals("regional");
			Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
			for (Map<String, String> i : Db.q("institution").sort(city ? "city" : "regional", false).all())
				if (city || i.get("city").equals(r.p("key")))
					groups.computeIfAbsent(i.get(city ? "city" : "regional"), k -> new ArrayList<String>()).add(city ? i.get("regional") : i.get("nama"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map.Entry<String, List<String>> e : groups.entrySet())
				rows.add(Db.put(new LinkedHashMap<String, String>(), "title", e.getKey(), "desc",
						String.join(", ", new java.util.LinkedHashSet<String>(e.getValue())), "label", e.getKey()));
			Page p = new Db.Q(rows).page(r.i("p", 0), 10);
			return Out.json(Out.obj("error", 0, "total_page", p.pages, "data", p.rows));
		});
		on("www.momhealth.example/api/institution.php", r -> {
			Page p = Db.q("institution").eq("city", r.p("city")).eq("regional", r.p("regional")).sort("nama", false).page(r.i("p", 0), 10);
			return new Xml().opt("total_page", p.pages).items(p, "id,nama,description,address,picture");
		});
		Out.fn.put("rating", h -> {
			List<Map<String, String>> v = Db.q("rating").eq("hos_id", h.get("id")).all();
			int sum = 0;
			for (Map<String, String> x : v) sum += Db.num(x.get("value"));
			return String.valueOf(v.isEmpty() ? 0 : Math.round((float) sum / v.size()));
		});
		on("www.momcare.example/api/institution.php", r -> {
			Map<String, String> h = Db.get("institution", r.p("id"));
			if (h == null) return Out.json(Out.obj("error", 1, "message", "Data tidak ditemukan."));
			Map<String, String> mine = Db.q("rating").eq("hos_id", h.get("id")).eq("prf_id", r.p("userid")).all().stream().findFirst().orElse(null);
			Map<String, String> o = Out.fields(h, "id,nama,picture,address,description,rating=@rating,telp_1,telp_2,fax,website,latitude,longitude");
			o.put("user_vote", mine == null || r.p("userid").isEmpty() ? "0" : mine.get("value"));
			return Out.json(o);
		});
		on("hospital_rating.php", r -> {
			Map<String, String> h = Db.get("institution", r.p("hos_id"));
			int v = r.i("value", 0);
			if (h == null || Db.get("member", r.p("prf_id")) == null || v < 1 || v > 5) return "Error: penilaian tidak dapat disimpan.";
			Map<String, String> mine = Db.q("rating").eq("hos_id", h.get("id")).eq("prf_id", r.p("prf_id")).all().stream().findFirst().orElse(null);
			if (mine == null) Db.add("rating", "hos_id", h.get("id"), "prf_id", r.p("prf_id"), "value", String.valueOf(v));
			else mine.put("value", String.valueOf(v));
			return Out.val(h, "", "@rating");
		});

		// recipes
		on("resep.php", r -> {
			if (r.has("show"))
			{
				Map<String, String> x = Db.get("resep", r.p("id"));
				return x == null ? null : "<html><body>" + x.get(r.p("show").equals("bahan") ? "bahan" : "description") + "</body></html>";
			}
			Page p = Db.q("resep").eq("cat", r.i("cat", 0) > 0 ? r.p("cat") : "").newest().page(r.i("p", 0), 10);
			return new Xml().opt("total_page", p.pages).opt("category", Out.json(Out.list(Db.q("resepcat").sort("id", false).all(), "id,name")))
					.items(p, "id,title,short_desc,bahan,description,image,userid,username=u.name,avatar=u.avatar,total_comment=#resepcomment.resepid");
		});
		on("resep-comment.php", r -> {
			if (r.has("comment"))
			{
				if (Db.get("member", r.p("userid")) == null || Db.get("resep", r.p("resepId")) == null || r.p("comment").trim().isEmpty())
					return "Komentar tidak dapat disimpan.";
				Db.add("resepcomment", "resepid", r.p("resepId"), "userid", r.p("userid"), "comment", r.p("comment"));
				return "";
			}
			Page p = Db.q("resepcomment").eq("resepid", r.p("id")).newest().page(r.i("p", 0), 10);
			return new Xml().opt("total_page", p.pages).items(p, "id,userid,username=u.name,avatar=u.avatar,comment");
		});
	}

	/** One page (start, 0-based) of a desk's questions, by category or search; private ones only for who asked. */
	private static Xml questions(Req r, String desk)
	{
		Map<String, String> m = Portal.user(r);
		Db.Q q = Db.q("question").eq("desk", desk).eq("cat", r.p("cat")).like(r.p("search"), "subject", "question")
				.where(x -> !x.get("private").equals("1") || m != null && m.get("id").equals(x.get("userid"))).newest();
		Page p = q.page(r.i("start", 0), 10);
		return new Xml().opt("maxart", p.total).opt("onpage", p.page).opt("frompage", p.pages)
				.items(p, "id,subject,posted=%posted,question,username,avatar");
	}

	/** A new question to a desk; the answer is a text shown as it is. */
	private static String ask(Req r, String desk)
	{
		if (r.p("subject").trim().isEmpty() || r.p("pertanyaan").trim().isEmpty()) return "Judul dan pertanyaan harus diisi.";
		Map<String, String> m = Portal.user(r);
		String type = r.p("type").toLowerCase(), cat = "umum";
		for (Map<String, String> c : Db.q("askcat").eq("type", desk).all())
			if (type.contains(c.get("value")) || type.contains(c.get("category").toLowerCase())) cat = c.get("value");
		Db.add("question", "desk", desk, "cat", cat, "subject", r.p("subject"), "question", r.p("pertanyaan"), "riwayat", r.p("riwayat"),
				"diagnosa", r.p("diagnosa"), "gender", r.p("gender"), "priority", r.i("priority", 0) + "", "private", r.i("private", 0) + "",
				"userid", m == null ? "0" : m.get("id"), "username", m == null ? "Bunda" : m.get("name"), "avatar", m == null ? "" : m.get("avatar"));
		return "Terima kasih, pertanyaan Bunda sudah kami terima dan akan segera dijawab.";
	}

	/** The slots of the weekly schedule on that day. */
	private static List<Map<String, String>> slots(LocalDate d)
	{
		String day = String.valueOf(d.getDayOfWeek().getValue());
		return Db.q("schedule").where(s -> List.of(s.get("days").split(",")).contains(day)).sort("id", false).all();
	}

	private static boolean booked(String date, Map<String, String> slot)
	{
		return !Db.q("appointment").eq("date", date).eq("hour", slot.get("hour")).eq("quater", slot.get("quater")).all().isEmpty();
	}

	private Ask() { }
}
