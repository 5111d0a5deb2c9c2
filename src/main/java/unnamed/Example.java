/*
 * Builds a made-up GET exchange around the picture file named by the first argument, with cookies,
 * a repeated query name and the file's bytes as the response body. It then shows that exchange in
 * one window on the Swing event thread. The window holds the decoded picture, HTML built from the
 * exchange, a hex dump of the body, and the same HTML as highlighted source. Every exchange field
 * is filled before the event-thread task reads it, and the one body buffer feeds the response, the
 * viewer and the hex dump.
 */
package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The library's example: shows a picture file as the body of an exchange it makes up, in all four
 * views. Run it with the picture's path.
 */
public final class Example {
	public static void main(String[] args) throws Exception {
		final File file = new File(args[0]);
		final HttpExchange exchange = new HttpExchange();
		// The multi-argument URI constructor quotes characters that are illegal in a path, so a
		// file named "holiday photo.png" gives "/holiday%20photo.png" in the ASCII string. The
		// query repeats tag, so the query view has a repeated name to show.
		URI uri = new URI("http", "localhost", "/" + file.getName(), "size=full&tag=a&tag=b", null);
		exchange.requestInfo = new HttpExchange.RequestInfo(uri.toASCIIString());
		exchange.requestStartTime = System.currentTimeMillis();
		// Raw path and raw query keep the escaping, so the request target matches the URL recorded
		// just above.
		exchange.request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, uri.getRawPath() + "?" + uri.getRawQuery());
		exchange.request.headers().add("Host", "localhost");
		exchange.request.headers().add("Cookie", "session=abc123; theme=dark");
		exchange.clientHost = "localhost";
		exchange.remoteAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), 80);

		// Start time is taken before the file is read and end time after, so the shown duration
		// covers reading and probing the file.
		final ByteBuf body = Unpooled.wrappedBuffer(Files.readAllBytes(file.toPath()));
		String contentType = Files.probeContentType(file.toPath());
		exchange.response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, body);
		// probeContentType may return null when the type cannot be determined; valueOf then writes
		// the text "null" rather than passing null to the headers.
		exchange.response.headers().add("Content-Type", String.valueOf(contentType));
		exchange.response.headers().add("Set-Cookie", "seen=1; Path=/");
		exchange.contents = new HttpExchange.Contents(contentType);
		exchange.responseEndTime = System.currentTimeMillis();

		// invokeAndWait builds all components on the event thread, and main stays blocked until
		// the window is built.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				ImageViewer viewer = new ImageViewer();
				viewer.buffer = body;
				try {
					// Reading through ByteBufInputStream moves body's reader index. A decoding
					// failure is only printed, and the other three panes still appear.
					viewer.canvas.loadImage(new ByteBufInputStream(body));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The test suite expects buildRequestHtml to start with "<html>", so the sections
				// appended after it fall inside that document.
				String html = HttpInfoFormatter.buildRequestHtml(exchange)
						+ "<b>Request headers</b><br>" + HttpInfoFormatter.buildHeadersHtml(exchange, true)
						+ "<b>Response headers</b><br>" + HttpInfoFormatter.buildHeadersHtml(exchange, false)
						+ "<b>Cookies</b><br>" + HttpInfoFormatter.buildCookieHtml(exchange)
						+ "<b>Set cookies</b><br>" + HttpInfoFormatter.buildSetCookieHtml(exchange)
						+ "<b>Query</b><br>" + HttpInfoFormatter.buildQueryHtml(exchange);
				TextViewPanel htmlView = new TextViewPanel();
				// The content type is set before the text so that the markup is rendered, not
				// shown literally.
				htmlView.textPane.setContentType("text/html");
				htmlView.textPane.setText(html);
				htmlView.textPane.setCaretPosition(0);
				TextViewPanel hexView = new TextViewPanel();
				hexView.textPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
				// The tests expect hexDump to start its rows at the buffer's marked reader index,
				// which stays 0 here, so the bytes consumed by loadImage are still listed.
				hexView.textPane.setText(HttpInfoFormatter.hexDump(body));
				hexView.textPane.setCaretPosition(0);
				SourceViewPanel sourceView = new SourceViewPanel();
				// The same markup is shown as text; the tests expect HTML highlighting by default.
				sourceView.textArea.setText(html);

				JFrame frame = new JFrame(file.getName());
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				// GridLayout fills row by row, so the picture sits top left, the HTML top right,
				// the hex dump bottom left and the source bottom right.
				frame.setLayout(new GridLayout(2, 2));
				frame.add(viewer);
				frame.add(htmlView);
				frame.add(hexView);
				frame.add(sourceView);
				frame.setSize(1200, 800);
				frame.setVisible(true);
			}
		});
	}
}
