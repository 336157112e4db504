/*
 * Backend stand-in: a small working stand-in for the app's backend, for tests and local runs.
 * It serves the app's actions under /api/ with the reply envelope {"status","info","data"}, the two
 * uploads, the WebView pages under /web/ and the static files under /files/face|banner|blacklist|apk/,
 * on loopback only, from in-memory tables seeded from stubs/server/seed.json. JDK and org.json only.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	static final List<String> FAMILIES = List.of("face", "banner", "blacklist", "apk");
	public final Db db;
	/** Root of the served files: face/, banner/, blacklist/ and apk/ (a fresh temporary directory). */
	public final Path files;
	final HttpServer server;
	final ExecutorService pool;
	final List<Actions> groups = List.of(new ActionsUser(), new ActionsJob(), new ActionsShop());
	final Pages pages;
	int uploads;

	/** Request params; a missing one reads as "". */
	static class P extends HashMap<String, String> {
		@Override
		public String get(Object k) {
			String v = super.get(k);
			return v == null ? "" : v;
		}
	}

	/** Starts the stand-in on 127.0.0.1 (port 0: a free port) with the tables of the seed file. */
	public static Backend start(int port, String seedPath) throws Exception {
		return new Backend(port, seedPath);
	}

	Backend(int port, String seedPath) throws Exception {
		db = new Db(seedPath);
		files = Files.createTempDirectory("backend-files");
		for (String f : FAMILIES) Files.createDirectories(files.resolve(f));
		image("banner", db.config.getJSONObject("banner").getString("banner"), 720, 518);
		Files.write(files.resolve("apk").resolve(db.config.getString("apk")), "placeholder apk of the backend stand-in".getBytes(UTF_8));
		for (JSONObject u : db.table("users")) image("face", u.getString("avatar"), 200, 200);
		for (JSONObject r : db.table("blacklist"))
			for (int i = 1; i <= 3; i++) image("blacklist", r.optString("picture" + i), 100, 100);
		for (Actions g : groups) {
			g.b = this;
			g.db = db;
		}
		pages = new Pages(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				stop();
			} catch (IOException e) {
			}
		}));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() throws IOException {
		server.stop(0);
		pool.shutdownNow();
		if (Files.notExists(files)) return;
		try (java.util.stream.Stream<Path> all = Files.walk(files)) {
			for (Path p : (Iterable<Path>) all.sorted(java.util.Comparator.reverseOrder())::iterator)
				Files.delete(p);
		}
	}

	/** Args: [port (default 8090) [seed file (default stubs/server/seed.json)]]. */
	public static void main(String[] args) throws Exception {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : "stubs/server/seed.json");
		System.out.println("Backend stand-in running at " + b.base());
	}

	/** A generated picture, unless the name is empty or the file exists. */
	void image(String family, String name, int w, int h) throws IOException {
		Path f = files.resolve(family).resolve(name);
		if (name.isEmpty() || Files.exists(f)) return;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x1E88E5 + name.hashCode() % 0x40));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", f.toFile());
	}

	void handle(HttpExchange x) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			P p = new P();
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			byte[] file = ct.startsWith("multipart/") ? multipart(body, ct, p) : null;
			if (file == null) form(new String(body, UTF_8), p);
			String[] seg = x.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
			String page = seg.length > 2 && seg[0].equals("web") ? seg[1] + "/" + seg[2] : null;
			if (seg[0].equals("api") && seg.length > 1) {
				pairs(seg, 2, p);
				out = api(seg[1], p, file).toString().getBytes(UTF_8);
			} else if (page != null) {
				pairs(seg, 3, p);
				String html;
				synchronized (db) {
					html = pages.render(page, p);
				}
				type = "text/html; charset=utf-8";
				if (html == null) {
					code = 404;
					html = Pages.html("页面不存在", "");
				}
				out = html.getBytes(UTF_8);
			} else if (seg.length == 3 && seg[0].equals("files") && FAMILIES.contains(seg[1]) && !seg[2].startsWith(".")
					&& Files.isRegularFile(files.resolve(seg[1]).resolve(seg[2]))) {
				out = Files.readAllBytes(files.resolve(seg[1]).resolve(seg[2]));
				String n = seg[2].toLowerCase();
				type = n.endsWith(".png") ? "image/png" : n.matches(".*\\.jpe?g") ? "image/jpeg" : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			} else {
				code = 404;
				type = "text/plain; charset=utf-8";
				out = "not found".getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain; charset=utf-8";
			out = String.valueOf(e).getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	/** Runs an action (one at a time); an unknown action or a failure gives an error reply. */
	JSONObject api(String action, P p, byte[] file) throws Exception {
		synchronized (db) {
			if (action.equals("uploadFace") || action.equals("uploadBlacklistVoucher")) return upload(action.equals("uploadFace"), p, file);
			for (Actions g : groups) {
				Method m;
				try {
					m = g.getClass().getDeclaredMethod(action, Map.class);
				} catch (NoSuchMethodException e) {
					continue;
				}
				try {
					return (JSONObject) m.invoke(g, p);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
					return Actions.err("服务器错误：" + e.getCause());
				}
			}
		}
		return Actions.err("未知接口：" + action);
	}

	/** Stores the "img" part: a face as "<userid>.jpg" (and the user's avatar), a voucher under a new name. */
	JSONObject upload(boolean face, P p, byte[] img) throws Exception {
		JSONObject u = db.get("users", p.get("userid"));
		if (u == null) return Actions.err("用户不存在");
		if (img == null || img.length == 0) return Actions.err("没有收到图片");
		String name = face ? u.get("id") + ".jpg" : "v" + u.get("id") + "_" + (++uploads) + ".jpg";
		Files.write(files.resolve(face ? "face" : "blacklist").resolve(name), img);
		if (face) u.put("avatar", name);
		return Actions.ok(name);
	}

	/** Path segments from the given index as name/value pairs (e.g. userid/5), unless given as params. */
	static void pairs(String[] seg, int from, P p) {
		for (int i = from; i + 1 < seg.length; i += 2) p.putIfAbsent(seg[i], seg[i + 1]);
	}

	static void form(String q, P p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
			if (!k.isEmpty()) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** Puts the text parts into p and returns the file part ("img", else the first file), or null. */
	static byte[] multipart(byte[] body, String ct, P p) {
		String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] file = null;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			byte[] v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
			if (!head.contains("filename=")) p.put(name, new String(v, UTF_8));
			else if (file == null || name.equals("img")) file = v;
		}
		return file == null ? new byte[0] : file;
	}
}
