package elvolia.lib.datatransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// an upload through httpget goes out as multipart/form-data with the file as part "pic"
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpmultiTest {
	private HttpServer server;
	private String received, type;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; url() reads back the actual one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				type = ex.getRequestHeaders().getFirst("Content-Type");
				InputStream in = ex.getRequestBody();
				java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) body.write(b, 0, n);
				// ISO-8859-1 maps each byte to one char, so the binary body can be searched as
				// text.
				received = body.toString("ISO-8859-1");
				byte[] answer = "saved".getBytes();
				// The length is sent so the client receives a complete body.
				ex.sendResponseHeaders(200, answer.length);
				OutputStream out = ex.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/iklan_post.php";
	}

	@Test
	public void postsFieldsAndFileBytes() {
		httpget request = new httpget(url());
		request.addpost("userid", 12);
		request.addfileByBytes(new byte[] { 'J', 'P', 'G' }, "foto.jpg");
		assertEquals("saved", request.getit());
		assertTrue(request.res);
		assertTrue(type, type.startsWith("multipart/form-data"));
		// Each field carries its own Content-Length in bytes, so "12" gives 2.
		assertTrue(received, received.contains("name=\"userid\"\r\nContent-Length: 2\r\n\r\n12\r\n"));
		// The file goes out as part "pic" with the given file name and type image/jpeg.
		assertTrue(received, received.contains("name=\"pic\"; filename=\"foto.jpg\"\r\nContent-Type: image/jpeg\r\nContent-Length: 3\r\n\r\nJPG\r\n"));
	}

	@Test
	public void addfileSendsTheFile() throws Exception {
		File file = File.createTempFile("upload", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("PHOTO".getBytes());
		out.close();
		httpget request = new httpget(url());
		request.addfile(file.getPath(), "photo.jpg");
		assertEquals("saved", request.getit());
		// addfile reads the file from its path, so the part holds the 5 bytes of "PHOTO".
		assertTrue(received, received.contains("name=\"pic\"; filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\nContent-Length: 5\r\n\r\nPHOTO\r\n"));
		file.delete();
	}
}
