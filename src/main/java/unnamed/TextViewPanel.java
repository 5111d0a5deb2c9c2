/*
 * Shows a read-only JTextPane inside a borderless scroll pane that fills the panel; callers set
 * the content through the public textPane field.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public final class TextViewPanel extends JPanel {
	private JScrollPane scrollPane = new JScrollPane();
	public JTextPane textPane = new JTextPane();

	public TextViewPanel() {
		setLayout(new BorderLayout());
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		textPane.setEditable(false);
		textPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		scrollPane.setViewportView(textPane);
		add(scrollPane, BorderLayout.CENTER);
	}
}
