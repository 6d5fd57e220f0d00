// Stand-in for the portal's servers (api.portal.example, careers-portal.example and media.example,
// which stubs/hosts maps to this machine): a small working server on port 80 of 127.0.0.1 that
// answers the JSON-RPC API of ../shared/PORTAL_API.md from its own data file,
// stubs/portal-data.json, and serves the splash banner and the article images.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
	static final int PAGE_SIZE = 5;
	static final long SESSION_SECONDS = 24 * 60 * 60;
	static PortalServer running;

	/** Every JSON-RPC request as received, {"method": M, "params": {...}}: the record of applications, enquiries and all else. */
	public static final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

	final JSONObject data;
	final List<JSONObject> users = new ArrayList<JSONObject>();
	/** Newest session of each user id: a login elsewhere ends the one before. */
	final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	final Set<String> deviceTokens = new LinkedHashSet<String>();

	static class PortalError extends RuntimeException {
		PortalError(String message) {
			super(message);
		}
	}

	PortalServer(JSONObject data) throws JSONException {
		this.data = data;
		JSONArray list = data.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject user = list.getJSONObject(i);
			users.add(user);
			JSONArray jobs = user.optJSONObject("favorites") == null ? null : user.getJSONObject("favorites").optJSONArray("JOB");
			for (int j = 0; jobs != null && j < jobs.length(); j++)
				favoritesOf(user).add("JOB:" + jobs.getString(j));
		}
	}

	/** Starts the server once per JVM, on port 80 of 127.0.0.1. */
	public static synchronized void start() throws Exception {
		if (running != null)
			return;
		String text = new String(Files.readAllBytes(Paths.get("stubs/portal-data.json")), StandardCharsets.UTF_8);
		PortalServer portal = new PortalServer(new JSONObject(text));
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			server.createContext("/", portal::handle);
			server.start();
		} catch (BindException e) {
			throw new IllegalStateException("port 80 of 127.0.0.1 is taken", e);
		}
		running = portal;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (exchange.getRequestMethod().equals("POST") && (path.equals("/m_api/") || path.equals("/m_api/main/api_debug"))) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(exchange, 200, "application/json", rpc(body).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/m_api/splash/")) {
				// .../splash/(image|link)/<n>/<country>/android/<width>/<height>
				String[] part = path.substring("/m_api/splash/".length()).split("/");
				JSONObject banner = part.length == 6 ? data.getJSONObject("splash").optJSONObject(part[2]) : null;
				if (banner == null)
					send(exchange, 404, "text/plain", "No banner".getBytes(StandardCharsets.UTF_8));
				else if (part[0].equals("image"))
					send(exchange, 200, "image/png", png(Integer.parseInt(part[4]), Integer.parseInt(part[5]), Color.decode(banner.getString("color"))));
				else
					send(exchange, 200, "text/html", ("<html><body><h1>" + banner.getString("title") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "image/png", png(160, 120, new Color(path.hashCode() & 0x7F7F7F)));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** An empty body is answered as app.system. */
	synchronized JSONObject rpc(String body) throws JSONException {
		JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
		String method = request.optString("method", "app.system");
		JSONObject params = request.optJSONObject("params") == null ? new JSONObject() : request.getJSONObject("params");
		received.add(new JSONObject().put("method", method).put("params", params));
		try {
			return new JSONObject().put("result", call(method, params));
		} catch (PortalError e) {
			return new JSONObject().put("error", e.getMessage());
		}
	}

	JSONObject call(String method, JSONObject params) throws JSONException {
		String location = params.optString("location", "sg");
		switch (method) {
		case "app.system":
			return system();
		case "jobs.list": {
			String category = params.optString("category");
			List<JSONObject> jobs = new ArrayList<JSONObject>();
			for (JSONObject job : jobsIn(location))
				if (category.equals("latest") || job.getString("category").equals(category))
					jobs.add(job);
			return page(jobs, params, "jobs");
		}
		case "jobs.search":
			return page(search(location, params), params, "jobs");
		case "course.list": {
			String clid = params.optString("clid");
			String parent = params.optString("cid", null);
			if (parent != null && !isSubCategory(parent, clid))
				throw new PortalError("Category " + clid + " is not under " + parent + ".");
			List<JSONObject> courses = new ArrayList<JSONObject>();
			for (JSONObject course : list("courses"))
				if (course.getString("category").equals(clid))
					courses.add(course);
			return page(courses, params, "course");
		}
		case "article.list":
			return page(list("articles"), params, "article");
		case "user.login":
			return login(decode(params.optString("email")), decode(params.optString("password")));
		case "user.register":
			return register(decode(params.optString("email")), decode(params.optString("mobile_no")));
		case "user.logout":
			sessions.remove(sessionUser(params).getString("id"));
			return new JSONObject().put("msg", "You have logged out.");
		case "user.favorite.change": {
			Set<String> set = favoritesOf(sessionUser(params));
			String key = params.optString("favorite_type") + ":" + params.optString("favorite_id");
			if (params.optString("favorite_action").equals("remove"))
				set.remove(key);
			else
				set.add(key);
			return new JSONObject().put("count", set.size());
		}
		case "user.favorite.job": {
			Set<String> set = favoritesOf(sessionUser(params));
			List<JSONObject> jobs = new ArrayList<JSONObject>();
			for (JSONObject job : list("jobs"))
				if (set.contains("JOB:" + job.getString("jid")))
					jobs.add(job);
			JSONObject result = new JSONObject().put("jobs", new JSONArray());
			for (JSONObject job : jobs)
				result.getJSONArray("jobs").put(jobReply(job));
			return result;
		}
		case "user.agent.job": {
			JSONObject agent = sessionUser(params).optJSONObject("agent");
			JSONObject criteria = agent == null ? new JSONObject() : new JSONObject(agent.toString());
			criteria.put("page", params.optString("page", "1"));
			return page(search(location, criteria), params, "jobs");
		}
		case "user.job.apply": {
			sessionUser(params);
			JSONObject job = find("jobs", "jid", params.optString("jobid"), "Job not found.");
			return new JSONObject().put("msg", "Your application for " + job.getString("title") + " at " + job.getString("company_name") + " has been sent.");
		}
		case "course.enquiry": {
			JSONObject course = find("courses", "cid", params.optString("course_id"), "Course not found.");
			String email = decode(params.optString("email"));
			if (!email.contains("@"))
				throw new PortalError("Please give a valid email.");
			return new JSONObject().put("msg", "Thank you " + decode(params.optString("fullname")) + ", your enquiry about "
					+ course.getString("c_name") + " has been sent to " + course.getString("trainer_name") + ".");
		}
		case "push.device.add": {
			String token = params.optString("device_token");
			if (token.isEmpty())
				throw new PortalError("No device token.");
			deviceTokens.remove(params.optString("last_device_token"));
			deviceTokens.add(token);
			return new JSONObject().put("devices", deviceTokens.size());
		}
		case "push.data.fetch":
			return new JSONObject(find("push", "id", params.optString("push_id"), "Message not found.").toString());
		default:
			throw new PortalError("Unknown method " + method + ".");
		}
	}

	JSONObject system() throws JSONException {
		JSONObject result = new JSONObject(data.getJSONObject("system").toString());
		JSONObject about = data.getJSONObject("about");
		result.put("accountTab", new JSONObject().put("about", new JSONObject()
				.put("terms", new JSONObject().put("value", encode(about.getString("terms"))))
				.put("disclaimer", new JSONObject().put("value", encode(about.getString("disclaimer"))))));
		return result;
	}

	/** Keyword in title, company or description; each field's option, where -1 or the first option means any. */
	List<JSONObject> search(String location, JSONObject params) throws JSONException {
		JSONArray options = data.getJSONObject("system").getJSONObject("searchTab").getJSONArray("options");
		String keyword = params.optString(options.getJSONObject(0).getString("id")).toLowerCase(Locale.ROOT);
		List<JSONObject> jobs = new ArrayList<JSONObject>();
		for (JSONObject job : jobsIn(location)) {
			boolean match = (job.getString("title") + " " + job.getString("company_name") + " " + job.getString("description"))
					.toLowerCase(Locale.ROOT).contains(keyword);
			for (int i = 1; i < options.length() && match; i++) {
				JSONObject field = options.getJSONObject(i);
				String value = params.optString(field.getString("id"), "-1");
				String any = field.getJSONArray("value").getJSONObject(0).getString("id");
				match = value.equals("-1") || value.equals(any) || value.equals(job.optString(field.getString("id")));
			}
			if (match)
				jobs.add(job);
		}
		return jobs;
	}

	/** One page of items; nextPage carries the number of the page after it, when there is one. */
	JSONObject page(List<JSONObject> items, JSONObject params, String key) throws JSONException {
		int page = Math.max(1, params.optInt("page", 1));
		JSONArray array = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
			JSONObject item = items.get(i);
			array.put(key.equals("jobs") ? jobReply(item) : key.equals("course") ? courseReply(item) : articleReply(item));
		}
		JSONObject result = new JSONObject().put(key, array);
		if (items.size() > page * PAGE_SIZE)
			result.put("nextPage", new JSONObject().put("page", String.valueOf(page + 1)));
		return result;
	}

	JSONObject jobReply(JSONObject job) throws JSONException {
		JSONObject reply = new JSONObject();
		for (String name : new String[] { "jid", "eid", "title", "startdate", "company_name", "url" })
			reply.put(name, job.getString(name));
		return reply.put("j_description", encode(job.getString("description")))
				.put("company_description", encode(job.getString("company_description")));
	}

	JSONObject courseReply(JSONObject course) throws JSONException {
		JSONObject reply = new JSONObject();
		for (String name : new String[] { "cid", "eid", "c_name", "start_date", "url", "trainer_name", "enquiry", "level" })
			reply.put(name, course.getString(name));
		return reply.put("c_description", encode(course.getString("description")))
				.put("trainer_description", encode(course.getString("trainer_description")));
	}

	JSONObject articleReply(JSONObject article) throws JSONException {
		JSONObject reply = new JSONObject();
		for (String name : new String[] { "id", "name", "url", "title", "start_date" })
			reply.put(name, article.getString(name));
		return reply.put("image_url", article.opt("image_url")).put("content", encode(article.getString("content")));
	}

	JSONObject login(String email, String password) throws JSONException {
		JSONObject user = userByEmail(email);
		if (user == null || !user.getString("password").equals(password))
			throw new PortalError("Invalid email or password.");
		long now = System.currentTimeMillis() / 1000;
		JSONObject session = new JSONObject().put("CBID", "CB" + UUID.randomUUID()).put("expiration", now + SESSION_SECONDS);
		sessions.put(user.getString("id"), session);
		String lastLogin = user.optString("lastlogin", "First login");
		user.put("lastlogin", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(now * 1000)));
		JSONObject result = new JSONObject().put("CBID", session.getString("CBID")).put("SID", encode(user.getString("id")))
				.put("email", encode(user.getString("email"))).put("fullname", encode(user.getString("fullname")))
				.put("expiration", session.getLong("expiration")).put("lastlogin", lastLogin);
		if (user.has("school"))
			result.put("school", user.getString("school"));
		return result;
	}

	JSONObject register(String email, String password) throws JSONException {
		if (!email.contains("@") || password.isEmpty())
			throw new PortalError("Please give an email and a password.");
		if (userByEmail(email) != null)
			throw new PortalError("This email is already registered.");
		JSONObject user = new JSONObject().put("id", String.valueOf(1001 + users.size())).put("email", email)
				.put("password", password).put("fullname", email.substring(0, email.indexOf('@')));
		users.add(user);
		return login(email, password).put("msg", "Welcome! Your account " + email + " has been created.");
	}

	/** The user whose newest session the request's SID and CBID name, else "SID_FALSE". */
	JSONObject sessionUser(JSONObject params) throws JSONException {
		String id = decode(params.optString("SID"));
		JSONObject session = sessions.get(id);
		if (session == null || !session.getString("CBID").equals(params.optString("CBID"))
				|| session.getLong("expiration") < System.currentTimeMillis() / 1000)
			throw new PortalError("SID_FALSE");
		for (JSONObject user : users)
			if (user.getString("id").equals(id))
				return user;
		throw new PortalError("SID_FALSE");
	}

	Set<String> favoritesOf(JSONObject user) throws JSONException {
		Set<String> set = favorites.get(user.getString("id"));
		if (set == null)
			favorites.put(user.getString("id"), set = new LinkedHashSet<String>());
		return set;
	}

	JSONObject userByEmail(String email) throws JSONException {
		for (JSONObject user : users)
			if (user.getString("email").equalsIgnoreCase(email))
				return user;
		return null;
	}

	boolean isSubCategory(String parent, String clid) throws JSONException {
		JSONArray categories = data.getJSONObject("system").getJSONObject("courseTab").getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			if (parent.equals(category.optString("cid")) && category.has("subCategories"))
				for (int j = 0; j < category.getJSONArray("subCategories").length(); j++)
					if (clid.equals(category.getJSONArray("subCategories").getJSONObject(j).optString("clid")))
						return true;
		}
		return false;
	}

	List<JSONObject> jobsIn(String location) throws JSONException {
		List<JSONObject> jobs = new ArrayList<JSONObject>();
		for (JSONObject job : list("jobs"))
			if (job.getString("location").equals(location))
				jobs.add(job);
		return jobs;
	}

	List<JSONObject> list(String key) throws JSONException {
		JSONArray array = data.getJSONArray(key);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			items.add(array.getJSONObject(i));
		return items;
	}

	JSONObject find(String key, String idName, String id, String missing) throws JSONException {
		for (JSONObject item : list(key))
			if (item.getString(idName).equals(id))
				return item;
		throw new PortalError(missing);
	}

	static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	static String decode(String base64) {
		try {
			return new String(java.util.Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
