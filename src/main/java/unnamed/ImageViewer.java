/*
 * Shows a decoded image on a scrollable canvas that the user can drag to pan, zoom with plus and
 * minus, scroll with the arrow keys and rotate with L and R. The listener classes share the
 * viewer's package-private scroll bars and last pointer position and call back into updateSize and
 * handleKey, while ImageReadListener reads the public buffer as loading ends.
 */
package unnamed;

import io.netty.buffer.ByteBuf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageReader;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public final class ImageViewer extends JPanel {
	public final ImageCanvas canvas = new ImageCanvas();
	private JScrollPane scrollPane = new JScrollPane();

	JScrollBar verticalBar;
	JScrollBar horizontalBar;
	/**
	 * Screen position of the last press or drag, written by both drag listeners.
	 */
	int lastX;
	int lastY;
	
	/**
	 * Current scale factor, reset to 1 by updateSize whenever a new image starts loading.
	 */
	private double zoom;
	
	public ByteBuf buffer;
	

	public ImageViewer() {
		setBackground(Color.white);
		setLayout(new BorderLayout());
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		scrollPane.setViewportView(canvas);
		add(scrollPane, BorderLayout.CENTER);

		canvas.setBackground(Color.white);
		scrollPane.getViewport().setBorder(null);
		scrollPane.setBorder(null);
		
		// Until an image reports its size, the canvas asks for the full screen size.
		canvas.setPreferredSize(Toolkit.getDefaultToolkit().getScreenSize());

		// Listener invoked as the image loading progresses
		canvas.addReadListener(new ImageReadListener(this));

		// Drag scrolling, cursor and key handling;
		// focusable so that key events reach the scroll pane

		scrollPane.setFocusable(true);
		// The drag listeners sit on the canvas, which gets the mouse events once its tooltip is
		// set, and read the pointer on screen, since the canvas moves as it scrolls.
		canvas.addMouseMotionListener(new DragScrollListener(this));
		canvas.addMouseListener(new DragCursorListener(this));
		scrollPane.addKeyListener(new ViewerKeyListener(this));
		
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setBackground(Color.white);

		verticalBar = scrollPane.getVerticalScrollBar();
		horizontalBar = scrollPane.getHorizontalScrollBar();

		verticalBar.setUnitIncrement(20);
		horizontalBar.setUnitIncrement(20);
	}
	
	
	/**
	 * Shared by the drag listeners: the hand while dragging, the default after release.
	 */
	public static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	public static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	
	
	/**
	 * Sizes the canvas to the first image at zoom 1, resizing and revalidating only when the size
	 * changed; if the reader cannot give the size, the canvas becomes 0 by 0.
	 */
	protected final void updateSize(ImageReader source) {
		int h = 0;
		int w = 0;
		try {
			w = source.getWidth(0);
			h = source.getHeight(0);
		} catch (IOException e) {
		}

		Dimension dim = new Dimension(w, h);

		zoom = 1;
		
		canvas.setScale(zoom, zoom);
		if( !canvas.getSize().equals(dim) ) {
		    canvas.setSize(dim);
		    canvas.setPreferredSize(dim);
		    canvas.revalidate();
		}
	}
	
	
	protected final void handleKey(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_PLUS ||
		    e.getKeyCode() == KeyEvent.VK_ADD ||
		    e.getKeyCode() == KeyEvent.VK_EQUALS) {
			
			adjustZoom(true);
		} else if (e.getKeyCode() == KeyEvent.VK_MINUS ||
				    e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
			adjustZoom(false);
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			verticalBar.setValue(verticalBar.getValue() - verticalBar.getBlockIncrement());
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			verticalBar.setValue(verticalBar.getValue() + verticalBar.getBlockIncrement());
		} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			horizontalBar.setValue(horizontalBar.getValue() - horizontalBar.getBlockIncrement());
		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			horizontalBar.setValue(horizontalBar.getValue() + horizontalBar.getBlockIncrement());
		} else if (e.getKeyCode() == KeyEvent.VK_L) {
			canvas.rotate(270.0);
		} else if (e.getKeyCode() == KeyEvent.VK_R) {
			canvas.rotate(90.0);
		}

		// Every key event is consumed, including keys not handled above.
		e.consume();
	}
	
	
	/**
	 * Steps zoom by 0.1, leaving it unchanged when the step would leave the range, and resizes the
	 * canvas to the scaled image rounded up, e.g. a 25-pixel width at zoom 1.5 takes ceil(37.5) =
	 * 38 pixels.
	 */
	private void adjustZoom(boolean zoomIn) {
		double newZoom = zoom + (zoomIn ? 0.1 : -0.1);

		// Do not go below 0.1 or above 16
		if (newZoom < 0.1) {
			return;
		}
		
		if (newZoom > 16) {
			return;
		}

		zoom = newZoom;
		
		canvas.setScale(zoom, zoom);

		BufferedImage image = canvas.getImage();
		if( image != null ) {
			int w = (int)Math.ceil(image.getWidth()*newZoom);
			int h = (int)Math.ceil(image.getHeight()*newZoom);
			
			// At a quarter turn width and height trade places, so a 400 by 100 image at zoom 1
			// needs a 100 by 400 canvas.
			if (Math.abs(canvas.rotation - 90.0) < 0.1 ||
			    Math.abs(canvas.rotation - 270.0) < 0.1) {
				int temp = w;
				w = h;
				h = temp;
			}
			
			Dimension dim = new Dimension(w, h);

			canvas.setSize(dim);
			canvas.setPreferredSize(dim);
			canvas.revalidate();
		}
	}

}
