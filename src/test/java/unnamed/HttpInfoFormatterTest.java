/*
 * Checks the HTML and hex text built by HttpInfoFormatter from small exchanges. Two helpers make a
 * GET to "/" with a three-byte body and, when asked, a 200 response with a five-byte body. The
 * HTML tests look for each expected line followed by "<br>". They cover escaping, lines left empty
 * or left out when data is missing, header order, cookie and query parsing, and where the hex dump
 * starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

public class HttpInfoFormatterTest {
	/**
	 * A null url leaves requestInfo unset, which is how the tests produce an exchange without a
	 * URL.
	 */
	private static HttpExchange exchange(String url) {
		HttpExchange exchange = new HttpExchange();
		if (url != null) {
			exchange.requestInfo = new HttpExchange.RequestInfo(url);
		}
		exchange.request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/",
				Unpooled.copiedBuffer("abc", StandardCharsets.UTF_8));
		return exchange;
	}

	private static void respond(HttpExchange exchange) {
		exchange.response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
				Unpooled.copiedBuffer("hello", StandardCharsets.UTF_8));
	}

	@Test
	public void requestHtmlShowsGeneralTimingAndSize() {
		// The URL has an escaped space in both path and query, plus a fragment, so the decoded and
		// encoded lines can be told apart.
		HttpExchange exchange = exchange("http://example.com/a%20b?q=x%20y#top");
		// The angle brackets check that notes are escaped to &lt; and &gt;.
		exchange.notes = "first <try>";
		exchange.contents = new HttpExchange.Contents("text/html");
		exchange.clientHost = "client";
		// The expected remote address line is clientHost, a slash, then the loopback IP; the port
		// does not appear.
		exchange.remoteAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080);
		// Times of 1000 and 1250 give the expected "250 ms" duration.
		exchange.requestStartTime = 1000;
		exchange.responseEndTime = 1250;
		respond(exchange);

		String html = HttpInfoFormatter.buildRequestHtml(exchange);

		assertTrue(html.startsWith("<html><b>General</b><br>"));
		String[] lines = { "<b>URL:</b> http://example.com/a%20b?q=x%20y#top", "<b>Notes:</b> first &lt;try&gt;",
				"<b>Host:</b> example.com", "<b>Path:</b> /a b", "<b>Encoded path:</b> /a%20b", "<b>Query:</b> q=x y",
				"<b>Encoded query:</b> q=x%20y", "<b>Fragment:</b> top", "<b>Status:</b> Complete",
				"<b>Response code:</b> 200 OK", "<b>Protocol:</b> HTTP/1.1", "<b>Method:</b> GET",
				"<b>Keep alive:</b> Yes", "<b>Content type:</b> text/html",
				"<b>Remote address:</b> client/" + InetAddress.getLoopbackAddress().getHostAddress(),
				"<b>Timing</b>", "<b>Request start time:</b> " + HttpExchange.timeFormat.format(new Date(1000)),
				"<b>Response end time:</b> " + HttpExchange.timeFormat.format(new Date(1250)),
				"<b>Duration:</b> 250 ms", "<b>Size</b>", "<b>Request content: </b>3 B",
				"<b>Response content: </b>5 B" };
		for (String line : lines) {
			// Requiring "<br>" after each line checks that the value ends there. The line itself
			// is the failure message, so a failure names the missing line.
			assertTrue(line, html.contains(line + "<br>"));
		}
		// The fragment is shown, but no encoded fragment line is expected.
		assertFalse(html.contains("Encoded fragment"));
	}

	@Test
	public void requestHtmlLeavesOutWhatIsMissing() {
		assertEquals("", HttpInfoFormatter.buildRequestHtml(null));
		// An exchange with nothing set gives only the opening tag.
		assertEquals("<html>", HttpInfoFormatter.buildRequestHtml(new HttpExchange()));

		// No URL, and no response yet
		String html = HttpInfoFormatter.buildRequestHtml(exchange(null));
		assertFalse(html.contains("URL:"));
		// Without a response, these lines still appear, with empty values.
		String[] lines = { "<b>Status:</b> Waiting for response", "<b>Response code:</b> ",
				"<b>Response end time:</b> ", "<b>Duration:</b> ", "<b>Response content: </b>" };
		for (String line : lines) {
			assertTrue(line, html.contains(line + "<br>"));
		}

		// A URL that does not parse drops only the URL lines
		html = HttpInfoFormatter.buildRequestHtml(exchange("http://bad host/"));
		assertFalse(html.contains("URL:"));
		assertFalse(html.contains("Host:"));
		assertTrue(html.contains("<b>Method:</b> GET<br>"));
		assertTrue(html.contains("<b>Request content: </b>3 B<br>"));
	}

	@Test
	public void headersHtmlListsEachHeaderInOrder() {
		HttpExchange exchange = exchange(null);
		// Headers are added with the same name twice; unlike toMap, the expected output keeps all
		// three in insertion order and escapes "<2>".
		exchange.request.headers().add("X-A", "1").add("X-B", "<2>").add("X-A", "3");

		assertEquals("<b>X-A:</b> 1<br><b>X-B:</b> &lt;2&gt;<br><b>X-A:</b> 3<br>",
				HttpInfoFormatter.buildHeadersHtml(exchange, true));
		// With no response the header list is empty, so the output is empty.
		assertEquals("", HttpInfoFormatter.buildHeadersHtml(exchange, false));
	}

	@Test
	public void cookieHtmlListsTheCookieHeadersPairs() {
		HttpExchange exchange = exchange(null);
		assertEquals("", HttpInfoFormatter.buildCookieHtml(exchange));

		// The lowercase name is still found. Pairs are split on ";" and each at its first "=", so
		// "t=x=y" keeps "x=y". The space after the semicolon stays in the name " t", and "junk"
		// without "=" is dropped.
		exchange.request.headers().add("cookie", "a=1; t=x=y; junk");
		assertEquals("<b>a:</b> 1<br><b> t:</b> x=y<br>", HttpInfoFormatter.buildCookieHtml(exchange));
	}

	@Test
	public void setCookieHtmlListsEachCookieWithItsRawLine() {
		HttpExchange exchange = exchange(null);
		respond(exchange);
		exchange.response.headers().add("Set-Cookie", "id=7; Path=/");
		// Set-Cookie2 carries two comma-separated cookies; each gets its own entry, and both show
		// the whole header as Raw.
		exchange.response.headers().add("Set-Cookie2", "a=1; Version=1, b=2; Version=1");

		assertEquals("<b>id:</b> 7<br>&nbsp;&nbsp;Raw: id=7; Path=/<br>"
				+ "<b>a:</b> 1<br>&nbsp;&nbsp;Raw: a=1; Version=1, b=2; Version=1<br>"
				+ "<b>b:</b> 2<br>&nbsp;&nbsp;Raw: a=1; Version=1, b=2; Version=1<br>",
				HttpInfoFormatter.buildSetCookieHtml(exchange));

		// A header that does not parse is skipped
		exchange.response.headers().set("Set-Cookie", "broken");
		assertEquals("<b>a:</b> 1<br>&nbsp;&nbsp;Raw: a=1; Version=1, b=2; Version=1<br>"
				+ "<b>b:</b> 2<br>&nbsp;&nbsp;Raw: a=1; Version=1, b=2; Version=1<br>",
				HttpInfoFormatter.buildSetCookieHtml(exchange));
	}

	@Test
	public void queryHtmlCollectsRepeatedNamesAndDecodesValues() {
		// Repeated names are grouped where the name first appears, so both b values come before a
		// even though the query is b, a, b, c. A name without "=" gets an empty value, and %20 is
		// decoded.
		assertEquals("<b>b:</b> 1<br><b>b:</b> 2<br><b>a:</b> x y<br><b>c:</b> <br>",
				HttpInfoFormatter.buildQueryHtml(exchange("http://h/p?b=1&a=x%20y&b=2&c")));
		assertEquals("", HttpInfoFormatter.buildQueryHtml(exchange("http://h/p")));
	}

	@Test
	public void hexDumpRowsStartAtTheMarkAndRestoreIt() {
		ByteBuf buf = Unpooled.buffer();
		buf.writeBytes("xx0123456789abcdef".getBytes(StandardCharsets.US_ASCII));
		buf.writeByte(0x00).writeByte(0xAB);
		// The mark is put at index 2 and the reader moved to 7. The dump still starts at '0', so
		// its offset 00000000 is the mark and 18 bytes remain.
		buf.skipBytes(2).markReaderIndex().skipBytes(5);

		// Each row is an eight-digit hex offset, then "XX " per byte; the second row starts at
		// offset 0x10 with the two last bytes.
		StringBuilder lastRow = new StringBuilder("00000010 00 AB ");
		for (int i = 0; i < 14; i++) {
			lastRow.append("   ");
		}
		// Fourteen empty three-space byte slots pad the row. The text column shows '.' for 0x00
		// and 0xAB and is padded to sixteen characters.
		lastRow.append("..              \n");
		assertEquals("00000000 30 31 32 33 34 35 36 37 38 39 61 62 63 64 65 66 0123456789abcdef\n" + lastRow,
				HttpInfoFormatter.hexDump(buf));
		// The reader index ends at the mark, 2, not at 7 where it stood before the call.
		assertEquals(2, buf.readerIndex());
	}
}
