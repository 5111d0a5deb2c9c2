/*
 * Checks the defaults of the two text panels. SourceViewPanel should be read-only, with folding on
 * and HTML highlighting until setSyntaxStyle picks another style. TextViewPanel should hold a
 * read-only pane inside a scroll pane that is the panel's direct child and has a border with no
 * insets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.junit.Test;

public class PanelsTest {
	@Test
	public void sourceViewHighlightsHtmlUntilToldOtherwise() {
		SourceViewPanel panel = new SourceViewPanel();
		assertFalse(panel.textArea.isEditable());
		assertTrue(panel.textArea.isCodeFoldingEnabled());
		assertEquals(SyntaxConstants.SYNTAX_STYLE_HTML, panel.textArea.getSyntaxEditingStyle());

		panel.setSyntaxStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		assertEquals(SyntaxConstants.SYNTAX_STYLE_JSON, panel.textArea.getSyntaxEditingStyle());
	}

	@Test
	public void textViewIsAReadOnlyPaneInABorderlessScrollPane() {
		TextViewPanel panel = new TextViewPanel();
		assertFalse(panel.textPane.isEditable());
		// getAncestorOfClass returns the nearest enclosing scroll pane; the next check requires it
		// to be a direct child of the panel.
		JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, panel.textPane);
		assertSame(panel, scrollPane.getParent());
		// Zero insets mean the border takes no space around the text.
		assertEquals(new Insets(0, 0, 0, 0), scrollPane.getBorder().getBorderInsets(scrollPane));
	}
}
