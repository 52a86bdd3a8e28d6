/*
 * Stand-in for the publisher's server (not the app's code), on com.sun.net.httpserver:
 * the RDM gateway, polling, pictures, videos, uploads and a small web page per news item, and an
 * HTTP proxy answering the two foreign hosts the app calls (maps.googleapis.com geocoding from a
 * place list, img.youtube.com thumbnails); other foreign hosts are refused.
 * Start: ServerStandIn.start(port), or main() on 18765. Seed data: stubs/server/data, or the
 * directory in the system property "server.standin.data".
 */
package com.dralevan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class ServerStandIn {
	public static final int DEFAULT_PORT = 18765;
	private static final Map<Integer, ServerStandIn> RUNNING = new HashMap<>();
	private static final Set<String> LOCAL = Set.of("localhost", "127.0.0.1", "[::1]", "::1");
	private static final Pattern NEWS_PAGE = Pattern.compile("/(?:app-lite/)?news/(\\d+)");

	private final int port;
	private final HttpServer http;
	private final Gateway gw;

	private ServerStandIn(int port) throws Exception {
		this.port = port;
		gw = new Gateway(new File(System.getProperty("server.standin.data", "stubs/server/data")), port);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "server-stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the stand-in on the port, or returns the one already running there in this JVM. */
	public static synchronized ServerStandIn start(int port) {
		ServerStandIn s = RUNNING.get(port);
		if (s == null) {
			try {
				s = new ServerStandIn(port);
			} catch (Exception e) {
				throw new IllegalStateException("server stand-in did not start on port " + port, e);
			}
			RUNNING.put(port, s);
		}
		return s;
	}

	public void stop() {
		synchronized (ServerStandIn.class) {
			RUNNING.remove(port);
		}
		http.stop(0);
	}

	public static void main(String[] args) {
		start(DEFAULT_PORT);
		Gateway.log("listening on http://localhost:" + DEFAULT_PORT);
	}

	// ---- read-only views of the state, for tests ----

	public int port() {
		return port;
	}

	/** Users with their props (userId is "id"; location, point_lat/point_long, bookmark_newsIds, password ...). */
	public List<Map<String, String>> users() {
		synchronized (gw) {
			return copy(gw.users);
		}
	}

	/** Per sessionId: deviceId, partner, lang, userId (when signed in), gcm_user_code, and an anonymous session's own values. */
	public Map<String, Map<String, String>> sessions() {
		synchronized (gw) {
			Map<String, Map<String, String>> m = new LinkedHashMap<>();
			for (Gateway.Session s : gw.sessions.values()) {
				Map<String, String> v = new LinkedHashMap<>(s.anon);
				v.put("deviceId", s.deviceId);
				v.put("partner", s.partner);
				v.put("lang", s.lang);
				v.put("userId", s.user == null ? null : s.user.get("id"));
				v.put("gcm_user_code", s.gcm);
				m.put(s.id, v);
			}
			return m;
		}
	}

	/** Stored uploads: uid, name, contentType, size and the params sent with them (app, partner, sessionId, uploadType, fileType, feedId ...). */
	public List<Map<String, String>> uploads() {
		synchronized (gw) {
			return copy(gw.uploads.values());
		}
	}

	public byte[] uploadBytes(String uid) {
		synchronized (gw) {
			return gw.uploadData.get(uid);
		}
	}

	/** Stories (news feeds) with their props; "state" is PENDING, SUBMITTED, ..., DELETED; "userId" the owner. */
	public List<Map<String, String>> stories() {
		synchronized (gw) {
			return copy(gw.stories);
		}
	}

	/** The partner's news, newest first. */
	public List<Map<String, String>> news(String partner) {
		synchronized (gw) {
			return copy(gw.news.getOrDefault(partner, List.of()));
		}
	}

	/** Per owner (userId, or "session:"+sessionId): newsId -> read state, "newsId.TYPE" -> BOOKMARK/USEFUL/FOLLOW/REPORT status. */
	public Map<String, Map<String, String>> newsStates() {
		synchronized (gw) {
			Map<String, Map<String, String>> m = new LinkedHashMap<>();
			gw.newsStates.forEach((k, v) -> m.put(k, new LinkedHashMap<>(v)));
			return m;
		}
	}

	/** The last code "sent" by SMS or mail, per phone number, email and registerId. */
	public Map<String, String> codes() {
		synchronized (gw) {
			return new LinkedHashMap<>(gw.codes);
		}
	}

	/** Queues an RDM line (e.g. a SHOW_DIALOG RDM) for the session's next poll. */
	public void queue(String sessionId, String rdmLine) {
		synchronized (gw) {
			gw.sessions.computeIfAbsent(sessionId, Gateway.Session::new).queue.add(rdmLine);
		}
	}

	/** An editor's review: sets the story's state (and comment) and queues UPDATE_NEWS_FEED for the owner's sessions. */
	public void setStoryState(String feedId, String state, String reviewComment) {
		synchronized (gw) {
			Map<String, String> st = Gateway.find(gw.stories, "id", feedId);
			gw.push(st, gw.storyState(st, state, reviewComment));
		}
	}

	private static List<Map<String, String>> copy(java.util.Collection<Map<String, String>> list) {
		return list.stream().map(LinkedHashMap::new).collect(Collectors.toList());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String hostHeader = ex.getRequestHeaders().getFirst("Host");
			String host = uri.getHost() != null ? uri.getHost() : hostHeader == null ? "localhost" : hostHeader.replaceFirst(":\\d+$", "");
			Map<String, String> q = query(uri.getRawQuery());
			String path = uri.getPath() == null ? "" : uri.getPath();
			if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
				send(ex, 200, "application/json; charset=UTF-8", geocode(q));
			} else if (host.equals("img.youtube.com")) {
				// Every path on this host gets the same seeded PNG with status 200, whatever the
				// video id. The real host serves JPEG thumbnails that differ per video.
				send(ex, 200, "image/png", Files.readAllBytes(new File(gw.data, "img/youtube.png").toPath()));
			} else if (uri.getHost() != null && !LOCAL.contains(host.toLowerCase(Locale.ROOT))) {
				send(ex, 403, "text/plain", "proxy refuses host " + host);
			} else if (path.equals("/content/servlet/RDESController")) {
				controller(ex, q);
			} else if (path.equals("/content/servlet/RDESPollingServer")) {
				send(ex, 200, "text/plain; charset=UTF-8", gw.poll(q.get("sessionId")));
			} else if (path.startsWith("/site/")) {
				page(ex, path.substring(5));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "error: " + e);
		} finally {
			ex.close();
		}
	}

	private void controller(HttpExchange ex, Map<String, String> q) throws IOException {
		String command = q.getOrDefault("command", "");
		if (command.equals("rdm.RDMGateway")) {
			send(ex, 200, "text/plain; charset=UTF-8", gw.handle(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		} else if (command.equals("rdm.Picture") || command.equals("rdm.ServletVideoPlayer")) {
			String id = q.containsKey("uid") ? q.get("uid") : q.get("imageId");
			synchronized (gw) {
				if (id == null && q.containsKey("userId")) {
					Map<String, String> u = Gateway.find(gw.users, "id", q.get("userId"));
					id = u == null ? null : u.get("imageId");
				}
			}
			media(ex, id, command.equals("rdm.Picture"));
		} else if (command.equals("rdm.FileUpload")) {
			upload(ex, q);
		} else if (command.equals("login.ServletFacebook")) {
			String page = gw.facebook(q.get("sessionId"), q.get("code"));
			send(ex, page == null ? 400 : 200, "text/plain; charset=UTF-8", page == null ? "sign-in failed" : page);
		} else {
			send(ex, 404, "text/plain", "unknown command " + command);
		}
	}

	/** Uploaded bytes by uid; for pictures also a seeded PNG (img/<id>.png) or the video thumbnail for yt_ ids. */
	private void media(HttpExchange ex, String id, boolean picture) throws IOException {
		byte[] bytes;
		String type;
		synchronized (gw) {
			bytes = id == null ? null : gw.uploadData.get(id);
			type = bytes == null ? "image/png" : gw.uploads.get(id).get("contentType");
		}
		File seeded = new File(gw.data, "img/" + (id != null && id.startsWith("yt_") ? "youtube" : id) + ".png");
		if (bytes == null && picture && id != null && id.matches("[\\w-]+") && seeded.isFile()) {
			bytes = Files.readAllBytes(seeded.toPath());
		}
		if (bytes == null) send(ex, 404, "text/plain", "no media " + id);
		else send(ex, 200, type, bytes);
	}

	/** multipart/form-data (or a raw body): stores the file with the query and form params, replies its uid. */
	private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, String> params = new LinkedHashMap<>(q);
		params.remove("command");
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] file = body;
		String name = "upload", fileType = ct;
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (ct != null && ct.startsWith("multipart/") && boundary.find()) {
			file = null;
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) continue;
				String head = part.substring(0, h), content = part.substring(h + 4);
				content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
				Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
				Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
				if (f.find()) {
					name = f.group(1);
					fileType = t.find() ? t.group(1).trim() : null;
					file = content.getBytes(StandardCharsets.ISO_8859_1);
				} else if (n.find()) {
					params.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
		if (file == null) {
			send(ex, 400, "text/plain", "no file");
			return;
		}
		String guessed = URLConnection.guessContentTypeFromName(name);
		String uid = gw.upload(params, name, guessed != null ? guessed : fileType != null ? fileType : "application/octet-stream", file);
		send(ex, 200, "text/plain", uid);
	}

	/** The web page of a news item: /site/news/<id> and /site/app-lite/news/<id>. */
	private void page(HttpExchange ex, String path) throws IOException {
		Matcher m = NEWS_PAGE.matcher(path);
		Map<String, String> n;
		synchronized (gw) {
			n = m.matches() ? gw.findNews(m.group(1)) : null;
		}
		if (n == null) {
			send(ex, 404, "text/html", "<html><body><h1>Not found</h1></body></html>");
			return;
		}
		String img = n.get("primaryImageId") == null ? "" : "<img width='100%' src='/content/servlet/RDESController?command=rdm.Picture&amp;type=0&amp;uid="
				+ html(n.get("primaryImageId")) + "&amp;width=500&amp;height=300'>";
		send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
				+ html(n.get("heading")) + "</title></head><body><h1>" + html(n.get("heading")) + "</h1><p><small>" + html(n.get("date_news"))
				+ " " + html(n.getOrDefault("source", "")) + "</small></p>" + img + "<p><b>" + html(n.getOrDefault("description", ""))
				+ "</b></p><p>" + html(n.getOrDefault("story", "")) + "</p></body></html>");
	}

	/** Geocoding JSON: latlng= gives the places within 100 km, nearest first; address= the places whose address contains the text. */
	private String geocode(Map<String, String> q) {
		List<Map<String, String>> hits = new ArrayList<>();
		synchronized (gw) {
			if (q.get("latlng") != null) {
				String[] ll = q.get("latlng").split(",");
				double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
				Comparator<Map<String, String>> byDistance = Comparator.comparingDouble(p -> km(lat, lng, p));
				// Reverse geocoding here lists seeded places within 100 km, nearest first,
				// measured by a flat-earth distance. The real service returns address results for
				// the point itself.
				gw.places.stream().filter(p -> km(lat, lng, p) < 100).sorted(byDistance).forEach(hits::add);
			} else if (q.get("address") != null) {
				String text = q.get("address").trim().toLowerCase(Locale.ROOT);
				gw.places.stream().filter(p -> address(p).toLowerCase(Locale.ROOT).contains(text)).forEach(hits::add);
			}
		}
		StringBuilder b = new StringBuilder("{\"status\":\"").append(hits.isEmpty() ? "ZERO_RESULTS" : "OK").append("\",\"results\":[");
		for (Map<String, String> p : hits) {
			if (p != hits.get(0)) b.append(',');
			b.append("{\"place_id\":\"place-").append(p.get("id")).append("\",\"formatted_address\":").append(json(address(p)))
					.append(",\"geometry\":{\"location\":{\"lat\":").append(p.get("lat")).append(",\"lng\":").append(p.get("lng"))
					.append("}},\"address_components\":[").append(component(p.get("name"), "sublocality_level_1\",\"sublocality")).append(',')
					.append(component(p.get("locality"), "locality")).append(',').append(component(p.get("state"), "administrative_area_level_1"))
					.append(',').append(component(p.get("country"), "country")).append("]}");
		}
		return b.append("]}").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	private static String address(Map<String, String> p) {
		return p.get("name") + ", " + p.get("locality") + ", " + p.get("state") + ", " + p.get("country");
	}

	private static String component(String name, String types) {
		return "{\"long_name\":" + json(name) + ",\"short_name\":" + json(name) + ",\"types\":[\"" + types + "\",\"political\"]}";
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static double km(double lat, double lng, Map<String, String> p) {
		double dLat = Math.toRadians(Double.parseDouble(p.get("lat")) - lat);
		double dLng = Math.toRadians(Double.parseDouble(p.get("lng")) - lng) * Math.cos(Math.toRadians(lat));
		return 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
