// Stands in for the phone's Canvas: what the app draws goes to a back
// buffer, and the stand-in's window shows the front one.
package com.nttdocomo.ui;

import java.awt.Component;
import java.awt.image.BufferedImage;

public abstract class Canvas {

	final BufferedImage back =
		new BufferedImage(Display.WIDTH, Display.HEIGHT, BufferedImage.TYPE_INT_RGB);
	final BufferedImage front =
		new BufferedImage(Display.WIDTH, Display.HEIGHT, BufferedImage.TYPE_INT_RGB);

	// The window's view of the screen
	Component view;

	public abstract void paint(Graphics g);

	public void processEvent(int type, int param)
	{
	}

	public Graphics getGraphics()
	{
		return new Graphics(this);
	}

	// Puts the back buffer on the screen
	void show()
	{
		front.getGraphics().drawImage(back, 0, 0, null);
		view.repaint();
	}
}
