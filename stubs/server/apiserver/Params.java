package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters of the replacement API server: the query string, a form body or a
 * multipart body (whose file parts become {@link FilePart}s).
 */
class Params {

	static class FilePart {
		final byte[] data;

		FilePart(byte[] data) {
			this.data = data;
		}
	}

	static Map<String, Object> parse(HttpExchange exchange) throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();
		addForm(params, exchange.getRequestURI().getRawQuery());
		byte[] body = ApiServer.readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			addMultipart(params, body, type.substring(type.indexOf("boundary=") + 9).trim());
		} else if (body.length > 0) {
			addForm(params, new String(body, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void addForm(Map<String, Object> params, String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(ApiServer.decode(pair.substring(0, eq)), ApiServer.decode(pair.substring(eq + 1)));
			}
		}
	}

	private static void addMultipart(Map<String, Object> params, byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2; // past "\r\n"
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd > 0 && headerEnd < next) {
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // minus "\r\n"
				String name = attribute(headers, "name");
				if (name != null) {
					if (attribute(headers, "filename") != null) {
						params.put(name, new FilePart(data));
					} else {
						params.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int i = headers.indexOf(key);
		if (i < 0) {
			key = ";" + name + "=\"";
			i = headers.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String string(Map<String, Object> params, String name) {
		Object value = params.get(name);
		return value instanceof String ? (String) value : "";
	}

	static int toInt(String value) {
		return toInt(value, -1);
	}

	static int toInt(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	static Double toDouble(String value) {
		try {
			return Double.valueOf(value.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** The picture's MIME type from its first bytes, or null when it is not a picture. */
	static String imageType(byte[] d) {
		if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return "image/gif";
		}
		if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W') {
			return "image/webp";
		}
		return null;
	}

	static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
