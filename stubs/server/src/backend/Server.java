package backend;

// Stand-in for the app's backend (all *.example hosts): one small HTTP/HTTPS server on the JDK's own
// com.sun.net.httpserver. Records live in memory (Db), seeded from stubs/server/data.txt; the endpoints
// (Portal, Club, Ask, Shop) answer from them and store what the app posts.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server
{
	/** Keystore (PKCS12) with the server's key and, as a trusted entry, its self-signed certificate. */
	public static final String KEYSTORE = "backend.p12", PASSWORD = "backend";

	static final Map<String, Function<Req, Object>> routes = new HashMap<String, Function<Req, Object>>();

	private static HttpServer http;
	private static HttpsServer https;

	/** Starts the stand-in once per JVM: http on 127.0.0.1:80, https on 127.0.0.1:443. */
	public static synchronized void start()
	{
		if (http != null) return;
		try
		{
			Db.load(file("data.txt"));
			Portal.init();
			Club.init();
			Ask.init();
			Shop.init();

			HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file(KEYSTORE))) { ks.load(in, PASSWORD.toCharArray()); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer one : new HttpServer[] { h, s })
			{
				one.createContext("/", Server::handle);
				one.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
				one.start();
			}
			http = h;
			https = s;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("backend stand-in could not start (ports 80/443 need root and must be free)", e);
		}
	}

	/** Runs the stand-in until killed. */
	public static void main(String[] args)
	{
		start();
		System.out.println("backend stand-in on http://127.0.0.1:80 and https://127.0.0.1:443");
	}

	/** Forgets everything posted and reloads the seed records. */
	public static void reset()
	{
		synchronized (Db.class) { Db.load(file("data.txt")); }
	}

	/** A purchase, made only by a test's own call: the member answers premium from now on. */
	public static void makePremium(int userid, String label, String until, int appointments)
	{
		synchronized (Db.class)
		{
			Db.put(Db.get("member", userid), "premium", "1", "premium_active", label, "active_until", until,
					"appointment_left", String.valueOf(appointments));
		}
	}

	/** For tests: the first record of that kind whose field holds that value, or null. */
	public static Map<String, String> find(String kind, String field, String value)
	{
		synchronized (Db.class) { return Db.find(kind, field, value); }
	}

	/** Finds a file of stubs/server from the working directory or from where these classes were loaded. */
	static File file(String name)
	{
		String dir = System.getProperty("backend.dir");
		if (dir != null) return new File(dir, name);
		File f = new File("stubs/server", name);
		if (f.exists()) return f;
		try
		{
			File d = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; d != null; d = d.getParentFile())
				if (new File(d, "stubs/server/" + name).exists()) return new File(d, "stubs/server/" + name);
		}
		catch (Exception e) { }
		return f;
	}

	/** One request: host, path, query and form fields (query first), uploaded files. */
	static final class Req
	{
		String host, path;
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** Every value of a field, where the app sends one twice (e.g. imei). */
		final Map<String, java.util.List<String>> all = new HashMap<String, java.util.List<String>>();

		String p(String k) { String v = p.get(k); return v == null ? "" : v; }

		boolean has(String k) { return p.containsKey(k); }

		int i(String k, int def)
		{
			try { return Integer.parseInt(p(k).trim()); } catch (Exception e) { return def; }
		}

		void add(String k, String v)
		{
			if (!p.containsKey(k) || p.get(k).isEmpty()) p.put(k, v);
			all.computeIfAbsent(k, x -> new java.util.ArrayList<String>()).add(v);
		}
	}

	private static void handle(HttpExchange ex)
	{
		try
		{
			Req r = new Req();
			r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			r.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			form(r, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) multipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			else form(r, new String(body, StandardCharsets.UTF_8));

			Object out;
			synchronized (Db.class) { out = answer(r); }

			String ctype = "text/plain; charset=utf-8";
			byte[] bytes;
			int status = 200;
			if (out == null) { status = 404; bytes = "404 Not Found".getBytes(StandardCharsets.UTF_8); }
			else if (out instanceof byte[])
			{
				bytes = (byte[]) out;
				ctype = bytes.length > 3 && bytes[0] == 'G' ? "image/gif" : bytes.length > 3 && bytes[1] == 'P' ? "image/png" : "image/jpeg";
			}
			else
			{
				String text = out.toString();
				if (out instanceof Out.Xml) ctype = "text/xml; charset=utf-8";
				else if (text.startsWith("{") || text.startsWith("[")) ctype = "application/json; charset=utf-8";
				else if (text.startsWith("<")) ctype = "text/html; charset=utf-8";
				bytes = text.getBytes(StandardCharsets.UTF_8);
				// XML readers unzip the body themselves: raw gzip bytes, no Content-Encoding header
				if (r.p("realzip").equals("1")) bytes = gzip(bytes);
			}
			ex.getResponseHeaders().set("Content-Type", ctype);
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (Exception x) { }
		}
		finally { ex.close(); }
	}

	private static Object answer(Req r)
	{
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		Function<Req, Object> f = routes.get(r.host + r.path);
		if (f == null) f = routes.get(r.path);
		if (f != null) return f.apply(r);
		if (name.matches("(?i)imageresize\\.php|thumb\\.php|avatar\\.php|.*\\.(png|jpe?g|gif)")) return picture(r, name);
		return null;
	}

	/** An uploaded picture by its file name, else a placeholder. */
	static byte[] picture(Req r, String name)
	{
		String file = name;
		if (name.equals("imageresize.php")) file = r.p("picture");
		if (name.equals("thumb.php")) file = r.p("wil");
		if (name.equals("avatar.php"))
		{
			Map<String, String> m = r.has("user") ? Db.get("member", r.p("user")) : Db.find("member", "chat_user", r.p("avatar"));
			file = m == null ? "" : m.get("avatar");
		}
		file = file.substring(file.lastIndexOf('/') + 1);
		byte[] b = Db.files.get(file);
		if (b != null) return b;
		return placeholder(file, r.path.contains("/banner/"));
	}

	/** A picture never uploaded: a solid square (a banner's strip), in a colour of its own file name so that pictures tell apart. */
	static byte[] placeholder(String file, boolean banner)
	{
		boolean gif = file.toLowerCase().endsWith(".gif");
		int width = banner ? 320 : 96, height = banner ? 50 : 96;
		BufferedImage image = new BufferedImage(width, height, gif ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((file.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { ImageIO.write(image, gif ? "gif" : "png", out); } catch (IOException e) { throw new RuntimeException(e); }
		return out.toByteArray();
	}

	private static void form(Req r, String s)
	{
		if (s == null) return;
		for (String pair : s.split("&"))
		{
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			r.add(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
		}
	}

	private static String dec(String s)
	{
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	private static void multipart(Req r, byte[] body, String boundary)
	{
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary)))
		{
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String data = part.substring(head + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			String n = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) r.files.put(n, data.getBytes(StandardCharsets.ISO_8859_1));
			else r.add(n, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] gzip(byte[] b) throws java.io.IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bo)) { gz.write(b); }
		return bo.toByteArray();
	}

	/** Registers one endpoint by its path, or by host and path where the same path differs per host. */
	static void on(String path, Function<Req, Object> f)
	{
		routes.put(path.contains("/") ? path : "/api/" + path, f);
	}

	private Server() { }
}
