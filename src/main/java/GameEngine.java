import com.nttdocomo.io.HttpConnection;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Dialog;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaImage;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaSound;

import java.io.OutputStream;
import javax.microedition.io.Connector;

public final class GameEngine extends Canvas implements Runnable {

	// The game goes on while this is true
	public static boolean running = true;

	// Why the game ended
	public static boolean gameOver = false;
	public static boolean exitRequested = false;

	// The strings the program shows
	public static String[] texts =
	{
		"HP",				// 0 status: health
		"Life",				// 1 status: lives
		"Ammo",				// 2 status: ammo
		"Score",			// 3 status: score
		"PAUSE",			// 4 status: paused mark
		"Game over",		// 5 game over title
		"Final score: ",	// 6 game over text
		null,
		null,
		null,
		null,
		null,
		null,
		"Quit the game?"	// 13 quit question
	};

	// Width of the screen that sizes are made for
	private static final int REFERENCE_WIDTH = 240;

	// Height of the status line below the play area
	private static final int STATUS_HEIGHT = 16;

	// Time between frames (ms)
	private static final int FRAME_TIME = 50;

	private Graphics graphics;

	// The player's kart and the computer's
	Kart player;
	Kart computer;

	// Background tune
	SoundPlayer tune;

	public GameEngine()
	{
		graphics = getGraphics();

		Image[] playerFrames = new Image[16];
		Image[] computerFrames = new Image[16];
		Image[] hazardFrames = new Image[9];
		MediaSound sound = null;
		try
		{
			loadImages(playerFrames, "kart");
			loadImages(computerFrames, "rival");
			loadImages(hazardFrames, "hazard");
			sound = MediaManager.getSound("resource:///tune.mld");
			sound.use();
		}
		catch (Exception e)
		{
		}

		// The play area is the screen above the status line
		int areaWidth = Display.getWidth();
		int areaHeight = Display.getHeight() - STATUS_HEIGHT;
		player = new Kart(graphics, playerFrames, hazardFrames,
			areaWidth, areaHeight, scale(40), scale(150), false);
		computer = new Kart(graphics, computerFrames, hazardFrames,
			areaWidth, areaHeight, scale(160), scale(30), true);
		player.opponent = computer;
		computer.opponent = player;

		Display.setCurrent(this);

		SoundPlayer.repeat = true;
		tune = new SoundPlayer(sound);
		tune.playSound();
	}

	// Loads the frames name0.gif, name1.gif ...
	private static void loadImages(Image[] images, String name) throws Exception
	{
		for (int i = 0; i < images.length; i++)
		{
			MediaImage image = MediaManager.getImage("resource:///" + name + i + ".gif");
			image.use();
			images[i] = image.getImage();
		}
	}

	public final void run()
	{
		int last = (int) System.currentTimeMillis();
		while (running)
		{
			int now = (int) System.currentTimeMillis();
			// No time passes while paused
			int elapsed = 0;
			if (!Kart.paused)
			{
				elapsed = now - last;
				player.update(elapsed);
				computer.update(elapsed);
			}
			last = now;

			graphics.lock();
			graphics.setColor(Graphics.getColorOfName(7));
			graphics.fillRect(0, 0, Display.getWidth(), Display.getHeight());
			player.draw(elapsed);
			computer.draw(elapsed);
			player.drawHazardEffects();
			computer.drawHazardEffects();

			// Status line
			String status = texts[0] + player.health + " " + texts[1] + player.lives + " "
				+ texts[2] + player.ammo + " " + texts[3] + Kart.getScore();
			if (Kart.paused)
			{
				status = status + " " + texts[4];
			}
			graphics.setColor(Graphics.getColorOfName(0));
			graphics.drawString(status, 2, Display.getHeight() - 4);
			graphics.unlock(true);

			try
			{
				Thread.sleep(FRAME_TIME);
			}
			catch (Exception e)
			{
			}
		}

		if (gameOver)
		{
			submitScore(Kart.getScore());
			showDialog(texts[5], texts[6] + Kart.getScore(), 0);
		}
		tune.stopSound();
		IApplication.getCurrentApp().terminate();
	}

	public void paint(Graphics g)
	{
		// The screen is drawn by run()
	}

	public void processEvent(int type, int param)
	{
		// Key pressed
		if (type == 0)
		{
			player.handleKey(param);
		}
	}

	// Scales a size made for the reference screen to this screen
	public static int scale(int size)
	{
		return size * Display.getWidth() / REFERENCE_WIDTH;
	}

	// Integer square root, one bit pair at a time
	public static int sqrt(int n)
	{
		int root = 0;
		int bit = 1 << 30;
		while (bit > n)
		{
			bit >>= 2;
		}
		while (bit != 0)
		{
			if (n >= root + bit)
			{
				n -= root + bit;
				root = (root >> 1) + bit;
			}
			else
			{
				root >>= 1;
			}
			bit >>= 2;
		}
		return root;
	}

	// Draws an image centred on x,y
	public static void drawImage(Graphics g, Image image, int x, int y)
	{
		g.drawImage(image, x - image.getWidth() / 2, y - image.getHeight() / 2);
	}

	// Shows a dialog and returns the button pressed
	public static int showDialog(String title, String text, int type)
	{
		Dialog dialog = new Dialog(type, title);
		dialog.setText(text);
		return dialog.show();
	}

	// Sends the score to the server the app was downloaded from
	public static void submitScore(int score)
	{
		try
		{
			HttpConnection connection = (HttpConnection) Connector.open(
				IApplication.getCurrentApp().getSourceURL() + "score", Connector.READ_WRITE);
			connection.setRequestMethod(HttpConnection.POST);
			OutputStream out = connection.openOutputStream();
			out.write(Integer.toString(score).getBytes());
			out.close();
			connection.connect();
			connection.getResponseCode();
			connection.close();
		}
		catch (Exception e)
		{
			// The server can't be reached: the score is lost
		}
	}
}
