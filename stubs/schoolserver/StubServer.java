/*
 * Stand-in for the school's web service, which cannot be had here: app-server.example/mobile,
 * appserver.example/app, app-updates.example and portal.example, all on 127.0.0.1:80 (stubs/hosts
 * points the names at this machine). It builds every reply from the data files in stubs/data, per
 * request and per session (cookie JSESSIONID). Run on its own: java stubs/schoolserver/StubServer.java
 */
package schoolserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

	private static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/data"));
	private static final SecureRandom RANDOM = new SecureRandom();
	private static ServerSocket server;
	private static final Map<String, Map<String, String>> sessions = Collections.synchronizedMap(new HashMap<>());
	/** what receiveInfo, readRecord and errorReceiver were sent, in order */
	private static final Map<String, List<Map<String, String>>> posted = Collections.synchronizedMap(new HashMap<>());
	private static volatile String lastCheckCode;
	/** how long a check code is good for, in milliseconds */
	private static final long CHECK_CODE_LIFETIME = 5 * 60 * 1000;

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	/** Starts listening on 127.0.0.1:80; when a server already listens there, that one keeps serving. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			System.out.println("StubServer: port 80 is in use, the server there keeps serving");
			return;
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread t = new Thread(() -> serve(socket));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "StubServer");
		accept.setDaemon(true);
		accept.start();
		System.out.println("StubServer: listening on 127.0.0.1:80");
	}

	/** The check code most recently drawn for any session, as a person reads it off the picture. */
	public static String checkCode() {
		return lastCheckCode;
	}

	/** The forms posted to one servlet (receiveInfo, readRecord, errorReceiver). */
	public static List<Map<String, String>> posted(String servlet) {
		synchronized (posted) {
			return new ArrayList<>(posted.getOrDefault(servlet, List.of()));
		}
	}

	// ---------------------------------------------------------------- HTTP/1.1

	private static class Request {
		String method, host, path;
		Map<String, String> headers = new HashMap<>();
		Map<String, String> form = new HashMap<>();
		Map<String, String> session;
		String sessionId;
		boolean newSession;
	}

	private static class Response {
		int status = 200;
		List<String[]> headers = new ArrayList<>();
		byte[] body = new byte[0];

		Response header(String name, String value) {
			headers.add(new String[] { name, value });
			return this;
		}
	}

	private static void serve(Socket socket) {
		try (socket) {
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (true) {
				Request request = read(in);
				if (request == null) {
					return;
				}
				Response response;
				try {
					response = route(request);
				} catch (RuntimeException | IOException e) {
					e.printStackTrace();
					response = status(500);
				}
				if (request.newSession) {
					response.header("Set-Cookie", "JSESSIONID=" + request.sessionId + "; Path=/");
				}
				StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status
						+ (response.status == 200 ? " OK" : " Error") + "\r\n");
				for (String[] h : response.headers) {
					head.append(h[0]).append(": ").append(h[1]).append("\r\n");
				}
				head.append("Content-Length: ").append(response.body.length).append("\r\n\r\n");
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				out.write(response.body);
				out.flush();
				if ("close".equalsIgnoreCase(request.headers.get("connection"))) {
					return;
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				buf.write(c);
			}
		}
		return c == -1 && buf.size() == 0 ? null : buf.toString(StandardCharsets.ISO_8859_1);
	}

	private static Request read(InputStream in) throws IOException {
		String first = line(in);
		if (first == null || first.isEmpty()) {
			return null;
		}
		String[] parts = first.split(" ");
		Request r = new Request();
		r.method = parts[0];
		r.path = parts[1].split("\\?")[0];
		for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
			int colon = h.indexOf(':');
			r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
		}
		r.host = r.headers.getOrDefault("host", "").split(":")[0];
		int length = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
		String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				// a repeated field keeps every value, one a line
				r.form.merge(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8), (x, y) -> x + "\n" + y);
			}
		}
		for (String cookie : r.headers.getOrDefault("cookie", "").split(";")) {
			String[] kv = cookie.trim().split("=", 2);
			if (kv[0].equals("JSESSIONID") && kv.length == 2 && sessions.containsKey(kv[1])) {
				r.sessionId = kv[1];
			}
		}
		if (r.sessionId == null) {
			r.sessionId = Long.toHexString(RANDOM.nextLong());
			sessions.put(r.sessionId, Collections.synchronizedMap(new HashMap<>()));
			r.newSession = true;
		}
		r.session = sessions.get(r.sessionId);
		return r;
	}

	private static Response status(int code) {
		Response r = new Response();
		r.status = code;
		return r;
	}

	private static Response ok(byte[] body, String type) {
		Response r = new Response();
		r.body = body;
		return r.header("Content-Type", type);
	}

	private static Response xml(String body) {
		return ok(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + body + "</root>")
				.getBytes(StandardCharsets.UTF_8), "text/xml; charset=UTF-8");
	}

	// ---------------------------------------------------------------- routes

	private static Response route(Request r) throws IOException {
		String user = r.session.get("user");
		switch (r.host + r.path) {
		case "app-server.example/mobile/servlet/checkimg":
			return checkImage(r);
		case "app-server.example/mobile/servlet/login":
			return login(r);
		case "app-server.example/mobile/servlet/allGrade":
			return user == null ? status(403) : xml(grades(user));
		case "app-server.example/mobile/servlet/course":
			return user == null ? status(403) : xml(courses(user, false));
		case "app-server.example/mobile/servlet/teacherCourse":
			return user == null ? status(403) : xml(courses(user, true));
		case "app-server.example/mobile/servlet/test":
			return user == null ? status(403) : xml(exams(user, false));
		case "app-server.example/mobile/servlet/teacherTest":
			return user == null ? status(403) : xml(exams(user, true));
		case "app-server.example/mobile/servlet/teacherStudent":
			return user == null ? status(403) : xml(teacherStudents(user));
		case "app-server.example/mobile/servlet/system":
			return xml(infoList("news.txt") + sentTo(r.headers.getOrDefault("username", "")));
		case "app-server.example/mobile/servlet/inform":
			return xml(infoList("notices.txt") + weather());
		case "app-server.example/mobile/servlet/version":
			return xml(tag("version", rows("version.txt").get(0)[0]));
		case "app-server.example/mobile/servlet/versionInfo": {
			String[] v = rows("version.txt").get(0);
			return xml(tag("item", v[1]) + tag("item", v[2]) + tag("item", v[3]));
		}
		case "app-server.example/mobile/servlet/aboutUs":
			return xml(tag("item", text("about.txt")));
		case "appserver.example/app/servlet/picture":
			return pictures(r);
		case "appserver.example/app/servlet/wellcomePicture":
			return ok(Files.readAllBytes(DATA.resolve("wellcome.png")), "image/png");
		case "appserver.example/app/servlet/moreItem": {
			StringBuilder items = new StringBuilder();
			for (String[] row : rows("more.txt")) {
				items.append(wrap("list", tag("item", row[0]) + tag("item", row[1])));
			}
			return xml(items.toString());
		}
		case "appserver.example/app/servlet/receiveInfo":
			for (String id : r.form.getOrDefault("Receiver", "").split(",")) {
				if (userById(id) == null) {
					return status(400); // a receiver who is no user is refused
				}
			}
			// the message is kept like the other posts
		case "appserver.example/app/servlet/readRecord":
		case "appserver.example/app/servlet/errorReceiver":
			synchronized (posted) {
				posted.computeIfAbsent(r.path.substring(r.path.lastIndexOf('/') + 1), k -> new ArrayList<>())
						.add(r.form);
			}
			return ok("ok".getBytes(StandardCharsets.UTF_8), "text/plain");
		case "app-updates.example/app/latest":
			return ok(Files.readAllBytes(DATA.resolve("latest.apk")), "application/vnd.android.package-archive");
		default:
			return files(r);
		}
	}

	/** Attachments of the notices and the portal's pages, from stubs/data/attachments and pages. */
	private static Response files(Request r) throws IOException {
		Path file = null;
		if (r.host.equals("appserver.example") && r.path.startsWith("/app/attachments/")) {
			file = DATA.resolve("attachments").resolve(r.path.substring("/app/attachments/".length()));
		} else if (r.host.equals("portal.example") && r.path.startsWith("/mobileapp/")) {
			file = DATA.resolve("pages").resolve(r.path.substring("/mobileapp/".length()) + ".html");
		}
		if (file == null || file.getFileName().toString().startsWith(".") || !Files.isRegularFile(file)) {
			return status(404);
		}
		return ok(Files.readAllBytes(file), r.host.equals("portal.example") ? "text/html; charset=UTF-8"
				: "application/octet-stream");
	}

	// ---------------------------------------------------------------- login and check code

	private static Response checkImage(Request r) {
		return ok(newCheckCode(r), "image/png");
	}

	private static byte[] newCheckCode(Request r) {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		r.session.put("checkcode", code);
		r.session.put("checkcodeTime", String.valueOf(System.currentTimeMillis()));
		lastCheckCode = code;
		System.out.println("StubServer: check code of session " + r.sessionId + " is " + code);
		return digitsPng(code);
	}

	private static Response login(Request r) throws IOException {
		String username = r.form.getOrDefault("username", "");
		StringBuilder password = new StringBuilder();
		for (char c : r.form.getOrDefault("password", "").toCharArray()) {
			password.append((char) (c - 123)); // the app adds 123 to each character
		}
		String message;
		boolean auto = "true".equals(r.form.get("auto_login"));
		if (!auto && !r.form.getOrDefault("checkcode", "").equals(r.session.get("checkcode"))) {
			message = "-1";
		} else if (!auto && System.currentTimeMillis()
				- Long.parseLong(r.session.get("checkcodeTime")) > CHECK_CODE_LIFETIME) {
			message = "-3"; // the check code timed out
		} else {
			String[] user = userById(username);
			message = user != null && user[1].equals(password.toString()) ? "1" : "-2";
		}
		if (message.equals("1")) {
			r.session.put("user", username);
			return status(200).header("message", message);
		}
		return ok(newCheckCode(r), "image/png").header("message", message);
	}

	private static String[] userById(String id) throws IOException {
		for (String[] user : rows("users.txt")) {
			if (user[0].equals(id)) {
				return user;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- a user's data

	/** One listPass block per term (the term, then five items a course), one block a fail. */
	private static String grades(String studentId) throws IOException {
		Map<String, StringBuilder> passed = new LinkedHashMap<>();
		StringBuilder failed = new StringBuilder();
		for (String[] g : rows("grades.txt")) {
			if (!g[0].equals(studentId)) {
				continue;
			}
			String course = tag("item", g[2]) + tag("item", g[3]) + tag("item", g[4]) + tag("item", g[5])
					+ tag("item", g[6]);
			if (g[7].equals("pass")) {
				passed.computeIfAbsent(g[1], term -> new StringBuilder(tag("item", term))).append(course);
			} else {
				failed.append(wrap(g[7].equals("now") ? "listNotPassNow" : "listNotPassPast", course));
			}
		}
		StringBuilder xml = new StringBuilder();
		for (StringBuilder term : passed.values()) {
			xml.append(wrap("listPass", term.toString()));
		}
		return xml.append(failed).toString();
	}

	/** The courses the student is enrolled in, or that the teacher teaches. */
	private static List<String[]> coursesOf(String userId, boolean teacher) throws IOException {
		List<String[]> result = new ArrayList<>();
		for (String[] c : rows("courses.txt")) {
			if (teacher ? c[0].equals(userId) : enrolled(userId, c[2], c[4])) {
				result.add(c);
			}
		}
		return result;
	}

	private static boolean enrolled(String studentId, String courseId, String order) throws IOException {
		for (String[] e : rows("enrolments.txt")) {
			if (e[0].equals(studentId) && e[1].equals(courseId) && e[2].equals(order)) {
				return true;
			}
		}
		return false;
	}

	private static List<String[]> studentsOf(String courseId, String order) throws IOException {
		List<String[]> result = new ArrayList<>();
		for (String[] e : rows("enrolments.txt")) {
			if (e[1].equals(courseId) && e[2].equals(order)) {
				result.add(userById(e[0]));
			}
		}
		return result;
	}

	private static String courses(String userId, boolean teacher) throws IOException {
		StringBuilder xml = new StringBuilder();
		for (String[] c : coursesOf(userId, teacher)) {
			StringBuilder items = new StringBuilder();
			for (int i = 1; i < c.length; i++) {
				items.append(tag("item", c[i]));
			}
			items.append(tag("item", String.valueOf(studentsOf(c[2], c[4]).size())));
			xml.append(wrap("list", items.toString()));
		}
		return xml.toString();
	}

	private static String exams(String userId, boolean teacher) throws IOException {
		StringBuilder xml = new StringBuilder();
		for (String[] c : coursesOf(userId, teacher)) {
			for (String[] x : rows("exams.txt")) {
				if (x[0].equals(c[2]) && x[1].equals(c[4])) {
					xml.append(wrap("list", tag("item", x[2]) + tag("item", x[3]) + tag("item", x[4])
							+ tag("item", x[5]) + tag("item", c[3]) + tag("item", x[6]) + tag("item", x[7])
							+ tag("item", x[8])));
				}
			}
		}
		return xml.toString();
	}

	/** Students grouped by course, each course named by its brief "courseId_courseName_orderNumber". */
	private static String teacherStudents(String teacherId) throws IOException {
		StringBuilder xml = new StringBuilder();
		for (String[] c : coursesOf(teacherId, true)) {
			StringBuilder course = new StringBuilder(tag("name", c[2] + "_" + c[3] + "_" + c[4]));
			for (String[] s : studentsOf(c[2], c[4])) {
				course.append(wrap("student", tag("item", s[0]) + tag("item", s[2]) + tag("item", s[4])
						+ tag("item", s[5]) + tag("item", s[6]) + tag("item", s[7]) + tag("item", s[8])));
			}
			xml.append(wrap("course", course.toString()));
		}
		return xml.toString();
	}

	// ---------------------------------------------------------------- news, notices, messages

	/** Title, time, text, then a name and a link for each attachment. */
	private static String infoList(String file) throws IOException {
		StringBuilder xml = new StringBuilder();
		for (String[] row : rows(file)) {
			StringBuilder items = new StringBuilder();
			for (String field : row) {
				items.append(tag("item", field));
			}
			xml.append(wrap("list", items.toString()));
		}
		return xml.toString();
	}

	/** The messages that teachers sent to this user. */
	private static String sentTo(String userId) {
		StringBuilder xml = new StringBuilder();
		for (Map<String, String> m : posted("receiveInfo")) {
			if (List.of(m.getOrDefault("Receiver", "").split(",")).contains(userId)) {
				xml.append(wrap("listTeacherSend", tag("item", m.get("Title")) + tag("item", m.get("Time"))
						+ tag("item", m.get("Content"))));
			}
		}
		return xml.toString();
	}

	private static String weather() throws IOException {
		StringBuilder items = new StringBuilder();
		for (String field : rows("weather.txt").get(0)) {
			items.append(tag("weatheritem", field));
		}
		return wrap("weather", items.toString());
	}

	/** GET tells the size of all pictures; POST sends them one after another, described by headers. */
	private static Response pictures(Request r) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		Response response = new Response();
		List<String[]> pictures = rows("pictures.txt");
		response.header("PictureNumber", String.valueOf(pictures.size()));
		for (String[] p : pictures) {
			byte[] bytes = Files.readAllBytes(DATA.resolve("pictures").resolve(p[0]));
			all.write(bytes);
			response.header("PictureFileName", p[0]).header("PictureFileLink", p[1])
					.header("PictureLength", String.valueOf(bytes.length));
		}
		if (r.method.equals("GET")) {
			return ok(all.toByteArray(), "application/octet-stream");
		}
		response.body = all.toByteArray();
		return response.header("Content-Type", "application/octet-stream");
	}

	// ---------------------------------------------------------------- data files

	/** The rows of a data file in stubs/data: fields split by '|', '#' starts a comment line. */
	private static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	private static String text(String file) throws IOException {
		StringBuilder text = new StringBuilder();
		for (String[] row : rows(file)) {
			text.append(String.join("|", row)).append('\n');
		}
		return text.toString().trim();
	}

	private static String tag(String name, String text) {
		return wrap(name, text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}

	private static String wrap(String name, String xml) {
		return "<" + name + ">" + xml + "</" + name + ">";
	}

	// ---------------------------------------------------------------- check code picture

	/** Seven-segment digits, dark on light, as an RGB PNG. */
	private static byte[] digitsPng(String code) {
		int w = 24 * code.length() + 8, h = 40;
		byte[][] rgb = new byte[h][w * 3];
		for (byte[] row : rgb) {
			java.util.Arrays.fill(row, (byte) 0xEE);
		}
		// segments a..g as {x, y, width, height} in a 16x32 cell
		int[][] seg = { { 2, 0, 12, 3 }, { 13, 2, 3, 13 }, { 13, 17, 3, 13 }, { 2, 29, 12, 3 }, { 0, 17, 3, 13 },
				{ 0, 2, 3, 13 }, { 2, 14, 12, 3 } };
		String[] lit = { "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg" };
		for (int i = 0; i < code.length(); i++) {
			for (char s : lit[code.charAt(i) - '0'].toCharArray()) {
				int[] g = seg[s - 'a'];
				for (int y = g[1]; y < g[1] + g[3]; y++) {
					for (int x = g[0]; x < g[0] + g[2]; x++) {
						int px = (8 + 24 * i + x) * 3;
						rgb[4 + y][px] = 0x20;
						rgb[4 + y][px + 1] = 0x30;
						rgb[4 + y][px + 2] = (byte) 0x80;
					}
				}
			}
		}
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (byte[] row : rgb) {
					z.write(0);
					z.write(row);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		int n = data.length;
		png.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		png.write(t);
		png.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		png.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
