/*
 * Renders an HTTP exchange as small HTML fragments for display: a general, timing and size
 * summary, header lists, request cookies, response Set-Cookie values and decoded query parameters,
 * plus a hex dump of a Netty buffer. Each builder returns an empty string for a null exchange and
 * passes shown values through escapeHtml, so text taken from the traffic appears as text rather
 * than markup. parseQuery feeds buildQueryHtml, and no state is kept between calls.
 */
package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.FullHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class HttpInfoFormatter {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	
	/**
	 * Builds the General, Timing and Size sections separated by thin divider lines. Returns an
	 * empty string for a null exchange and only the opening html tag when there is no request; the
	 * URL lines need requestInfo.
	 */
	public static String buildRequestHtml(HttpExchange exchange) {
		StringBuilder sb = new StringBuilder("");

		if (exchange == null) {
			return sb.toString();
		}

		FullHttpRequest req = exchange.request;

		sb.append("<html>");

		if (req == null) {
			return sb.toString();
		}

		sb.append("<b>General</b><br>");

		try {
			if (exchange.requestInfo != null) {
				// A malformed URL throws here before any URL line is appended, so the catch below
				// drops the URL, notes, host, path, query and fragment lines while status and
				// everything after are still built.
				URI uri = new URI(exchange.requestInfo.getUrl());

				sb.append("&nbsp;&nbsp;<b>URL:</b> ");
				sb.append(escapeHtml(exchange.requestInfo.getUrl()));
				sb.append("<br>");

				if (exchange.notes != null && !exchange.notes.trim().equals("")) {
					sb.append("&nbsp;&nbsp;<b>Notes:</b> ");
					sb.append(escapeHtml(exchange.notes));
					sb.append("<br>");
				}

				sb.append("&nbsp;&nbsp;<b>Host:</b> ");
				sb.append(escapeHtml(uri.getHost()));
				sb.append("<br>");

				if (uri.getPath() != null) {
					sb.append("&nbsp;&nbsp;<b>Path:</b> ");
					sb.append(escapeHtml(uri.getPath()));
					sb.append("<br>");

					// The encoded form is added only when decoding changed it, e.g. raw path
					// /a%20b gives path /a b and both lines appear.
					if (!uri.getPath().equals(uri.getRawPath())) {
						sb.append("&nbsp;&nbsp;<b>Encoded path:</b> ");
						sb.append(escapeHtml(uri.getRawPath()));
						sb.append("<br>");
					}
				}

				if (uri.getQuery() != null) {
					sb.append("&nbsp;&nbsp;<b>Query:</b> ");
					sb.append(escapeHtml(uri.getQuery()));
					sb.append("<br>");

					if (!uri.getQuery().equals(uri.getRawQuery())) {
						sb.append("&nbsp;&nbsp;<b>Encoded query:</b> ");
						sb.append(escapeHtml(uri.getRawQuery()));
						sb.append("<br>");
					}
				}

				if (uri.getFragment() != null) {
					sb.append("&nbsp;&nbsp;<b>Fragment:</b> ");
					sb.append(escapeHtml(uri.getFragment()));
					sb.append("<br>");

					if (!uri.getFragment().equals(uri.getRawFragment())) {
						sb.append("&nbsp;&nbsp;<b>Encoded fragment:</b> ");
						sb.append(escapeHtml(uri.getRawFragment()));
						sb.append("<br>");
					}
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		sb.append("&nbsp;&nbsp;<b>Status:</b> ");
		sb.append(escapeHtml(exchange.getStatusText()));
		sb.append("<br>");

		sb.append("&nbsp;&nbsp;<b>Response code:</b> ");
		sb.append(escapeHtml(exchange.response == null ? "" : (exchange.response.getStatus() == null ? "" : exchange.response.getStatus().code() + " " + exchange.response.getStatus().reasonPhrase())));
		sb.append("<br>");

		sb.append("&nbsp;&nbsp;<b>Protocol:</b> ");
		sb.append(escapeHtml(req.getProtocolVersion() == null ? "" : req.getProtocolVersion().protocolName() + "/" + req.getProtocolVersion().majorVersion() + "." + req.getProtocolVersion().minorVersion()));
		sb.append("<br>");

		sb.append("&nbsp;&nbsp;<b>Method:</b> ");
		sb.append(escapeHtml(exchange.getMethod()));
		sb.append("<br>");
		
		sb.append("&nbsp;&nbsp;<b>Keep alive:</b> ");
		// Reports whether the protocol version keeps connections alive by default, e.g. Yes for
		// HTTP/1.1, not what this request's headers asked for.
		sb.append(req.getProtocolVersion() == null ? "" : req.getProtocolVersion().isKeepAliveDefault() ? "Yes" : "No");
		sb.append("<br>");
		
		sb.append("&nbsp;&nbsp;<b>Content type:</b> ");
		sb.append(escapeHtml(exchange.contents == null ? "" : exchange.contents.getContentType()));
		sb.append("<br>");
		
		sb.append("&nbsp;&nbsp;<b>Remote address:</b> ");
		// Shown as clientHost/ip, with either side left empty when it is missing.
		sb.append(escapeHtml((exchange.clientHost == null ? "" : exchange.clientHost) + "/" + (exchange.remoteAddress != null && exchange.remoteAddress.getAddress() != null ? exchange.remoteAddress.getAddress().getHostAddress() : "")));
		sb.append("<br>");

		sb.append("<div style='height: 1px; font-size:0; background: #d1dadd;'></div>");
		sb.append("<b>Timing</b><br>");
		
		sb.append("&nbsp;&nbsp;<b>Request start time:</b> ");
		sb.append(exchange.getRequestTime());
		sb.append("<br>");
		
		sb.append("&nbsp;&nbsp;<b>Response end time:</b> ");
		sb.append(exchange.response == null ? "" : HttpExchange.timeFormat.format(new Date(exchange.responseEndTime)));
		sb.append("<br>");
		
		sb.append("&nbsp;&nbsp;<b>Duration:</b> ");
		sb.append(exchange.getDuration());
		sb.append("<br>");
		
		sb.append("<div style='height: 1px; font-size:0; background: #d1dadd;'></div>");
		sb.append("<b>Size</b><br>");
		
		sb.append("&nbsp;&nbsp;<b>Request content: </b>");
		// writerIndex is the number of bytes written into the request content buffer.
		sb.append(req.content() == null ? "" : SizeFormatter.format(req.content().writerIndex(), false));
		sb.append("<br>");
		
		sb.append("&nbsp;&nbsp;<b>Response content: </b>");
		sb.append(exchange.getResponseSize());
		sb.append("<br>");

		return sb.toString();
	}
	
	
	/**
	 * Lists each request or response header as a bold name and its value, one line per header in
	 * list order.
	 */
	public static String buildHeadersHtml(HttpExchange exchange, boolean isRequest) {
		StringBuilder sb = new StringBuilder("");

		if (exchange == null) {
			return sb.toString();
		}

		List<Map.Entry<String, String>> headers = isRequest ? 
				exchange.getRequestHeaders() : exchange.getResponseHeaders();

		for (int i = 0; i < headers.size(); i++) {
			Map.Entry<String, String> header = headers.get(i);
			
			sb.append("<b>");
			sb.append(escapeHtml(header.getKey()));
			sb.append(":</b> ");

			sb.append(escapeHtml(header.getValue()));
			sb.append("<br>");
		}

		return sb.toString();
	}
	
	public static String buildCookieHtml(HttpExchange exchange) {
		StringBuilder sb = new StringBuilder("");

		if (exchange == null) {
			return sb.toString();
		}

		Map<String, String> headers = HttpExchange.toMap(exchange.getRequestHeaders());

		String cookiesHeader = headers.get("Cookie");
		if (cookiesHeader == null) {
			return sb.toString();
		}

		// Pairs are split on ';' without trimming, so "a=1; b=2" yields names "a" and " b";
		// entries without '=' are skipped, and a value may contain '=' because only the first one
		// splits.
		String[] cookies = cookiesHeader.split(";");

		for (int i = 0; i < cookies.length; i++) {
			String cookie = cookies[i];
			int equalsIndex = cookie.indexOf("=");
			if (equalsIndex < 0) {
				// invalid cookie
				continue;
			}

			String name = cookie.substring(0, equalsIndex);
			String value = cookie.substring(equalsIndex + 1);

			sb.append("<b>");
			sb.append(escapeHtml(name));
			sb.append(":</b> ");

			sb.append(escapeHtml(value));
			sb.append("<br>");
		}

		return sb.toString();
	}
	
	
	public static String buildSetCookieHtml(HttpExchange exchange) {
		StringBuilder sb = new StringBuilder("");

		if (exchange == null) {
			return sb.toString();
		}

		Map<String, String> headers = HttpExchange.toMap(exchange.getResponseHeaders());

		String[] cookieHeaderNames = new String[] { "Set-Cookie", "Set-Cookie2" };

		// Each header is parsed with HttpCookie.parse; a parse failure is printed and costs only
		// that header's cookies. Each cookie line is followed by the whole raw header value.
		for (String cookieHeaderName : cookieHeaderNames) {
			String value = headers.get(cookieHeaderName);
			if (value == null) {
				continue;
			}

			try {
				List<HttpCookie> cookies = HttpCookie.parse(value);

				for (int i = 0; i < cookies.size(); i++) {
					HttpCookie cookie = cookies.get(i);

					sb.append("<b>");
					sb.append(escapeHtml(cookie.getName()));
					sb.append(":</b> ");

					sb.append(escapeHtml(cookie.getValue()));
					sb.append("<br>");
					
					sb.append("&nbsp;&nbsp;Raw: ");
					sb.append(escapeHtml(value));
					sb.append("<br>");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
	
	
	/**
	 * Lists every query value under its name in first-seen name order, showing a parameter without
	 * a value as empty. Returns an empty string when there is no requestInfo or no query.
	 */
	public static String buildQueryHtml(HttpExchange exchange) {
		StringBuilder sb = new StringBuilder("");

		if (exchange == null || exchange.requestInfo == null) {
			return sb.toString();
		}

		try {
			URI uri = new URI(exchange.requestInfo.getUrl());

			if (uri.getRawQuery() == null) {
				// no query string
				return sb.toString();
			}
			
			Map<String, List<String>> query = parseQuery(uri.getRawQuery());
			

			for (Map.Entry<String, List<String>> keyValues : query.entrySet()) {
				String name = keyValues.getKey();
				List<String> values = keyValues.getValue();
				
				// A repeated name prints once per value, e.g. a=1&a=2 gives two "a" lines.
				for (int i = 0; i < values.size(); i++) {
					String value = values.get(i);
					if (value == null) {
						value = "";
					}
					
					sb.append("<b>");
					sb.append(escapeHtml(name));
					sb.append(":</b> ");

					sb.append(escapeHtml(value));
					sb.append("<br>");
				}
				
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
	
	/**
	 * Writes the readable bytes as lines of an 8-digit hex offset, 16 two-digit hex bytes and a
	 * printable character column, padding the last line with spaces. Reading starts at the marked
	 * reader index and resets to it afterwards, so the buffer's reader position ends at the mark.
	 */
	public static String hexDump(ByteBuf buf) {
		buf.resetReaderIndex();
		
		StringBuilder out = new StringBuilder("");

		long dumpLength = 0;
		while (buf.readerIndex() < buf.writerIndex()) {
			// Offset 32 becomes "20", then is padded to 00000020.
			String addressString = Long.toHexString(dumpLength);
			for (int k = 0; k < 8 - addressString.length(); k++) {
				out.append('0');
			}
			out.append(addressString).append(' ');
			char[] dumpChars = new char[16];
			for (int i = 0; i < 16; i++) {
				if (buf.readerIndex() < buf.writerIndex()) {
					byte b = buf.readByte();
					// The byte is sign-extended to int before shifting, and the mask keeps only
					// the high nibble, so byte -1 prints as FF.
					out.append(HEX_DIGITS[b >>> 4 & 0x0F]);
					out.append(HEX_DIGITS[b & 0x0F]).append(' ');
					// Only 0x20 through 0x7E print as themselves, e.g. 0x41 as 'A'; control and
					// negative bytes show as '.'.
					dumpChars[i] = b >= 0x20 && b <= 0x7E ? (char) b : '.';
				} else {
					out.append("   ");
					dumpChars[i] = ' ';
				}
			}
			out.append(dumpChars).append("\n");
			dumpLength += 16;
		}

		buf.resetReaderIndex();
		
		return out.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities; a null argument becomes the text
	 * "null" through String.valueOf.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Splits the raw query on '&' and URL-decodes names and values as UTF-8 into a LinkedHashMap
	 * that keeps first-seen name order and collects repeated names into one list. A part with no
	 * '=' after its first character keeps the whole part, undecoded, as its name with a null
	 * value; an empty value after '=' is also null. Example: "a=1&a=2&b" gives a -> [1, 2] and b
	 * -> [null].
	 */
	private static Map<String, List<String>> parseQuery(String query) throws UnsupportedEncodingException {
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		String[] parts = query.split("&");
		for (String part : parts) {
			String name = part;
			String value = null;
			
			int equalsIndex = part.indexOf("="); 
			if (equalsIndex > 0) {
				name = URLDecoder.decode(part.substring(0, equalsIndex), "UTF-8");
			}
			
			if (!result.containsKey(name)) {
				result.put(name, new LinkedList<String>());
			}
			
			if (equalsIndex > 0 && part.length() > equalsIndex + 1) {
				value = URLDecoder.decode(part.substring(equalsIndex + 1), "UTF-8");
			}
			
			result.get(name).add(value);
		}
		return result;
	}
}
