/*
 * Wraps a read-only RSyntaxTextArea in an RTextScrollPane that fills the panel, highlighting as
 * HTML with code folding by default; setSyntaxStyle switches to another SyntaxConstants style.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

public final class SourceViewPanel extends JPanel {
	public RSyntaxTextArea textArea = new RSyntaxTextArea(); 
	private RTextScrollPane scrollPane = new RTextScrollPane(textArea);
	
	public SourceViewPanel() {
		setLayout(new BorderLayout());
		textArea.setEditable(false);
		textArea.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_HTML);
		textArea.setCodeFoldingEnabled(true);
		add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Replaces the HTML style set in the constructor with the given style string.
	 */
	public final void setSyntaxStyle(String syntaxEditingStyle) {
		textArea.setSyntaxEditingStyle(syntaxEditingStyle);
	}
}
