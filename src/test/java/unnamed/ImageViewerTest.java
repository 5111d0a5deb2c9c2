/*
 * Drives an ImageViewer showing a blank 1000 x 800 PNG in a 400 x 300 window, built before each
 * test and disposed after. Key events are dispatched straight to the viewer's first child, and
 * mouse events are posted to the window so Swing routes them. Each step runs on the event thread
 * through invokeAndWait. The tests check canvas size under zoom and rotation, scroll bar values
 * and the cursor while dragging.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static javax.swing.SwingUtilities.invokeAndWait;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImageViewerTest {
	private JFrame frame;
	private ImageViewer viewer;

	@Before
	public void showImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image is larger than the window so both scroll bars have room to move.
		ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", png);
		invokeAndWait(() -> {
			viewer = new ImageViewer();
			// The buffer is set before loading, so the test can check its reader index afterwards.
			viewer.buffer = Unpooled.wrappedBuffer(png.toByteArray());
			frame = new JFrame();
			frame.add(viewer);
			frame.setSize(400, 300);
			frame.setVisible(true);
			try {
				viewer.canvas.loadImage(new ByteBufInputStream(viewer.buffer));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// validate lays the window out, so the scroll bars have their ranges before any test
			// runs.
			frame.validate();
		});
	}

	@After
	public void close() throws Exception {
		invokeAndWait(() -> frame.dispose());
	}

	private void press(int... keyCodes) throws Exception {
		invokeAndWait(() -> {
			Component target = viewer.getComponent(0);
			// This checks that the first child really carries the viewer's key listener before the
			// keys are sent.
			assertEquals(ViewerKeyListener.class, target.getKeyListeners()[0].getClass());
			for (int keyCode : keyCodes) {
				// dispatchEvent delivers each key press at once, in order, with no modifiers.
				target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
						keyCode, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	/** Zoomed sides are rounded up, so sums of tenths may give one pixel more. */
	private void assertCanvasSize(int width, int height) {
		Dimension size = viewer.canvas.getPreferredSize();
		assertEquals(width, size.width, 1);
		assertEquals(height, size.height, 1);
	}

	@Test
	public void loadingSizesTheCanvasAndRewindsTheBuffer() {
		assertCanvasSize(1000, 800);
		assertEquals(1000, viewer.canvas.getImage().getWidth());
		assertEquals("Size: 1000.0 x 800.0", viewer.canvas.getToolTipText());
		// After loading, the buffer's reader index is back at 0.
		assertEquals(0, viewer.buffer.readerIndex());
	}

	@Test
	public void draggingPansByThePointersMovement() throws Exception {
		Point start = new Point();
		invokeAndWait(() -> {
			viewer.horizontalBar.setValue(300);
			viewer.verticalBar.setValue(200);
			// The point (50, 50) in the viewer is converted to window coordinates because the
			// mouse events are posted to the window.
			start.setLocation(SwingUtilities.convertPoint(viewer, 50, 50, frame));
		});

		post(MouseEvent.MOUSE_PRESSED, start.x, start.y);
		post(MouseEvent.MOUSE_DRAGGED, start.x + 50, start.y + 20);
		post(MouseEvent.MOUSE_DRAGGED, start.x + 100, start.y + 40);
		invokeAndWait(() -> {
			// The pointer moved right 100 and down 40 in total, so the bars move the other way:
			// 300 - 100 = 200 and 200 - 40 = 160.
			assertEquals(200, viewer.horizontalBar.getValue());
			assertEquals(160, viewer.verticalBar.getValue());
			assertSame(ImageViewer.handCursor, viewer.getCursor());
		});

		post(MouseEvent.MOUSE_RELEASED, start.x + 100, start.y + 40);
		invokeAndWait(() -> assertSame(ImageViewer.defaultCursor, viewer.getCursor()));
	}

	/** Posts to the window, so that Swing picks the component under the pointer as for a user. */
	private void post(int id, int x, int y) throws Exception {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(frame, id,
				System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		// Waits for it, so that the next drag is not merged with this one
		invokeAndWait(() -> {});
	}

	@Test
	public void zoomStepsByATenthBetweenATenthAndSixteen() throws Exception {
		// Each of the three zoom-in keys adds a tenth to the 1.0 zoom, giving 1.3 and 1300 x 1040;
		// two steps out then give 1.1.
		press(KeyEvent.VK_PLUS, KeyEvent.VK_EQUALS, KeyEvent.VK_ADD);
		assertCanvasSize(1300, 1040);
		press(KeyEvent.VK_MINUS, KeyEvent.VK_SUBTRACT);
		assertCanvasSize(1100, 880);

		for (int i = 0; i < 20; i++) {
			// Twenty more steps out would go below a tenth, so zoom stops at 0.1, giving 100 x 80.
			// Two hundred steps in stop at 16, giving 16000 x 12800.
			press(KeyEvent.VK_MINUS);
		}
		assertCanvasSize(100, 80);
		for (int i = 0; i < 200; i++) {
			press(KeyEvent.VK_PLUS);
		}
		assertCanvasSize(16000, 12800);
	}

	@Test
	public void arrowsScrollByTheBlockIncrement() throws Exception {
		// One press right and one down each move a bar by its block increment; left and up bring
		// both back to 0.
		press(KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN);
		assertEquals(viewer.horizontalBar.getBlockIncrement(), viewer.horizontalBar.getValue());
		assertEquals(viewer.verticalBar.getBlockIncrement(), viewer.verticalBar.getValue());
		press(KeyEvent.VK_LEFT, KeyEvent.VK_UP);
		assertEquals(0, viewer.horizontalBar.getValue());
		assertEquals(0, viewer.verticalBar.getValue());
	}

	@Test
	public void rotatingAQuarterSwapsTheCanvasSides() throws Exception {
		// R gives a quarter turn to 90 with sides 800 x 1000. After two L presses rotation is
		// expected at 270 with the same sides.
		press(KeyEvent.VK_R);
		assertCanvasSize(800, 1000);
		assertEquals(90.0, viewer.canvas.rotation, 0);
		press(KeyEvent.VK_L, KeyEvent.VK_L);
		assertCanvasSize(800, 1000);
		assertEquals(270.0, viewer.canvas.rotation, 0);

		// Zooming keeps the turned sides
		press(KeyEvent.VK_PLUS);
		// At zoom 1.1 the turned sides give 800 * 1.1 = 880 and 1000 * 1.1 = 1100.
		assertCanvasSize(880, 1100);
	}
}
