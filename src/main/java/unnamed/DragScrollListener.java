/*
 * Pans the image viewer by the distance the pointer moved on screen since the last press or drag
 * event, so dragging right moves the view left, and shows the hand cursor while dragging.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class DragScrollListener extends MouseMotionAdapter {
	private ImageViewer viewer;

	DragScrollListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		int newX = e.getXOnScreen();
		int newY = e.getYOnScreen();
		
		// Both branches apply the same signed difference: lastX 100 and newX 130 lower the bar
		// value by 30, while newX 70 raises it by 30.
		if (viewer.lastX < newX) {
			viewer.horizontalBar.setValue(viewer.horizontalBar.getValue() - (newX - viewer.lastX));
		} else {
			viewer.horizontalBar.setValue(viewer.horizontalBar.getValue() + (viewer.lastX - newX));
		}
		
		if (viewer.lastY < newY) {
			viewer.verticalBar.setValue(viewer.verticalBar.getValue() - (newY - viewer.lastY));
		} else {
			viewer.verticalBar.setValue(viewer.verticalBar.getValue() + (viewer.lastY - newY));
		}
		
		viewer.lastX = newX;
		viewer.lastY = newY;

		viewer.setCursor(ImageViewer.handCursor);
	}
}
