/*
 * Holds one HTTP exchange as public fields that callers fill directly, with getters that turn
 * those fields into display text. A null response means the exchange is still waiting, so the
 * status, duration and size getters return a placeholder or empty text. Request and response
 * header getters return an empty list instead of failing when their side is absent.
 */
package unnamed;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request and, once it has arrived, its response, with what is known about them.
 */
public final class HttpExchange {
	/**
	 * Formats a time of day to the millisecond in the default time zone, such as 14:03:07.250. It
	 * is public and static so callers can format other times the same way, as the tests do for end
	 * times.
	 */
	public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

	public FullHttpRequest request;
	public FullHttpResponse response;
	public RequestInfo requestInfo;
	public String notes;
	public Contents contents;
	public String clientHost;
	public InetSocketAddress remoteAddress;
	/**
	 * Both times are epoch milliseconds; getDuration subtracts them.
	 */
	public long requestStartTime;
	public long responseEndTime;

	public static final class RequestInfo {
		private String url;

		public RequestInfo(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public static final class Contents {
		private String contentType;

		public Contents(String contentType) {
			this.contentType = contentType;
		}

		public String getContentType() {
			return contentType;
		}
	}

	/**
	 * Header names are case-insensitive; of repeated headers the last one is kept.
	 */
	public static Map<String, String> toMap(List<Map.Entry<String, String>> headers) {
		// With a case-insensitive TreeMap, "Content-Type" and "content-type" share one key, and
		// the keys come out sorted without regard to case. put on an existing key keeps the first
		// spelling and replaces only the value.
		Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, String> header : headers) {
			map.put(header.getKey(), header.getValue());
		}
		return map;
	}

	public List<Map.Entry<String, String>> getRequestHeaders() {
		// Returns an empty list instead of dereferencing a missing request.
		return request == null ? Collections.<Map.Entry<String, String>>emptyList() : request.headers().entries();
	}

	public List<Map.Entry<String, String>> getResponseHeaders() {
		return response == null ? Collections.<Map.Entry<String, String>>emptyList() : response.headers().entries();
	}

	public String getMethod() {
		// Unlike the header getters, this requires request to be set.
		return request.method().name();
	}

	public String getStatusText() {
		return response == null ? "Waiting for response" : "Complete";
	}

	public String getRequestTime() {
		return timeFormat.format(new Date(requestStartTime));
	}

	public String getDuration() {
		// For a start of 1000 and an end of 1250 this gives "250 ms".
		return response == null ? "" : (responseEndTime - requestStartTime) + " ms";
	}

	public String getResponseSize() {
		// writerIndex counts every byte written, whatever has been read; 5 bytes give "5 B" and
		// 2048 give "2.0 KiB".
		return response == null ? "" : SizeFormatter.format(response.content().writerIndex(), false);
	}
}
