/*
 * Ties the image viewer to image loading progress: when an image starts, the canvas is sized from
 * the reader, and when it finishes, the viewer's byte buffer is rewound and both viewer and canvas
 * get a tooltip with the image size. The other callbacks do nothing.
 */
package unnamed;

import java.awt.Dimension;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

final class ImageReadListener implements IIOReadProgressListener {
	private ImageViewer viewer;

	ImageReadListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void sequenceStarted(ImageReader source, int minIndex) {
	}

	@Override
	public void sequenceComplete(ImageReader source) {
	}

	@Override
	public void imageStarted(ImageReader source, int imageIndex) {
		viewer.updateSize(source);
	}

	@Override
	public void imageProgress(ImageReader source, float percentageDone) {
	}

	@Override
	public void imageComplete(ImageReader source) {
		// Returns the buffer to its marked reader index after decoding, so its bytes can be read
		// again.
		viewer.buffer.resetReaderIndex();
		
		Dimension dim = viewer.canvas.getImageSize();
		
		viewer.setToolTipText("Size: " + dim.getWidth() + " x " + dim.getHeight());
		viewer.canvas.setToolTipText("Size: " + dim.getWidth() + " x " + dim.getHeight());
	}

	@Override
	public void thumbnailStarted(ImageReader source, int imageIndex,
	        int thumbnailIndex) {
	}

	@Override
	public void thumbnailProgress(ImageReader source, float percentageDone) {
	}

	@Override
	public void thumbnailComplete(ImageReader source) {
	}

	@Override
	public void readAborted(ImageReader source) {
	}
}
