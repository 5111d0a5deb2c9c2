/*
 * Passes each key press on the image viewer's scroll pane to the viewer's key handling.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ViewerKeyListener extends KeyAdapter {
	private ImageViewer viewer;

	ViewerKeyListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		viewer.handleKey(e);
	}
}
