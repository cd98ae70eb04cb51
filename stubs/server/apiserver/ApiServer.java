package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's API server (http://api.service.example/1.0/...), for the tests and the
 * start command. It keeps its data in memory and does the real work: keys and signatures, accounts
 * with passwords and SMS codes, posts with pictures, comments, praises, collections, follows, pets,
 * sign-in and share points, feedback, the app version and owners' positions. A caller is known by
 * its key; a login binds the key to that customer. Errors answer a non-2xx status with
 * {"code":…,"message":"…"}.
 */
public class ApiServer {
	public static final String HOST = "http://api.service.example";
	/** Boards 1-5: the server's configuration. */
	static final String[] BOARDS = { "爆照星", "喵喵星", "吐槽星", "汪汪星", "代养星" };

	private static HttpServer server;
	static final Map<String, Session> sessions = new HashMap<String, Session>();
	static final Map<Integer, Customer> customers = new LinkedHashMap<Integer, Customer>();
	static final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	static final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	static final Map<Integer, Picture> pictures = new HashMap<Integer, Picture>();
	static final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Mobiles whose code was checked, so a new password may be set. */
	static final java.util.Set<String> verified = new java.util.HashSet<String>();
	static final List<String> feedbacks = new ArrayList<String>();
	/** The current version of the app, which the version call names. */
	public static String version = "1.0";
	public static String versionUrl = HOST + "/download/xiaohuaidan.apk";
	private static int nextId = 1;
	private static final Random random = new SecureRandom();

	static class Session {
		String secret;
		Customer customer;
	}

	static class Customer {
		int id;
		String mobile, password, thirdType, thirdId;
		String name = "", sex = "0", region = "", portrait = "", backdrop = "";
		int integral;
		String signDay;
		long created = System.currentTimeMillis();
		final List<Pet> pets = new ArrayList<Pet>();
		final LinkedHashSet<Integer> following = new LinkedHashSet<Integer>();
		Double lat, lng;
	}

	static class Pet {
		int id;
		String name, race, breed, sex, birthday, portrait = "";
	}

	static class Post {
		int id, moderatorsId, clicks;
		Customer author;
		String title, content;
		long time = System.currentTimeMillis();
		final List<Integer> pics = new ArrayList<Integer>();
		final LinkedHashSet<Integer> praises = new LinkedHashSet<Integer>();
		final LinkedHashSet<Integer> collects = new LinkedHashSet<Integer>();
	}

	static class Comment {
		int id, postId, parentId;
		Customer author, receiver;
		String content;
		long time = System.currentTimeMillis();
	}

	static class Picture {
		byte[] data;
		String type;
		Customer owner;
	}

	/** An answer with a non-2xx status. */
	static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** The questions sent as feedback so far. */
	public static synchronized List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** Starts the server on 127.0.0.1:80 once per process. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:80", e);
		}
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", ApiServer::handle);
		server.start();
	}

	/** The last SMS code "sent" to this mobile number (the SMS gateway prints it too). */
	public static synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, Object> params = Params.parse(exchange);
			if (path.startsWith("/pic/")) {
				Picture picture;
				synchronized (ApiServer.class) {
					picture = pictures.get(Integer.valueOf(path.substring(5)));
				}
				if (picture == null) {
					throw new Refused(404, "图片不存在");
				}
				body = picture.data;
				type = picture.type;
			} else if (path.equals("/site/share")) {
				body = sharePage(Params.string(params, "post")).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			} else if (path.startsWith("/1.0/")) {
				JSONObject answer;
				synchronized (ApiServer.class) {
					answer = Api.call(exchange.getRequestMethod(), path.substring(5), params);
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				throw new Refused(404, "接口不存在");
			}
		} catch (Refused e) {
			status = e.status;
			body = error(e.status, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = error(500, "服务器错误");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] error(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message).toString()
					.getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized String sharePage(String postId) throws Refused {
		Post post = posts.get(Params.toInt(postId));
		if (post == null) {
			throw new Refused(404, "帖子不存在");
		}
		return "<html><head><meta charset=\"UTF-8\"><title>" + Params.html(post.title) + "</title></head><body><h1>"
				+ Params.html(post.title) + "</h1><p>" + Params.html(post.content) + "</p></body></html>";
	}

	static int newId() {
		return nextId++;
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static String smsSend(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[SMS gateway] to " + mobile + ": 验证码 " + code);
		return code;
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String picUrl(int id) {
		return HOST + "/pic/" + id;
	}

	static int storePicture(Object part, Customer owner) throws Refused {
		if (!(part instanceof Params.FilePart) || ((Params.FilePart) part).data.length == 0) {
			throw new Refused(400, "请选择图片");
		}
		Params.FilePart file = (Params.FilePart) part;
		String type = Params.imageType(file.data);
		if (type == null) {
			throw new Refused(400, "图片格式不正确");
		}
		Picture picture = new Picture();
		picture.data = file.data;
		picture.type = type;
		picture.owner = owner;
		int id = newId();
		pictures.put(id, picture);
		return id;
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static JSONObject timeDiff(long millis) throws JSONException {
		long minutes = Math.max(0, (System.currentTimeMillis() - millis) / 60000);
		return new JSONObject().put("day", minutes / 1440).put("hour", minutes % 1440 / 60).put("min", minutes % 60);
	}

	/** Whole years from a yyyy-MM-dd birthday to today. */
	static String age(String birthday) {
		try {
			Calendar born = Calendar.getInstance();
			born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			Calendar now = Calendar.getInstance();
			int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
				years--;
			}
			return String.valueOf(Math.max(0, years));
		} catch (Exception e) {
			return "0";
		}
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Great-circle distance in kilometres. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static <T> List<T> page(List<T> all, Map<String, Object> params) {
		int page = Math.max(1, Params.toInt(Params.string(params, "page"), 1));
		int size = Math.max(1, Params.toInt(Params.string(params, "pagesize"), 10));
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	static List<Post> newestFirst(List<Post> list) {
		Collections.sort(list, (a, b) -> b.id - a.id);
		return list;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
