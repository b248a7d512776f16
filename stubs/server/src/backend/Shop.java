package backend;

// Stand-in for the app's backend: shops and their products (https), orders, the product catalogue with
// ratings and comments, classified ads, quizzes with their questions, answers, scores and winners.

import static backend.Server.on;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Db.Page;
import backend.Out.Xml;
import backend.Server.Req;

final class Shop
{
	static final String PRODUCT = "id,name,description,sku,url_logo,brandid,shopid,instock,price,weight,sequence,specials";

	static void init()
	{
		// shops
		on("shop.php", r -> {
			if (r.p("type").equals("shop"))
			{
				Db.Q q = Db.q("shopproduct");
				if (r.p("search").startsWith("shop:")) q.eq("shopid", r.p("search").substring(5));
				else q.like(r.p("search"), "name", "description", "sku").eq("catid", r.p("cat")).eq("brandid", r.p("brand")).eq("shopid", r.p("shopid"));
				Page p = q.sort("sequence", false).page(r.i("p", 0), r.i("limit", 25));
				return Out.json(Out.obj("error", 0, "data", Out.list(p.rows, PRODUCT)));
			}
			Page p = Db.q("shop").sort("name", false).page(r.i("p", 0), r.i("limit", 10));
			return Out.json(Out.obj("error", 0, "data", Out.list(p.rows, "id,name,address,place,phone,url_logo,text,specials,prf_id,owner=prf_id>member.name"),
					"cat", Out.list(Db.q("shopcat").all(), "id,name"), "brand", Out.list(Db.q("brand").all(), "id,name")));
		});
		on("checkout.php", r -> {
			Map<String, String> m = Db.get("member", r.p("userid"));
			Map<String, String> last = null;
			for (Map<String, String> o : Db.q("order").eq("profileid", r.p("userid")).newest().all()) { last = o; break; }
			Map<String, String> who = last != null ? last : m != null ? m : new HashMap<String, String>();
			return Out.json(Out.obj("personal", Out.fields(who, last != null ? "name,email,city,address" : "name=fullname,email,city,address"),
					"shipping-option", Out.list(Db.q("shipoption").all(), "id,name,description"),
					"shipping-payment", Out.list(Db.q("shippayment").all(), "id,name,action")));
		});
		on("final-order.php", r -> {
			if (r.p("name").trim().isEmpty() || r.p("phone").trim().isEmpty() || r.p("address").trim().isEmpty()) return "Nama, telepon dan alamat harus diisi.";
			Object items = Out.parse(r.p("items"));
			if (!(items instanceof List) || ((List<?>) items).isEmpty()) return "Keranjang belanja masih kosong.";
			Map<Map<String, String>, Integer> want = new LinkedHashMap<Map<String, String>, Integer>();
			for (Object o : (List<?>) items)
			{
				Map<?, ?> it = o instanceof Map ? (Map<?, ?>) o : Map.of();
				Map<String, String> pr = Db.get("shopproduct", String.valueOf(it.get("productid")));
				int amount = Db.num(String.valueOf(it.get("amount")));
				if (pr == null || amount < 1) return "Produk tidak ditemukan.";
				if (Db.num(pr.get("instock")) < amount) return "Stok " + pr.get("name") + " tidak mencukupi.";
				want.put(pr, amount);
			}
			Map<String, String> order = Db.add("order", "name", r.p("name"), "phone", r.p("phone"), "email", r.p("email"), "profileid", r.p("profileid"),
					"address", r.p("address"), "city", r.p("city"), "shopid", r.p("shopid"), "paymentoptionid", r.p("paymentoptionid"),
					"shippingoptionid", r.p("shippingoptionid"), "request_user", r.p("request_user"));
			for (Map.Entry<Map<String, String>, Integer> e : want.entrySet())
			{
				e.getKey().put("instock", String.valueOf(Db.num(e.getKey().get("instock")) - e.getValue()));
				Db.add("orderitem", "order", order.get("id"), "productid", e.getKey().get("id"), "amount", String.valueOf(e.getValue()),
						"price", e.getKey().get("price"));
			}
			return "";
		});

		// product catalogue
		on("getproduct.php", r -> {
			List<Map<String, String>> top = Db.q("productcat").eq("parent", "0").sort("id", false).all();
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : top)
			{
				List<String> ids = new ArrayList<String>(), titles = new ArrayList<String>();
				for (Map<String, String> s : Db.q("productcat").eq("parent", c.get("id")).sort("id", false).all()) { ids.add(s.get("id")); titles.add(s.get("title")); }
				rows.add(Db.put(new HashMap<String, String>(c), "sub_id", String.join("|", ids), "sub_title", String.join("|", titles)));
			}
			return new Xml().items(rows, "id,title,images,sub_id,sub_title");
		});
		on("getproductView.php", r -> {
			Db.Q q = Db.q("product").eq("catid", r.p("proc"));
			switch (r.i("order", 0))
			{
				case 1: q.sort("views", true); break;
				case 2: q.sort("price_from", false); break;
				case 3: q.sort("title", false); break;
				default: q.newest();
			}
			Page p = q.page(r.i("p", 0), 5);
			return new Xml().opt("total", p.total).opt("total_page", p.pages)
					.items(p, "product_id=id,title,price_from,price_to,image,description=@plain,views,kategori=catid>productcat.title");
		});
		Out.fn.put("plain", p -> Out.val(p, "", "description").replaceAll("<[^>]*>", ""));
		Out.fn.put("prorate", p -> {
			List<Map<String, String>> v = Db.q("productrate").eq("product", p.get("id")).all();
			int sum = 0;
			for (Map<String, String> x : v) sum += Db.num(x.get("rate"));
			return String.valueOf(v.isEmpty() ? 0 : Math.round((float) sum / v.size()));
		});
		on("getproductDetail.php", r -> {
			Map<String, String> p = Db.get("product", r.p("pro_id"));
			if (p == null) return new Xml().opt("pro_id", 0);
			if (r.i("p", 0) == 0) p.put("views", String.valueOf(Db.num(p.get("views")) + 1));
			Page c = Db.q("productcomment").eq("product", p.get("id")).newest().page(r.i("p", 0), 10);
			return new Xml().flat(p, "pro_id=id,pro_title=title,pro_kategori=catid>productcat.title,pro_price_from=price_from,pro_price_to=price_to,"
					+ "pro_desc=description,pro_rate=@prorate,pro_used=#productrate.product,pro_views=views,pro_image=image")
					.opt("total_comment_page", c.pages).opt("comments", Out.json(Out.list(c.rows, "id,comment,date,userid,username=u.name,avatar=u.avatar")));
		});
		on("productPost.php", r -> {
			Map<String, String> p = Db.get("product", r.p("pro_id"));
			if (p == null) return "Produk tidak ditemukan.";
			if (r.has("rate"))
			{
				List<String> rate = r.all.get("rate");
				int v = Db.num(rate.get(rate.size() - 1));
				if (v < 1 || v > 5) return "Nilai harus 1 sampai 5.";
				Map<String, String> mine = Db.q("productrate").eq("product", p.get("id")).eq("imei", r.p("imei")).all().stream().findFirst().orElse(null);
				if (mine == null) Db.add("productrate", "product", p.get("id"), "imei", r.p("imei"), "rate", String.valueOf(v));
				else mine.put("rate", String.valueOf(v));
				return Out.val(p, "", "@prorate");
			}
			Map<String, String> m = Portal.user(r);
			if (m == null) return "Silahkan login terlebih dahulu untuk memberi komentar.";
			if (r.p("txt_cmt").trim().isEmpty()) return "Komentar masih kosong.";
			Db.add("productcomment", "product", p.get("id"), "userid", m.get("id"), "comment", r.p("txt_cmt"));
			return "Terima kasih, komentar Bunda sudah disimpan.";
		});
		on("product-latest-comments.php", r -> new Xml().items(Db.q("productcomment").newest().offset(0, 10),
				"date,product_id=product,product_title=product>product.title,product_image=product>product.image,userid,username=u.name,avatar=u.avatar"));
		on("productAdvertisePost.php", r -> {
			if (Db.get("product", r.p("pro_id")) == null) return "Produk tidak ditemukan.";
			if (r.p("txt_nama").isEmpty() || !r.p("txt_email").contains("@") || r.p("txt_nohp").isEmpty() || r.p("txt_pesan").isEmpty())
				return "Nama, email, nomor HP dan pesan harus diisi.";
			Db.add("advertise", "product", r.p("pro_id"), "imei", r.p("imei"), "nama", r.p("txt_nama"), "email", r.p("txt_email"),
					"nohp", r.p("txt_nohp"), "pesan", r.p("txt_pesan"));
			return "1";
		});

		// classified ads
		on("IklanBaris.php", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : Db.q("iklancat").sort("id", false).all())
			{
				List<Map<String, String>> ads = Db.q("iklan").eq("catid", c.get("id")).newest().all();
				rows.add(Db.put(new HashMap<String, String>(c), "iklan_nama", Club.last(ads, "name"), "iklan_lastpost", Club.last(ads, "%lastpost")));
			}
			return new Xml().items(rows, "id,name,icon,description,iklan_nama,iklan_lastpost");
		});
		on("Iklan.php", r -> {
			if (r.has("detail"))
			{
				Map<String, String> a = Db.get("iklan", r.p("id"));
				if (a != null) a.put("see", String.valueOf(Db.num(a.get("see")) + 1));
				return new Xml().flat(a, "name,urllogo,description,harga,see,lastpost=%lastpost,prf_name=u.name");
			}
			Page p = Db.q("iklan").eq("catid", r.p("catid")).newest().page(r.i("p", 0), 10);
			return new Xml().opt("totalpage", p.pages).items(p, "id,name,urllogo,description,harga,see,lastpost,prf_name=u.name");
		});
		on("iklan_post.php", r -> {
			if (Db.get("member", r.p("userid")) == null) return "Silahkan login terlebih dahulu.";
			if (Db.get("iklancat", r.p("catid")) == null) return "Silahkan pilih kategori.";
			if (r.p("name").trim().isEmpty() || r.p("description").trim().isEmpty()) return "Judul dan keterangan iklan harus diisi.";
			Db.add("iklan", "catid", r.p("catid"), "userid", r.p("userid"), "type", r.p("type"), "name", r.p("name"), "description",
					r.p("description"), "harga", r.p("harga"), "urllogo", Portal.upload(r));
			return "";
		});

		// quizzes
		on("quiz.php", r -> {
			Map<String, String> quiz = Db.get("quiz", r.p("task_id"));
			if (r.p("submit").equals("submit")) return grade(r, quiz);
			if (r.p("step").equals("step3"))
				return quiz == null ? Out.json(Out.obj("error", 1, "message", "Kuis tidak ditemukan.")) : Out.json(Out.fields(quiz, "id,title,description,periode"));
			if (r.has("num_soal"))
			{
				List<Map<String, String>> qs = Db.q("quizq").eq("quiz", quiz == null ? "-" : quiz.get("id")).sort("seq", false).all();
				Page p = new Db.Q(qs).page(r.i("page", 1) - 1, r.i("num_soal", 5));
				List<Object> data = new ArrayList<Object>();
				for (Map<String, String> q : p.rows)
				{
					Map<String, String> f = Out.fields(q, "id,que_sequence=seq,question,task_id=quiz");
					Map<String, Object> o = new LinkedHashMap<String, Object>(f);
					o.put("answer", Out.list(Db.q("quizans").eq("q", q.get("id")).sort("seq", false).all(),
							"ans_id=id,ans_sequence=seq,ans_text=text,score_id=@scoreid,score_nama=@scorename,score_nilai=nilai"));
					data.add(o);
				}
				return Out.json(Out.obj("data", data, "totalpage", String.valueOf(p.pages), "page", String.valueOf(p.page + 1), "total", String.valueOf(p.total)));
			}
			return new Xml().items(Db.q("quiz").newest().all(), "id,title,periode,description,created=%created");
		});
		Out.fn.put("scoreid", a -> Db.num(a.get("nilai")) > 0 ? "1" : "2");
		Out.fn.put("scorename", a -> Db.num(a.get("nilai")) > 0 ? "Benar" : "Salah");
		on("quiz_api.php", r -> {
			if (r.p("type").equals("history"))
				return Out.json(Out.obj("error", 0, "data", Out.list(Db.q("quizresult").eq("userid", r.p("userid")).newest().all(), "quiz=quiz>quiz.title,score")));
			Map<String, String> g = Db.get("quizresult", r.p("id"));
			if (g == null) return Out.json(Out.obj("error", 1, "message", "Nilai tidak ditemukan."));
			return Out.json(Out.fields(g, "quiz_id=quiz,quiz_title=quiz>quiz.title,score,duration,num_question,wrong"));
		});
		on("quiz_winner.php", r -> {
			Map<String, String> quiz = Db.get("quiz", r.p("id"));
			if (quiz == null) return Out.json(Out.obj("error", 1, "message", "Kuis tidak ditemukan."));
			Db.Q q = Db.q("quizresult").eq("quiz", quiz.get("id")).sort("duration", false).sort("score", true);
			return Out.json(Out.obj("title", quiz.get("title"), "error", 0, "data", Out.list(q.offset(0, 10).rows,
					"prf_name=u.name,prf_id=userid,prf_img=u.avatar,score,task_id=quiz,finish_time=%created,num_quiz=num_question,num_wrong=wrong")));
		});
	}

	/** Scores the answers sent: the points of each chosen answer; a question without a right choice counts as wrong. */
	private static String grade(Req r, Map<String, String> quiz)
	{
		if (quiz == null) return Out.json(Out.obj("error", 1, "message", "Kuis tidak ditemukan."));
		if (Db.get("member", r.p("userid")) == null) return Out.json(Out.obj("error", 1, "message", "Silahkan login terlebih dahulu."));
		Map<String, String> chosen = new HashMap<String, String>();
		Object a = Out.parse(r.p("answer"));
		if (a instanceof List) for (Object o : (List<?>) a)
			if (o instanceof Map) chosen.put(String.valueOf(((Map<?, ?>) o).get("exam_id")), String.valueOf(((Map<?, ?>) o).get("answer_id")));
		List<Map<String, String>> qs = Db.q("quizq").eq("quiz", quiz.get("id")).all();
		int score = 0, wrong = 0;
		for (Map<String, String> q : qs)
		{
			Map<String, String> ans = Db.get("quizans", chosen.getOrDefault(q.get("id"), "-"));
			int points = ans != null && ans.get("q").equals(q.get("id")) ? Db.num(ans.get("nilai")) : 0;
			score += points;
			if (points < 1) wrong++;
		}
		Map<String, String> g = Db.add("quizresult", "quiz", quiz.get("id"), "userid", r.p("userid"), "score", String.valueOf(score),
				"duration", String.valueOf(r.i("time", 0)), "num_question", String.valueOf(qs.size()), "wrong", String.valueOf(wrong));
		return Out.json(Out.obj("error", 0, "grade_id", g.get("id")));
	}

	private Shop() { }
}
