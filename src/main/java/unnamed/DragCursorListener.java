/*
 * Records the pointer's screen position when a button goes down, so a drag scrolls from there, and
 * restores the default cursor on release.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DragCursorListener extends MouseAdapter {
	private ImageViewer viewer;

	DragCursorListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		viewer.lastX = e.getXOnScreen();
		viewer.lastY = e.getYOnScreen();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		viewer.setCursor(ImageViewer.defaultCursor);
	}
}
