// Stands in for the phone's Dialog: a modal Swing dialog. Type 3 asks yes
// (4) or no (8); any other type only informs, with OK (1).
package com.nttdocomo.ui;

import javax.swing.JOptionPane;

public final class Dialog {

	private final int type;
	private final String title;
	private String text = "";

	public Dialog(int type, String title)
	{
		this.type = type;
		this.title = title;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int show()
	{
		if (type == 3)
		{
			int answer = JOptionPane.showConfirmDialog(
				null, text, title, JOptionPane.YES_NO_OPTION);
			return answer == JOptionPane.YES_OPTION ? 4 : 8;
		}
		JOptionPane.showMessageDialog(null, text, title, JOptionPane.PLAIN_MESSAGE);
		return 1;
	}
}
