// Stand-in for the market server, which can't be had here: answers every MarketAPI URL over HTTP POST
// with the JSON that the app's common.thread parsers read, computed from catalog.json beside this
// file, and serves placeholder images and APK bytes by GET with Range support.
// Start: mvn -q compile exec:java -Dexec.mainClass=market.MarketServer [-Dexec.arguments=PORT]
// (not -Dexec.args, which would also replace the arguments of the build's aapt step)
package market;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Routes each request by its path: img/ paths get a generated one-colour PNG, and apk/ and video/
 * paths get repeatable bytes whose length is the matching catalog entry's app_size, honouring a
 * Range start and end. Every other path is taken as an API name: the request body is parsed as a
 * URL-encoded form and passed to answer, and the JSON tree or bare "1"/"0" string it returns is
 * sent back. List APIs go through page, which slices the list by start_position and size and adds
 * total_size and the catalog's summed noread count. Unknown API names and files give 404, and a
 * RuntimeException gives 500 with its text. Feedback and download-record posts collect in the
 * public lists, and every handled request stamps lastAnswered. The constructor binds the port, but
 * nothing is answered until start is called.
 */
public class MarketServer {
	public static final int DEFAULT_PORT = 18090;
	private final JsonObject catalog;
	private final String base;
	private final HttpServer server;
	/** Feedback kept as {content, contact_information}. */
	public final List<String[]> feedbacks = new CopyOnWriteArrayList<String[]>();
	/** Download records kept as "packageName:action". */
	public final List<String> downloadRecords = new CopyOnWriteArrayList<String>();
	/** Pause after each 8 KiB of a served file, to let a download be caught midway. */
	public volatile int throttleMillis;
	/** When the last request was answered: tests wait for a quiet spell before they look. */
	public volatile long lastAnswered;

	public MarketServer(int port, File catalogFile) throws IOException {
		catalog = JsonParser.parseString(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		base = "http://127.0.0.1:" + port + "/";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new MarketServer(port, new File("stubs/market/catalog.json")).start();
		System.out.println("market stand-in on http://127.0.0.1:" + port + "/");
	}

	public MarketServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("img/")) {
				send(ex, 200, "image/png", placeholderPng(path));
			} else if (path.startsWith("apk/") || path.startsWith("video/")) {
				sendFile(ex, path);
			} else {
				Map<String, String> p = form(ex.getRequestBody());
				Object reply = answer(path, p);
				if (reply == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String text = reply instanceof String ? (String) reply : new Gson().toJson((JsonElement) reply);
					send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			lastAnswered = System.currentTimeMillis();
		}
	}

	Object answer(String api, Map<String, String> p) {
		switch (api) {
		case "checkUpdate":
			return checkUpdate(p);
		case "getProducts":
			return getProducts(p);
		case "getTopRecommend": {
			JsonArray items = new JsonArray();
			for (JsonElement id : catalog.getAsJsonArray("top")) {
				JsonObject o = new JsonObject();
				o.addProperty("p_id", id.getAsString());
				o.addProperty("pic", base + "img/top_" + id.getAsString() + ".png");
				items.add(o);
			}
			JsonObject r = new JsonObject();
			r.add("item", items);
			return r;
		}
		case "getHomeRecommend":
			return page(products(null), p, null);
		case "getHotRecommend":
			return page(products(catalog.getAsJsonArray("hot")), p, null);
		case "getCategoryList": {
			JsonArray items = new JsonArray();
			for (JsonElement e : catalog.getAsJsonArray("categories")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.addProperty("icon_url", base + "img/category_" + c.get("category_id").getAsString() + ".png");
				items.add(c);
			}
			JsonObject r = new JsonObject();
			r.add("item", items);
			return r;
		}
		case "getSpecials": {
			JsonArray list = new JsonArray();
			for (JsonElement e : catalog.getAsJsonArray("specials")) {
				JsonObject s = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("id", s.get("id").getAsString());
				o.addProperty("name", s.get("name").getAsString());
				o.addProperty("image", base + "img/special_" + s.get("id").getAsString() + ".png");
				list.add(o);
			}
			return list;
		}
		case "getSpecialAppList":
			for (JsonElement e : catalog.getAsJsonArray("specials")) {
				JsonObject s = e.getAsJsonObject();
				if (s.get("id").getAsString().equals(p.get("id"))) {
					return page(products(s.getAsJsonArray("products")), p, s);
				}
			}
			return null;
		case "getTagApps": {
			List<JsonObject> hits = new ArrayList<JsonObject>();
			for (JsonObject prod : products(null)) {
				for (int i = 1; i <= 3; i++) {
					String tag = p.get("tag_" + i);
					if (tag != null && ("," + prod.get("tags").getAsString() + ",").contains("," + tag + ",")) {
						hits.add(prod);
						break;
					}
				}
			}
			return page(hits, p, null);
		}
		case "getSearchList": {
			String text = p.getOrDefault("text", "");
			List<JsonObject> hits = new ArrayList<JsonObject>();
			for (JsonObject prod : products(null)) {
				if (!text.isEmpty() && prod.get("name").getAsString().contains(text)) hits.add(prod);
			}
			return page(hits, p, null);
		}
		case "getProductDetail":
			for (JsonObject prod : products(null)) {
				if (prod.get("p_id").getAsString().equals(p.get("P_ID"))
						|| prod.get("packagename").getAsString().equals(p.get("P_ID"))) {
					return detail(prod);
				}
			}
			return null;
		case "getActivities": {
			JsonArray items = new JsonArray();
			int i = 0;
			for (JsonElement e : catalog.getAsJsonArray("activities")) {
				JsonObject o = new JsonObject();
				o.addProperty("image", base + "img/activity_" + (++i) + ".png");
				o.addProperty("h5url", e.getAsJsonObject().get("h5url").getAsString());
				items.add(o);
			}
			JsonObject r = new JsonObject();
			r.add("item", items);
			return r;
		}
		case "getPlayerInfo":
			return item(catalog.getAsJsonObject("player"));
		case "insertFeedbackRecord": {
			String content = p.getOrDefault("content", "");
			if (content.trim().isEmpty()) return "0";
			feedbacks.add(new String[] { content, p.getOrDefault("contact_information", "") });
			return "1";
		}
		case "addDownloadRecord":
			downloadRecords.add(p.get("packageName") + ":" + p.get("action"));
			return "1";
		default:
			return null;
		}
	}

	private JsonObject checkUpdate(Map<String, String> p) {
		JsonObject client = catalog.getAsJsonObject("client");
		JsonObject r = new JsonObject();
		int installed = toInt(p.get("versionCode"), 0);
		boolean newer = client.get("version_code").getAsInt() > installed;
		r.addProperty("code", newer ? 1 : 0);
		if (newer) {
			r.addProperty("update_level", client.get("update_level").getAsInt());
			r.addProperty("version_code", client.get("version_code").getAsInt());
			r.addProperty("version_name", client.get("version_name").getAsString());
			r.addProperty("description", client.get("description").getAsString());
			r.addProperty("apk_url", base + "apk/" + client.get("packagename").getAsString() + ".apk");
		}
		r.addProperty("raffle_id", client.get("raffle_id").getAsString());
		return r;
	}

	private JsonObject getProducts(Map<String, String> p) {
		String name = p.getOrDefault("category_name", "");
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject prod : products(null)) {
			boolean rank = false;
			for (JsonElement r : prod.getAsJsonArray("ranks")) rank |= r.getAsString().equals(name);
			if (name.isEmpty() || rank || prod.get("category_name").getAsString().equals(name)) hits.add(prod);
		}
		Comparator<JsonObject> order;
		switch (toInt(p.get("orderby"), 0)) {
		case 2: // 最新
			order = Comparator.comparingInt((JsonObject o) -> o.get("p_id").getAsInt()).reversed();
			break;
		case 3: // 推荐
			order = Comparator.comparingDouble(MarketServer::gradeSum).reversed();
			break;
		default: // 1 最热, and the rank lists
			order = Comparator.comparingInt((JsonObject o) -> o.get("download_count").getAsInt()).reversed();
		}
		hits.sort(order);
		return page(hits, p, null);
	}

	private static double gradeSum(JsonObject o) {
		double sum = 0;
		for (String g : new String[] { "grade_frames", "grade_immersive", "grade_gameplay", "grade_difficulty",
				"grade_vertigo" }) {
			sum += o.get(g).getAsDouble();
		}
		return sum;
	}

	/** The catalog's products, or those with the given ids in that order. */
	private List<JsonObject> products(JsonArray ids) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : catalog.getAsJsonArray("products")) all.add(e.getAsJsonObject());
		if (ids == null) return all;
		List<JsonObject> picked = new ArrayList<JsonObject>();
		for (JsonElement id : ids) {
			for (JsonObject o : all) {
				if (o.get("p_id").getAsInt() == id.getAsInt()) picked.add(o);
			}
		}
		return picked;
	}

	/**
	 * One page of a list (10 rows when the request sends no size), with total_size, end_position
	 * (the position of the page's last row: 9 for a first page of 10, 19 for a second) and the
	 * catalog's unread count.
	 */
	JsonObject page(List<JsonObject> list, Map<String, String> p, JsonObject header) {
		int start = Math.max(0, toInt(p.get("start_position"), 0));
		int size = toInt(p.get("size"), 10);
		int end = Math.min(list.size(), start + size);
		JsonArray items = new JsonArray();
		for (int i = start; i < end; i++) items.add(item(list.get(i)));
		JsonObject r = new JsonObject();
		r.addProperty("total_size", list.size());
		r.addProperty("end_position", Math.max(start, end) - 1);
		int unread = 0;
		for (JsonObject o : products(null)) unread += o.get("noread").getAsInt();
		r.addProperty("noread", unread);
		if (header != null) {
			r.addProperty("name", header.get("name").getAsString());
			r.addProperty("description", header.get("description").getAsString());
			r.addProperty("image", base + "img/special_" + header.get("id").getAsString() + ".png");
		}
		r.add("item", items);
		return r;
	}

	private JsonObject item(JsonObject prod) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "p_id", "packagename", "name", "author_name", "sub_category", "grade_frames",
				"grade_immersive", "grade_gameplay", "grade_difficulty", "grade_vertigo", "app_size", "download_count",
				"short_description", "version_code", "is_star", "pay_category" }) {
			o.add(key, prod.get(key));
		}
		o.addProperty("noread_key", prod.get("noread").getAsInt());
		o.addProperty("icon_url", base + "img/icon_" + prod.get("p_id").getAsString() + ".png");
		o.addProperty("ldpi_icon_url", base + "img/icon_" + prod.get("p_id").getAsString() + ".png");
		o.addProperty("url", url(prod));
		return o;
	}

	private JsonObject detail(JsonObject prod) {
		JsonObject o = item(prod);
		for (String key : new String[] { "product_type", "version_name", "long_description", "tags" }) {
			o.add(key, prod.get(key));
		}
		o.addProperty("rating", (int) Math.round(gradeSum(prod) / 2));
		o.addProperty("price", 0);
		o.addProperty("source_type", 0);
		o.addProperty("comments_count", "0");
		o.addProperty("ratings_count", 0);
		o.addProperty("publish_time", 0);
		o.addProperty("up_reason", "");
		o.addProperty("up_time", "0");
		int shots = prod.get("screenshots").getAsInt();
		for (int i = 1; i <= 5; i++) {
			o.addProperty("screenshot_" + i, i <= shots ? base + "img/shot_" + prod.get("p_id").getAsString() + "_" + i + ".png" : "");
		}
		return o;
	}

	private String url(JsonObject prod) {
		if (prod.get("sub_category").getAsString().endsWith("视频")) {
			return base + "video/" + prod.get("p_id").getAsString() + ".mp4";
		}
		return base + "apk/" + prod.get("packagename").getAsString() + ".apk";
	}

	/** The size of the APK or video named by path, or -1 when the catalog has none. */
	private long fileSize(String path) {
		String name = path.substring(path.indexOf('/') + 1, path.lastIndexOf('.'));
		List<JsonObject> all = products(null);
		all.add(catalog.getAsJsonObject("player"));
		all.add(catalog.getAsJsonObject("client"));
		for (JsonObject o : all) {
			if (name.equals(o.get("packagename").getAsString()) || (o.has("p_id") && name.equals(o.get("p_id").getAsString()))) {
				return o.get("app_size").getAsLong();
			}
		}
		return -1;
	}

	/** The byte at offset i of a served file: the same for every request, different per file. */
	public static byte fileByte(String path, long i) {
		return (byte) ((i * 31 + path.hashCode()) & 0xff);
	}

	private void sendFile(HttpExchange ex, String path) throws IOException {
		long size = fileSize(path);
		if (size < 0) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		long from = 0, to = size - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] ab = range.substring(6).split("-", -1);
			from = Long.parseLong(ab[0]);
			if (!ab[1].isEmpty()) to = Math.min(Long.parseLong(ab[1]), size - 1);
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		long length = Math.max(0, to - from + 1);
		ex.sendResponseHeaders(status, length == 0 ? -1 : length);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[8192];
		for (long i = from; i <= to;) {
			int n = (int) Math.min(buf.length, to - i + 1);
			for (int k = 0; k < n; k++) buf[k] = fileByte(path, i + k);
			out.write(buf, 0, n);
			i += n;
			if (throttleMillis > 0) {
				out.flush();
				try {
					Thread.sleep(throttleMillis);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		out.close();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) buf.write(b, 0, n);
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** A 24x24 PNG of one colour taken from the name. */
	private static byte[] placeholderPng(String name) throws IOException {
		int size = 24, rgb = name.hashCode() & 0xffffff;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		while (!d.finished()) z.write(b, 0, d.deflate(b));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(png, "IHDR", ihdr.array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
