// Stands in for the phone's Graphics: draws into the stand-in's screen.
package com.nttdocomo.ui;

import java.awt.Color;

public class Graphics {

	// Colours by name: 0 black, 4 red, 7 white
	private static final int[] COLORS =
		{0x000000, 0x0000FF, 0x00FF00, 0x00FFFF, 0xFF0000, 0xFF00FF, 0xFFFF00, 0xFFFFFF};

	private final Canvas canvas;
	private final java.awt.Graphics graphics;

	Graphics(Canvas canvas)
	{
		this.canvas = canvas;
		this.graphics = canvas.back.getGraphics();
	}

	public static int getColorOfName(int name)
	{
		return COLORS[name];
	}

	public void setColor(int color)
	{
		graphics.setColor(new Color(color));
	}

	public void fillRect(int x, int y, int width, int height)
	{
		graphics.fillRect(x, y, width, height);
	}

	public void drawRect(int x, int y, int width, int height)
	{
		graphics.drawRect(x, y, width, height);
	}

	public void drawString(String text, int x, int y)
	{
		graphics.drawString(text, x, y);
	}

	public void drawImage(Image image, int x, int y)
	{
		graphics.drawImage(image.image, x, y, null);
	}

	// Drawing always goes to the back buffer until unlock
	public void lock()
	{
	}

	public void unlock(boolean forced)
	{
		canvas.show();
	}
}
