/*
 * Decodes one image, remembers its pixel size and paints it centred in the panel, scaled by two
 * factors and turned by rotation. loadImage resets rotation and repaints. setScale and rotate
 * change only the painting state, and a quarter turn also swaps the preferred size. paintComponent
 * applies translate, rotate and scale in that order, so the image is scaled first, then turned,
 * then moved to the panel centre.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JPanel;

/**
 * Paints one image, scaled and turned clockwise by rotation degrees about its centre.
 */
public final class ImageCanvas extends JPanel {
	/**
	 * Every listener in this list is attached to the reader on each loadImage, in the order added.
	 */
	private List<IIOReadProgressListener> readListeners = new ArrayList<IIOReadProgressListener>();
	private BufferedImage image;
	private Dimension imageSize = new Dimension();
	private double scaleX = 1;
	private double scaleY = 1;
	double rotation;

	public void addReadListener(IIOReadProgressListener listener) {
		readListeners.add(listener);
	}

	/**
	 * Decodes the image with every added read listener attached. Its size is known before
	 * decoding starts, so the listeners can read it from getImageSize.
	 */
	public void loadImage(InputStream in) throws IOException {
		ImageInputStream input = ImageIO.createImageInputStream(in);
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			// With no reader for the format an IOException is thrown, and the outer finally still
			// closes the stream.
			if (!readers.hasNext()) {
				throw new IOException("No reader for this image format");
			}
			// Only the first reader that claims the format is used.
			ImageReader reader = readers.next();
			try {
				reader.setInput(input);
				for (IIOReadProgressListener listener : readListeners) {
					reader.addIIOReadProgressListener(listener);
				}
				imageSize = new Dimension(reader.getWidth(0), reader.getHeight(0));
				// Each new image starts unturned; the preferred size is not changed here.
				rotation = 0;
				image = reader.read(0);
			} finally {
				// The reader is disposed even when reading throws, before the stream is closed.
				reader.dispose();
			}
		} finally {
			input.close();
		}
		// repaint runs only after a successful load, because any exception skips it.
		repaint();
	}

	public BufferedImage getImage() {
		return image;
	}

	public Dimension getImageSize() {
		return imageSize;
	}

	public void setScale(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		repaint();
	}

	/**
	 * Turns clockwise; a quarter turn swaps the canvas's width and height.
	 */
	public void rotate(double degrees) {
		// The remainder keeps rotation within one turn, for example 180 plus 270 gives 450 % 360 =
		// 90.
		rotation = (rotation + degrees) % 360;
		// The check compares with a 0.1 tolerance for doubles; 90 and 270 give a remainder of 90
		// and so swap sides, while 180 gives 0 and does not.
		if (Math.abs(degrees % 180 - 90) < 0.1) {
			// The preferred size is swapped, not the current size, so the next layout by a scroll
			// pane follows the turned shape.
			Dimension size = getPreferredSize();
			Dimension dim = new Dimension(size.height, size.width);
			setSize(dim);
			setPreferredSize(dim);
			revalidate();
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null) {
			return;
		}
		// A copy of the graphics is transformed so the changes do not leak into later painting,
		// and it is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(getWidth() / 2.0, getHeight() / 2.0);
		g2.rotate(Math.toRadians(rotation));
		g2.scale(scaleX, scaleY);
		// Drawing at minus half the width and height centres the image on the origin, for example
		// at (-500, -400) for a 1000 x 800 image.
		g2.drawImage(image, -image.getWidth() / 2, -image.getHeight() / 2, null);
		g2.dispose();
	}
}
