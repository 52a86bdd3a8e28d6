/*
 * Stand-in for the publisher's server (not the app's code): the RDM gateway. It keeps the
 * server's state (seed data from stubs/server/data, sessions, users, stories, uploads, codes)
 * and answers each RDM action from it, one RDM per reply line.
 */
package com.dralevan.server;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

final class Gateway {
	static final String NOOP = "<rdm action='NOOP' errorCode='0'></rdm>";
	static final int MIN_VERSION_CODE = 7;
	private static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Set<String> NOT_STORY_PROPS = Set.of("id", "feedId", "mode", "state", "userId", "date_created", "tempId");

	final File data;
	final int port;
	final Map<String, List<Map<String, String>>> news = new LinkedHashMap<>(), categories = new HashMap<>(), config = new HashMap<>();
	final List<Map<String, String>> users, stories, checklist, places;
	final Map<String, Session> sessions = new LinkedHashMap<>();
	final Map<String, String> deviceSessions = new HashMap<>();
	final Map<String, Map<String, String>> uploads = new LinkedHashMap<>();
	final Map<String, byte[]> uploadData = new HashMap<>();
	/** Last code "sent" per target: phone number, email or registerId. */
	final Map<String, String> codes = new LinkedHashMap<>();
	/** Per userId: the code validateOTP took last, which resetPassword takes as the old password. */
	final Map<String, String> validated = new HashMap<>();
	/** registerId reserved by validateEmail for a new email. */
	final Map<String, String> registrations = new HashMap<>();
	/** Per owner (userId, or "session:"+id when anonymous): newsId -> read state, newsId.TYPE -> user action status. */
	final Map<String, Map<String, String>> newsStates = new LinkedHashMap<>();
	private final Random random = new Random();
	private int nextId = 10000;

	static final class Session {
		final String id;
		String deviceId, partner, lang, gcm;
		Map<String, String> user;
		final Map<String, String> anon = new LinkedHashMap<>();
		final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

		Session(String id) {
			this.id = id;
		}

		Map<String, String> who() {
			return user != null ? user : anon;
		}

		String owner() {
			return user != null ? user.get("id") : "session:" + id;
		}
	}

	Gateway(File data, int port) throws Exception {
		this.data = data;
		this.port = port;
		for (File dir : data.listFiles(f -> new File(f, "news.xml").isFile())) {
			String partner = dir.getName();
			categories.put(partner, rows(new File(dir, "categories.xml")));
			config.put(partner, rows(new File(dir, "config.xml")));
			List<Map<String, String>> list = rows(new File(dir, "news.xml"));
			for (Map<String, String> n : list) {
				n.putIfAbsent("url", "/news/" + n.get("id"));
				n.putIfAbsent("date_news", n.get("date_created"));
			}
			list.sort((a, b) -> b.get("date_created").compareTo(a.get("date_created")));
			news.put(partner, list);
		}
		users = rows(new File(data, "users.xml"));
		stories = rows(new File(data, "stories.xml"));
		checklist = rows(new File(data, "checklist.xml"));
		places = rows(new File(data, "places.xml"));
	}

	private static List<Map<String, String>> rows(File f) throws Exception {
		return new ArrayList<>(Rdm.load(f).rows.values());
	}

	static void log(String msg) {
		System.out.println("[server stand-in] " + msg);
	}

	static String now() {
		return LocalDateTime.now(ZoneOffset.UTC).format(GMT);
	}

	private String newId() {
		return "" + (++nextId);
	}

	static Map<String, String> find(Collection<Map<String, String>> list, String key, String value) {
		if (value == null || value.isEmpty()) return null;
		for (Map<String, String> m : list) {
			if (value.equalsIgnoreCase(m.get(key))) return m;
		}
		return null;
	}

	Map<String, String> findNews(String id) {
		for (List<Map<String, String>> list : news.values()) {
			Map<String, String> n = find(list, "id", id);
			if (n != null) return n;
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String mode(Rdm req) {
		return empty(req.p("mode")) ? "insert" : req.p("mode");
	}

	/** Answers one request RDM with one RDM per line. */
	synchronized String handle(String body) {
		Rdm req;
		try {
			req = Rdm.parse(body);
		} catch (Exception e) {
			return new Rdm("ERROR", -1).toString();
		}
		String action = req.attr.getOrDefault("action", "");
		List<Rdm> out = new ArrayList<>();
		dispatch(action.substring(action.indexOf('#') + 1), action, req, session(req), out);
		return out.isEmpty() ? NOOP : out.stream().map(Rdm::toString).collect(Collectors.joining("\n"));
	}

	/** By sessionId; #login sends sessionId='' and is found by deviceId. */
	private Session session(Rdm req) {
		String sid = req.attr.get("sessionId"), device = req.p("deviceId");
		if (empty(sid)) sid = deviceSessions.getOrDefault(device, "device:" + device);
		Session s = sessions.computeIfAbsent(sid, Session::new);
		if (!empty(device)) {
			s.deviceId = device;
			deviceSessions.put(device, s.id);
		}
		String partner = req.attr.get("partner");
		s.partner = news.containsKey(partner) ? partner : s.partner == null ? news.keySet().iterator().next() : s.partner;
		s.lang = req.attr.getOrDefault("lang", s.lang);
		return s;
	}

	private void dispatch(String name, String action, Rdm req, Session s, List<Rdm> out) {
		boolean sync = "true".equals(req.p("sendSync"));
		switch (name) {
		case "anonymousLogin": {
			// The app sends registeredPhone only while it counts itself signed in; without it the session is anonymous.
			s.user = find(users, "phoneNo", req.p("registeredPhone"));
			out.add(loginReply(action, req, s));
			out.add(userRdm(s));
			break;
		}
		case "login": {
			Map<String, String> u = find(users, "email", req.p("email"));
			if (u == null) {
				out.add(new Rdm(action, -9));
			} else if (!u.get("password").equals(req.p("password"))) {
				out.add(new Rdm(action, -8));
			} else {
				s.user = u;
				out.add(loginReply(action, req, s));
				out.add(userRdm(s));
			}
			break;
		}
		case "logout":
			s.user = null;
			break;
		case "validateEmail": {
			String email = req.p("email");
			Map<String, String> u = find(users, "email", email);
			if (u != null) out.add(new Rdm(action, -10).row("1", "registerId", u.get("id")));
			else if (empty(email) || !email.contains("@")) out.add(new Rdm(action, -1).row("1", "registerId", ""));
			else out.add(new Rdm(action, 0).row("1", "registerId", registrations.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> newId())));
			break;
		}
		case "registerAsJournalist": {
			String email = req.p("email"), password = req.p("password");
			if (empty(req.p("phoneNo"))) {
				out.add(new Rdm(action, -13));
			} else if (empty(email) || !email.contains("@") || find(users, "email", email) != null) {
				out.add(new Rdm(action, -10));
			} else if (password == null || password.length() < 6) {
				out.add(new Rdm(action, -12));
			} else {
				s.user = newUser(s, email, req.p("firstName"), password, req.p("phoneNo"));
				out.add(new Rdm(action, 0).row("1", "registerId", s.user.get("id")));
				out.add(userRdm(s));
			}
			break;
		}
		case "generateValidationCode": {
			String phone = req.p("phoneNo"), registerId = req.p("registerId");
			if (empty(phone) && empty(registerId)) {
				out.add(new Rdm(action, -1));
			} else {
				sendCode("SMS", phone, registerId);
				out.add(new Rdm(action, 0).row("1", "registerId", registerId));
			}
			break;
		}
		case "regenerateEmailCode": {
			Map<String, String> u = find(users, "email", req.p("email"));
			if (u == null) {
				out.add(new Rdm(action, -9));
			} else {
				sendCode("mail", u.get("email"), u.get("id"));
				out.add(new Rdm(action, 0).row("1", "registerId", u.get("id")));
			}
			break;
		}
		case "validateOTP": {
			String code = req.p("code"), phone = req.p("phoneNo"), registerId = req.p("registerId");
			String target = code != null && code.equals(codes.get(registerId)) ? registerId : code != null && code.equals(codes.get(phone)) ? phone : null;
			if (target == null) {
				out.add(new Rdm(action, -11));
			} else {
				codes.remove(target);
				Map<String, String> u = find(users, "id", registerId);
				if (u == null) u = find(users, "phoneNo", phone);
				if (u != null) {
					s.user = u;
					validated.put(u.get("id"), code);
				}
				out.add(new Rdm(action, 0).row("1", "registerId", registerId));
				if (u != null) out.add(userRdm(s));
			}
			break;
		}
		case "doSocialLogin":
			// The social network's sign-in is not rebuilt: the reply tells the session's current state.
			log("social login (" + req.p("network") + ") for session " + s.id + ": no sign-in service here");
			out.add(new Rdm(action, 0).row("1", "phoneNo", s.user == null ? "" : s.user.get("phoneNo"), "is_anonymous", "" + (s.user == null)));
			break;
		case "updateGCMCode":
			s.gcm = req.p("gcm_user_code");
			break;
		case "resetPassword": {
			String password = req.p("password");
			String old = req.p("old_password");
			int ec = s.user == null ? -1 : !s.user.get("password").equals(old) && (old == null || !old.equals(validated.get(s.user.get("id")))) ? -8
					: password == null || password.length() < 6 ? -12 : 0;
			if (ec == 0) {
				s.user.put("password", password);
				validated.remove(s.user.get("id"));
			}
			out.add(new Rdm(action, ec));
			break;
		}
		case "updateUser": {
			String email = req.p("email");
			Map<String, String> other = find(users, "email", email);
			if (s.user == null || empty(email) || (other != null && other != s.user)) {
				out.add(new Rdm(action, s.user == null ? -1 : -10));
			} else {
				s.user.put("email", email);
				out.add(userRdm(s));
			}
			break;
		}
		case "updateLocation": {
			for (String k : new String[] { "point_lat", "point_long", "location" }) {
				if (req.p(k) != null) s.who().put(k, req.p(k));
			}
			s.who().put("location_time", req.p("time"));
			out.add(userRdm(s));
			break;
		}
		case "getPartnerConfig":
			out.add(list("UPDATE_PARTNER_CONFIG", null, config.get(s.partner)));
			break;
		case "getNewsCategories":
			out.add(list("UPDATE_NEWS_CATEGORY", null, categories.get(s.partner)));
			break;
		case "getNewsWebsite":
		case "getLatestNews":
			out.add(list(sync ? action : "UPDATE_NEWS", mode(req), selectNews(req, s.partner)));
			break;
		case "getNews": {
			Map<String, String> n = findNews(req.p("newsId"));
			out.add(n == null ? new Rdm(action, -1) : list(sync ? action : "UPDATE_NEWS", mode(req), List.of(n)));
			break;
		}
		case "getSimilarNews": {
			Map<String, String> n = findNews(req.p("news_id"));
			if (n == null) {
				out.add(new Rdm(action, -1));
			} else {
				List<Map<String, String>> similar = news.values().stream().filter(l -> l.contains(n)).findFirst().get().stream()
						.filter(o -> o != n && n.get("category").equals(o.get("category"))).limit(5).collect(Collectors.toList());
				out.add(list("UPDATE_SIMILAR_NEWS", mode(req), similar).a("newsId", n.get("id")));
			}
			break;
		}
		case "updateNewsState":
			updateNewsState(action, req, s, out);
			break;
		case "getNewsFeed":
			out.add(list("UPDATE_NEWS_FEED", mode(req), stories.stream()
					.filter(st -> s.owner().equals(st.get("userId")) && !"DELETED".equals(st.get("state"))).collect(Collectors.toList())));
			break;
		case "createNewsFeeds":
		case "submitNewsFeed":
			saveStory(action, name.equals("submitNewsFeed"), req, s, out);
			break;
		case "deletenNewsFeed":
		case "updateNewsFeedState": {
			Map<String, String> st = find(stories, "id", req.p("feedId"));
			String state = name.equals("deletenNewsFeed") ? "DELETED" : req.p("state"), ticked = req.p("checklist");
			if (st == null || (empty(state) && ticked == null) || !s.owner().equals(st.get("userId"))) {
				out.add(new Rdm(action, -1));
				break;
			}
			if (ticked != null) {
				List<String> ids = Arrays.asList(ticked.split(","));
				List<Map<String, String>> items = checklist.stream().filter(c -> st.get("id").equals(c.get("extId"))).collect(Collectors.toList());
				items.forEach(c -> c.put("checked", "" + ids.contains(c.get("id"))));
				out.add(list("UPDATE_LINKED_CHECKLIST", "update", items));
			}
			if (!empty(state)) out.add(storyState(st, state, null));
			break;
		}
		case "addNewsFeedComment": {
			// "Add more details": the message of one uploadId, beside that upload's files.
			Map<String, String> st = find(stories, "id", req.p("newsId"));
			if (st == null || empty(req.p("uploadId")) || !s.owner().equals(st.get("userId"))) {
				out.add(new Rdm(action, -1));
			} else {
				st.put("comment_" + req.p("uploadId"), req.p("comment"));
				comment(st, req.p("uploadId"));
			}
			break;
		}
		case "getLinkedChecklist": {
			String linkedId = req.p("linkedId"), type = req.p("type");
			Set<String> mine = stories.stream().filter(st -> s.owner().equals(st.get("userId"))).map(st -> st.get("id")).collect(Collectors.toSet());
			out.add(list("UPDATE_LINKED_CHECKLIST", mode(req), checklist.stream()
					.filter(c -> (linkedId == null ? mine.contains(c.get("extId")) : linkedId.equals(c.get("extId")))
							&& (type == null || type.equals(c.get("type"))))
					.collect(Collectors.toList())));
			break;
		}
		default:
			log("unknown action " + action);
			out.add(new Rdm(action, -1));
		}
	}

	private Rdm loginReply(String action, Rdm req, Session s) {
		String version = req.p("version_code");
		boolean needUpdate = version != null && version.matches("\\d+") && Integer.parseInt(version) < MIN_VERSION_CODE;
		return new Rdm(action, 0).row("1", "needUpdate", "" + needUpdate, "sessionId", s.id, "registerId", s.user == null ? null : s.user.get("id"));
	}

	/** UPDATE_USER for the session: the signed-in user, or the anonymous session's own values. */
	Rdm userRdm(Session s) {
		Map<String, String> row = new LinkedHashMap<>(s.who());
		row.put("id", "1");
		row.put("userId", s.user == null ? "" : s.user.get("id"));
		row.put("is_anonymous", "" + (s.user == null));
		row.putIfAbsent("phoneNo", "");
		row.putIfAbsent("bookmark_newsIds", "");
		String back = "http://localhost:" + port + "/content/servlet/RDESController?command=login.ServletFacebook&partner=" + s.partner + "&sessionId=" + s.id;
		row.put("fb_url", "https://graph.facebook.com/oauth/authorize?scope=email&client_id=YOUR_FACEBOOK_APP_ID&redirect_uri="
				+ URLEncoder.encode(back, StandardCharsets.UTF_8));
		return new Rdm("UPDATE_USER", 0).a("partner", s.partner).row(row);
	}

	private static Rdm list(String action, String mode, Collection<Map<String, String>> rows) {
		Rdm r = new Rdm(action, 0).a("mode", mode);
		rows.forEach(r::row);
		return r;
	}

	private void sendCode(String via, String... targets) {
		String code = String.format("%06d", random.nextInt(1000000));
		for (String t : targets) {
			if (!empty(t)) codes.put(t, code);
		}
		// No SMS or mail goes out: the code is only printed to the server log, where a tester
		// reads it to answer validateOTP.
		log(via + " to " + String.join("/", targets) + ": your code is " + code);
	}

	/** newsIds, or searchString, or category (one count each), or all; paged by startIndex. */
	private Collection<Map<String, String>> selectNews(Rdm req, String partner) {
		List<Map<String, String>> all = news.get(partner);
		String[] counts = (empty(req.p("counts")) ? "10" : req.p("counts")).split(",");
		String search = req.p("searchString"), cats = req.p("category");
		int start = req.p("startIndex") != null && req.p("startIndex").matches("\\d+") ? Integer.parseInt(req.p("startIndex")) : 0;
		Map<String, Map<String, String>> res = new LinkedHashMap<>();
		if (req.p("newsIds") != null) {
			for (String id : req.p("newsIds").split(",")) {
				Map<String, String> n = find(all, "id", id.trim());
				if (n != null) res.put(id, n);
			}
		} else if (!empty(cats)) {
			String[] ids = cats.split(",");
			for (int i = 0; i < ids.length; i++) {
				String c = ids[i].trim();
				page(all.stream().filter(n -> c.equals(n.get("category"))
						|| Arrays.asList(n.getOrDefault("otherCategories", "").split(",")).contains(c)), start, counts[Math.min(i, counts.length - 1)], res);
			}
		} else if (search != null) {
			String s = search.toLowerCase(Locale.ROOT);
			page(all.stream().filter(n -> (n.getOrDefault("heading", "") + "\n" + n.getOrDefault("description", "") + "\n"
					+ n.getOrDefault("story", "")).toLowerCase(Locale.ROOT).contains(s)), start, counts[0], res);
		} else {
			page(all.stream(), start, counts[0], res);
		}
		return res.values();
	}

	private static void page(java.util.stream.Stream<Map<String, String>> items, int start, String count, Map<String, Map<String, String>> res) {
		items.skip(start).limit(count.trim().matches("\\d+") ? Integer.parseInt(count.trim()) : 10).forEach(n -> res.put(n.get("id"), n));
	}

	private void updateNewsState(String action, Rdm req, Session s, List<Rdm> out) {
		Map<String, String> states = newsStates.computeIfAbsent(s.owner(), k -> new LinkedHashMap<>());
		String type = req.attr.get("type");
		if (type == null) {
			for (Map<String, String> row : req.rows.values()) {
				if (row.get("news_state") != null) states.put(row.getOrDefault("news_id", row.get("id")), row.get("news_state"));
			}
			return;
		}
		String newsId = req.attr.getOrDefault("news_id", req.p("news_id"));
		String isAdd = req.attr.getOrDefault("isAdd", req.p("isBookmark"));
		String status = "BOOKMARK".equals(type) ? isAdd : "REPORT".equals(type) ? req.p("report_message")
				: "USEFUL".equals(type) ? req.p("useful_status") : req.p("follow_status");
		states.put(newsId + "." + type, status);
		if ("BOOKMARK".equals(type)) {
			List<String> ids = new ArrayList<>(Arrays.asList(s.who().getOrDefault("bookmark_newsIds", "").split(",")));
			ids.removeIf(id -> id.isEmpty() || id.equals(newsId));
			if ("true".equals(isAdd)) ids.add(newsId);
			s.who().put("bookmark_newsIds", String.join(",", ids));
		}
		out.add(new Rdm(action, findNews(newsId) == null ? -1 : 0).a("type", type).a("news_id", newsId).a("isAdd", isAdd));
	}

	/**
	 * Creates (new or "temp_..." feedId) or updates a story from the sent props and attaches the uploads
	 * linked to its feedId. A temp item is replaced: a delete of the temp id, then the story under its new id.
	 */
	private void saveStory(String action, boolean submit, Rdm req, Session s, List<Rdm> out) {
		String feedId = req.p("feedId");
		Map<String, String> st = find(stories, "id", feedId);
		if (st != null && !s.owner().equals(st.get("userId"))) {
			out.add(new Rdm(action, -1));
			return;
		}
		boolean created = st == null;
		String now = now();
		if (created) {
			st = new LinkedHashMap<>();
			st.put("id", newId());
			st.put("userId", s.owner());
			st.put("date_created", now);
			stories.add(st);
		}
		for (Map<String, String> row : req.rows.values()) {
			for (Map.Entry<String, String> e : row.entrySet()) {
				if (!NOT_STORY_PROPS.contains(e.getKey())) st.put(e.getKey(), e.getValue());
			}
		}
		String old = created ? "" : st.get("state");
		st.put("state", !submit ? "PENDING" : old.equals("REJECTED") || old.equals("REOPENED") ? "RESUBMITTED" : "SUBMITTED");
		st.putIfAbsent("date_news", now);
		st.put("date_updated", now);
		for (Map<String, String> up : uploads.values()) {
			if (feedId != null && (feedId.equals(up.get("feedId")) || st.get("id").equals(up.get("feedId")))) {
				up.put("feedId", st.get("id"));
				List<String> ids = new ArrayList<>(Arrays.asList(st.getOrDefault("mediaIds", "").split(",")));
				List<String> types = new ArrayList<>(Arrays.asList(st.getOrDefault("mediaTypes", "").split(",")));
				ids.removeIf(String::isEmpty);
				types.removeIf(String::isEmpty);
				if (ids.contains(up.get("uid"))) continue;
				// The upload's fileType first; the content type only where it names none.
				String ct = up.getOrDefault("fileType", "").isEmpty() ? up.getOrDefault("contentType", "") : up.get("fileType");
				String type = ct.startsWith("video") ? "VIDEO" : ct.startsWith("audio") ? "AUDIO" : ct.startsWith("image") ? "IMAGE" : "FILE";
				ids.add(up.get("uid"));
				types.add(type);
				st.put("mediaIds", String.join(",", ids));
				st.put("mediaTypes", String.join(",", types));
				if (type.equals("IMAGE")) st.putIfAbsent("primaryImageId", up.get("uid"));
			}
		}
		Map<String, String> row = new LinkedHashMap<>(st);
		if (created && feedId != null && feedId.startsWith("temp_")) {
			out.add(new Rdm("UPDATE_NEWS_FEED", 0).a("mode", "delete").row(feedId));
			row.put("tempId", feedId);
		}
		out.add(list("UPDATE_NEWS_FEED", created ? "insert" : "update", List.of(row)));
	}

	/** Sets a story's state: DELETED answers mode delete, other states mode update. */
	Rdm storyState(Map<String, String> st, String state, String reviewComment) {
		st.put("state", state);
		st.put("date_updated", now());
		if (reviewComment != null) st.put("review_comment", reviewComment);
		return "DELETED".equals(state) ? new Rdm("UPDATE_NEWS_FEED", 0).a("mode", "delete").row(st.get("id")) : list("UPDATE_NEWS_FEED", "update", List.of(st));
	}

	/** Queues the RDM for the polls of every session of the story's owner. */
	void push(Map<String, String> story, Rdm rdm) {
		sessions.values().stream().filter(s -> s.owner().equals(story.get("userId"))).forEach(s -> s.queue.add(rdm.toString()));
	}

	/**
	 * The redirect that the social network's sign-in sends the browser to. That service is not
	 * rebuilt: its code stands for the account it vouches for, an email (a known user, or a new one
	 * made from it). The session is signed in and its next poll brings UPDATE_USER.
	 */
	synchronized String facebook(String sessionId, String code) {
		Session s = sessions.get(sessionId);
		if (s == null || empty(code) || !code.contains("@")) return null;
		Map<String, String> u = find(users, "email", code);
		s.user = u != null ? u : newUser(s, code, code.substring(0, code.indexOf('@')), "", s.deviceId);
		s.queue.add(userRdm(s).toString());
		log("social login: session " + s.id + " signed in as " + code);
		return "Signed in as " + s.user.get("firstName") + ". You can return to the app.";
	}

	/** A new user from the anonymous session's values, under the id validateEmail reserved for the email. */
	private Map<String, String> newUser(Session s, String email, String name, String password, String phoneNo) {
		Map<String, String> u = new LinkedHashMap<>(s.anon);
		String id = registrations.remove(email.toLowerCase(Locale.ROOT));
		u.put("id", id == null ? newId() : id);
		u.put("firstName", name);
		u.put("email", email);
		u.put("password", password);
		u.put("phoneNo", phoneNo);
		u.put("is_org", "false");
		u.putIfAbsent("bookmark_newsIds", "");
		users.add(u);
		return u;
	}

	synchronized String poll(String sessionId) {
		Session s = sessions.get(sessionId);
		List<String> lines = new ArrayList<>();
		for (String line; s != null && (line = s.queue.poll()) != null;) lines.add(line);
		return lines.isEmpty() ? NOOP : String.join("\n", lines);
	}

	synchronized String upload(Map<String, String> params, String fileName, String contentType, byte[] bytes) {
		String uid = newId();
		Map<String, String> info = new LinkedHashMap<>(params);
		info.put("uid", uid);
		info.put("name", fileName);
		info.put("contentType", contentType);
		info.put("size", "" + bytes.length);
		uploads.put(uid, info);
		uploadData.put(uid, bytes);
		// "Add more details" to a story (newsId = story id): the files of one uploadId form one comment.
		Map<String, String> st = find(stories, "id", params.get("newsId"));
		if (st != null) {
			String comment = params.getOrDefault("uploadId", uid);
			st.merge("mediaIds_" + comment, uid, (a, b) -> a + "," + b);
			comment(st, comment);
		}
		return uid;
	}

	/** Adds the comment id to the story's comments and queues the story for its owner's polls. */
	private void comment(Map<String, String> st, String comment) {
		List<String> ids = new ArrayList<>(Arrays.asList(st.getOrDefault("comments", "").split(",")));
		if (!ids.contains(comment)) ids.add(comment);
		ids.removeIf(String::isEmpty);
		st.put("comments", String.join(",", ids));
		push(st, list("UPDATE_NEWS_FEED", "update", List.of(st)));
	}
}
