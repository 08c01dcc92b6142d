// Stands in for the phone's Display: the screen is an AWT window of a
// phone screen's size, and PC keys press the phone's keys.
package com.nttdocomo.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class Display {

	static final int WIDTH = 240;
	static final int HEIGHT = 240;

	private static Frame window;

	public static int getWidth()
	{
		return WIDTH;
	}

	public static int getHeight()
	{
		return HEIGHT;
	}

	public static void setCurrent(final Canvas canvas)
	{
		window = new Frame();
		canvas.view = new Component()
		{
			public void paint(java.awt.Graphics g)
			{
				g.drawImage(canvas.front, 0, 0, null);
			}
		};
		canvas.view.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		window.add(canvas.view);
		window.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				int key = -1;
				switch (e.getKeyCode())
				{
					case KeyEvent.VK_LEFT: key = 16; break;
					case KeyEvent.VK_RIGHT: key = 18; break;
					case KeyEvent.VK_ENTER: key = 20; break;
					case KeyEvent.VK_F1: key = 21; break;
					case KeyEvent.VK_F2: key = 22; break;
				}
				if (key != -1)
				{
					// Key pressed event
					canvas.processEvent(0, key);
				}
			}
		});
		// Closing the window is the phone's power key
		window.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		window.pack();
		window.setVisible(true);
	}

	static void close()
	{
		window.dispose();
	}
}
