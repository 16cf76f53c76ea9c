/*
 * Stand-in for the app's web server, which can't be had. A small working replacement on the JDK alone:
 * it keeps users, sessions, photos, ratings, flags and message streams in memory and computes every
 * answer from them. Form fields in, JSON out. It has no mail host: each mail it would send is printed
 * on its console (and kept in the list mails); opening the activation link activates the user.
 *
 * Start: java -cp target/classes com.telbevan.hotornot.server.WebServer [port]   (default 8080)
 */
package com.telbevan.hotornot.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WebServer {

	static class User {
		String id, name, password, email, sex, code;
		boolean activated;
	}

	static class Photo {
		String id, owner, category, statement, city, country, latitude, longitude;
		byte[] jpeg;
		boolean flagged;
		int votes, sum;
		Set<String> ratedBy = new HashSet<>();
	}

	static class Stream {
		String id, imageId;
		List<Map<String, Object>> messages = new ArrayList<>();
		Set<String> deletedFor = new HashSet<>();
	}

	private final List<User> users = new ArrayList<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final List<Photo> photos = new ArrayList<>();
	private final List<Stream> streams = new ArrayList<>();
	/** Every mail the server would have sent, in order. */
	public final List<String> mails = new ArrayList<>();
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		WebServer server = new WebServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Listening on http://localhost:" + server.port() + "/");
	}

	/** Starts on this port of the loopback address (0 takes a free one). */
	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
		form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		synchronized (this) {
			if (action.equals("image")) {
				Photo photo = photo(form.get("id"));
				body = photo == null ? new byte[0] : photo.jpeg;
				status = photo == null ? 404 : 200;
				type = "image/jpeg";
			} else {
				Map<String, Object> answer = new LinkedHashMap<>();
				answer.put("result", answer(action, form, answer, exchange.getRequestHeaders().getFirst("Host")));
				body = json(answer).getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// carries out the action and returns its result word; what else it answers goes into answer
	private String answer(String action, Map<String, String> f, Map<String, Object> answer, String host) {
		User me = sessions.get(f.getOrDefault("sessionid", ""));
		switch (action) {
		case "login": {
			User user = userBy(f.get("username"), null);
			if (user == null && "true".equals(f.get("facebook"))) {
				user = newUser(f.get("username"), f.get("password"), "", "");
				user.activated = true;
			}
			if (user == null || !user.password.equals(f.get("password")))
				return "LOGIN_FAILED";
			String sessionid = UUID.randomUUID().toString();
			sessions.put(sessionid, user);
			return userData(user, sessionid, answer);
		}
		case "refresh":
			return me == null ? "REFRESH_FAILED" : userData(me, f.get("sessionid"), answer);
		case "logout":
			sessions.remove(f.getOrDefault("sessionid", ""));
			return "OK";
		case "register":
			if (userBy(f.get("username"), null) != null)
				return "USER_ALREADY_REGISTERED";
			if (userBy(null, f.get("email")) != null)
				return "USER_EMAIL_ALREADY_REGISTERED";
			activationMail(newUser(f.get("username"), f.get("password"), f.get("email"), f.get("sex")), host);
			return "OK";
		case "activate":
			for (User user : users)
				if (user.code.equals(f.get("code")))
					user.activated = true;
			return "OK";
		case "activationmail":
			if (me == null)
				return "NO_USER";
			activationMail(me, host);
			return "OK";
		case "passwordlost": {
			User user = userBy(null, f.get("email"));
			if (user == null)
				return "NO_USER";
			user.password = UUID.randomUUID().toString().substring(0, 8);
			mail(user.email, "Your new password: " + user.password);
			return "OK";
		}
		case "changepassword":
			if (me == null)
				return "NO_USER";
			me.password = f.get("password");
			return "OK";
		case "changeemail":
			if (me == null)
				return "NO_USER";
			User other = userBy(null, f.get("email"));
			if (other != null && other != me)
				return "USER_EMAIL_ALREADY_REGISTERED";
			me.email = f.get("email");
			return "OK";
		case "imagetorate":
			return nextPhoto(me, f, answer);
		case "rate":
		case "flag":
		case "message": {
			Photo photo = photo(f.get("imageid"));
			if (photo == null)
				return nextPhoto(me, f, answer);
			if (action.equals("flag")) {
				photo.flagged = true;
			} else if (action.equals("message") && me == null) {
				return "NOT_LOGGED_IN";
			} else {
				int rating = Integer.parseInt(f.get("rating"));
				if (rating < 1 || rating > 10)
					return "INVALID_RATING";
				if (me == null || photo.ratedBy.add(me.id)) {
					photo.votes++;
					photo.sum += rating;
				}
			}
			if (action.equals("message")) {
				Stream stream = null;
				for (Stream s : streams)
					if (s.imageId.equals(photo.id) && s.messages.get(0).get("senderid").equals(me.id))
						stream = s;
				if (stream == null) {
					stream = new Stream();
					stream.id = "s" + (streams.size() + 1);
					stream.imageId = photo.id;
					streams.add(stream);
				}
				addMessage(stream, me, photo.owner, f.get("text"));
			}
			return nextPhoto(me, f, answer);
		}
		case "upload": {
			if (me == null)
				return "NOT_LOGGED_IN";
			Photo photo = new Photo();
			photo.id = f.get("imageid");
			photo.owner = me.id;
			photo.category = f.get("category");
			photo.statement = f.get("statement");
			photo.city = f.getOrDefault("city", "");
			photo.country = f.getOrDefault("country", "");
			photo.latitude = f.get("latitude");
			photo.longitude = f.get("longitude");
			photo.jpeg = Base64.getDecoder().decode(f.get("image"));
			photos.removeIf(p -> p.id.equals(photo.id));
			photos.add(photo);
			return "OK";
		}
		case "myimages":
		case "charts": {
			if (action.equals("myimages") && me == null)
				return "NO_USER";
			List<Photo> list = new ArrayList<>();
			for (Photo p : photos)
				if (action.equals("myimages") ? p.owner.equals(me.id)
						: !p.flagged && p.votes > 0 && ("0".equals(f.get("category")) || p.category.equals(f.get("category"))))
					list.add(p);
			if (action.equals("charts")) {
				list.sort((a, b) -> Double.compare((double) b.sum / b.votes, (double) a.sum / a.votes));
				list = list.subList(0, Math.min(10, list.size()));
			}
			List<Object> images = new ArrayList<>();
			for (Photo p : list)
				images.add(describe(p));
			answer.put("images", images);
			return "OK";
		}
		case "deleteimage": {
			Photo photo = photo(f.get("imageid"));
			if (me == null || photo == null || !photo.owner.equals(me.id))
				return "NO_IMAGE";
			photos.remove(photo);
			return "OK";
		}
		case "stream":
		case "reply":
		case "deletestream": {
			Stream stream = null;
			for (Stream s : streams)
				if (s.id.equals(f.get("streamid")) && me != null && party(s, me.id))
					stream = s;
			if (stream == null)
				return "NO_STREAM";
			if (action.equals("deletestream"))
				stream.deletedFor.add(me.id);
			if (action.equals("reply"))
				addMessage(stream, me, f.get("recipientid"), f.get("text"));
			if (action.equals("stream")) {
				for (Map<String, Object> m : stream.messages)
					if (m.get("recipientid").equals(me.id))
						m.put("status", "read");
				answer.put("messages", stream.messages);
			}
			return "OK";
		}
		default:
			return "UNKNOWN_ACTION";
		}
	}

	private User newUser(String name, String password, String email, String sex) {
		User user = new User();
		user.id = "" + (users.size() + 1);
		user.name = name;
		user.password = password;
		user.email = email;
		user.sex = sex;
		user.code = UUID.randomUUID().toString();
		users.add(user);
		return user;
	}

	private User userBy(String name, String email) {
		for (User user : users)
			if (user.name.equals(name) || (email != null && !email.isEmpty() && user.email.equalsIgnoreCase(email)))
				return user;
		return null;
	}

	private Photo photo(String id) {
		for (Photo photo : photos)
			if (photo.id.equals(id))
				return photo;
		return null;
	}

	private void mail(String to, String text) {
		String mail = "To: " + to + "\n" + text;
		mails.add(mail);
		System.out.println("--- mail ---\n" + mail);
	}

	private void activationMail(User user, String host) {
		mail(user.email, "Activate your account: http://" + host + "/activate?code=" + user.code);
	}

	private String userData(User user, String sessionid, Map<String, Object> answer) {
		answer.put("userid", user.id);
		answer.put("sessionid", sessionid);
		answer.put("activated", user.activated);
		answer.put("email", user.email);
		answer.put("sex", user.sex);
		List<Object> list = new ArrayList<>();
		for (Stream s : streams) {
			if (!party(s, user.id) || s.deletedFor.contains(user.id))
				continue;
			Map<String, Object> latest = new LinkedHashMap<>(s.messages.get(s.messages.size() - 1));
			boolean unread = false;
			for (Map<String, Object> m : s.messages)
				unread |= m.get("recipientid").equals(user.id) && m.get("status").equals("new");
			latest.put("status", unread ? "new" : "read");
			latest.put("imageid", s.imageId);
			list.add(latest);
		}
		answer.put("streams", list);
		return "OK";
	}

	private boolean party(Stream stream, String userId) {
		for (Map<String, Object> m : stream.messages)
			if (m.get("senderid").equals(userId) || m.get("recipientid").equals(userId))
				return true;
		return false;
	}

	private void addMessage(Stream stream, User sender, String recipientId, String text) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("streamid", stream.id);
		m.put("senderid", sender.id);
		m.put("senderusername", sender.name);
		m.put("recipientid", recipientId);
		m.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
		m.put("text", text);
		m.put("status", "new");
		stream.messages.add(m);
		stream.deletedFor.remove(recipientId);
	}

	// a photo of the category that isn't the user's own, flagged or rated by the user;
	// the one shown before only when there is no other
	private String nextPhoto(User me, Map<String, String> f, Map<String, Object> answer) {
		Photo next = null;
		for (Photo p : photos) {
			boolean fits = !p.flagged && ("0".equals(f.get("category")) || p.category.equals(f.get("category")))
					&& (me == null || (!p.owner.equals(me.id) && !p.ratedBy.contains(me.id)));
			if (fits && (next == null || next.id.equals(f.get("previous"))))
				next = p;
		}
		if (next == null)
			return "NO_IMAGE";
		answer.put("image", describe(next));
		return "OK";
	}

	private Map<String, Object> describe(Photo p) {
		Map<String, Object> image = new LinkedHashMap<>();
		image.put("imageid", p.id);
		image.put("username", users.get(Integer.parseInt(p.owner) - 1).name);
		image.put("city", p.city);
		image.put("country", p.country);
		image.put("statement", p.statement);
		image.put("votes", "" + p.votes);
		image.put("rating", p.votes == 0 ? "0" : String.format(Locale.US, "%.1f", (double) p.sum / p.votes));
		return image;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new HashMap<>();
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return fields;
	}

	@SuppressWarnings("unchecked")
	private static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
				out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			for (Object item : (List<Object>) value)
				out.append(out.length() > 1 ? "," : "").append(json(item));
			out.append(']');
		} else if (value instanceof Boolean) {
			out.append(value);
		} else {
			out.append('"');
			for (char c : String.valueOf(value == null ? "" : value).toCharArray())
				out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
			out.append('"');
		}
		return out.toString();
	}
}
