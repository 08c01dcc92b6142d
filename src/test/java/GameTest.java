/*
 * Plays the game as Main starts it, sending phone key codes straight to the engine's processEvent
 * and reading or setting the karts' fields to check movement, firing, scoring, pausing, quitting
 * and the tune. GameEngine and Kart keep their game state in static fields, so each test resets
 * them before starting and waits for the window to show. Many tests first pause with key 21, so
 * the game loop cannot move the karts while positions are set by hand. Score posting is checked
 * against a RankingServer on a free port, reached through the app.source setting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Plays the game as the phone starts it, pressing the phone's keys
public class GameTest {

	private GameEngine engine;
	private Kart player;
	private Kart computer;

	@Before
	public void start() throws Exception
	{
		// These statics outlive a test in the same JVM, so without this reset one test's score,
		// streak or pause would leak into the next.
		GameEngine.running = true;
		GameEngine.gameOver = false;
		Kart.score = 0;
		Kart.hitStreak = 0;
		Kart.paused = false;
		Main main = new Main();
		main.start();
		engine = main.engine;
		player = engine.player;
		computer = engine.computer;
		waitFor(() -> window() != null);
	}

	@After
	public void end() throws Exception
	{
		// With running false, run() leaves its loop, skips the score and dialog (gameOver is
		// false), stops the tune and terminates, which disposes the window.
		GameEngine.running = false;
		waitFor(() -> window() == null);
	}

	@Test
	public void startDrawsBothKartsAndTheStatusLineAndTheKartsMove() throws Exception
	{
		int playerY = player.posY;
		int computerY = computer.posY;
		waitFor(() -> player.posY != playerY && computer.posY != computerY);
		BufferedImage screen = screen();
		assertTrue(has(screen, 0x0000FF, 0));
		assertTrue(has(screen, 0x008000, 0));
		// The status text is drawn with its baseline at 240 - 4 = 236, below the 224-pixel play
		// area, so black is searched only from row 224 down.
		assertTrue(has(screen, 0x000000, 224));
	}

	@Test
	public void leftAndRightTurnThePlayerWhoStaysInThePlayArea() throws Exception
	{
		// Left raises direction by 2 and right lowers it by 2, wrapping from 0 to 14.
		key(16);
		waitFor(() -> player.direction == 2);
		key(18);
		waitFor(() -> player.direction == 0);
		key(18);
		waitFor(() -> player.direction == 14);

		// Paused, so the position and heading set next cannot be moved by a frame before the game
		// resumes.
		key(21);
		Thread.sleep(100);
		player.direction = 4;
		player.posX = 220;
		key(21);
		// After 1.5 s the kart must have stopped at the edge: its position no longer changes over
		// a further 300 ms.
		Thread.sleep(1500);
		int stop = player.posX;
		Thread.sleep(300);
		assertEquals(stop, player.posX);
		assertTrue(stop - 15 + 40 <= 240 + 20);
	}

	@Test
	public void playerHitsHomeOntoTheOpponentScoringTenEachAndAmmoReloads() throws Exception
	{
		inLine();
		player.direction = 12;
		player.posY = 100;
		computer.posY = 124;
		computer.ammo = 0;
		key(21);
		key(20);
		key(21);
		Thread.sleep(100);
		assertEquals(4, player.ammo);
		// Paused, the test keeps the time: one hazard hits once
		for (int time = 0; time < 1500; time += 10)
		{
			player.update(10);
		}
		assertEquals(970, computer.health);
		assertEquals(10, Kart.getScore());
		// Resuming lets time pass again, during which the spent ammo comes back to 5.
		key(21);
		waitFor(() -> player.ammo == 5);
	}

	@Test
	public void opponentSteersFromTheEdgeFiresInLineAndItsStreakCostsScore() throws Exception
	{
		inLine();
		player.moving = false;
		Kart.score = 100;
		key(21);
		waitFor(() -> Kart.hitStreak >= 3);
		assertTrue(player.health < 1000);
		// Three hits from a score of 100 must leave at most 70.
		assertTrue(Kart.getScore() <= 70);

		key(21);
		Thread.sleep(100);
		computer.direction = 4;
		computer.posX = 190;
		key(21);
		waitFor(() -> computer.direction != 4);

		// Held at the edge, it turns away once, not again each frame
		key(21);
		Thread.sleep(100);
		computer.direction = 4;
		computer.posX = 240;
		// One long step runs while paused, so no game frame runs between the two reads of the turn
		// count.
		computer.update(4200);
		int turns = pendingTurns();
		computer.update(50);
		assertEquals(turns, pendingTurns());
	}

	@Test
	public void destroyedOpponentScoresHealsThePlayerAndComesBackHarder() throws Exception
	{
		inLine();
		computer.health = 30;
		computer.ammo = 0;
		player.health = 500;
		key(21);
		key(20);
		waitFor(() -> !computer.moving);
		// Destroying the opponent takes the player from 500 to 620 health.
		assertEquals(620, player.health);
		assertTrue(Kart.getScore() >= 60);
		waitFor(() -> computer.moving);
		assertEquals(7, computer.damage);
		assertEquals(1000, computer.health);
	}

	@Test
	public void lastLifeLostEndsTheGameAndSubmitsTheScore() throws Exception
	{
		File scores = rankingServer();
		inLine();
		player.moving = false;
		player.lives = 2;
		player.health = 1;
		Kart.score = 40;
		key(21);
		waitFor(() -> player.lives == 1);
		// Losing a life with lives to spare refills health rather than ending the game.
		assertTrue(player.health > 900);
		player.health = 1;
		String box = answer(JOptionPane.OK_OPTION);
		assertTrue(GameEngine.gameOver);
		// run() posts the score before showing this dialog, so the file holds it once the window
		// has closed.
		assertEquals(GameEngine.texts[6] + Kart.getScore(), box);
		waitFor(() -> window() == null);
		assertEquals(Kart.getScore() + "\n", new String(Files.readAllBytes(scores.toPath())));
	}

	@Test
	public void inLineOpponentGetsARedBox() throws Exception
	{
		inLine();
		Thread.sleep(150);
		// run() still redraws while paused, so the screenshot shows the positions set by hand.
		assertTrue(has(screen(), 0xFF0000, 0));
		computer.posX = 200;
		computer.posY = 150;
		Thread.sleep(150);
		assertFalse(has(screen(), 0xFF0000, 0));
	}

	@Test
	public void softKeyOnePausesAndResumes() throws Exception
	{
		key(21);
		Thread.sleep(100);
		int y = computer.posY;
		Thread.sleep(300);
		assertEquals(y, computer.posY);
		key(21);
		waitFor(() -> computer.posY != y);
	}

	@Test
	public void quitAsksThenNoPlaysOnAndYesSubmitsTheScoreAndEnds() throws Exception
	{
		File scores = rankingServer();
		Kart.score = 70;
		// The quit question is answered No first; the game must still be running afterwards.
		assertEquals(GameEngine.texts[13], quit(JOptionPane.NO_OPTION));
		assertTrue(GameEngine.running);
		quit(JOptionPane.YES_OPTION);
		waitFor(() -> window() == null);
		assertEquals("70\n", new String(Files.readAllBytes(scores.toPath())));
	}

	@Test
	public void quitWithNoServerStillEnds() throws Exception
	{
		// Nothing listens on this port, so the score post fails inside submitScore and is dropped,
		// and the game must still end.
		System.setProperty("app.source", "http://localhost:" + freePort() + "/");
		quit(JOptionPane.YES_OPTION);
		waitFor(() -> window() == null);
	}

	@Test
	public void tuneStartsAgainEachTimeItFinishes() throws Exception
	{
		Field field = SoundPlayer.class.getDeclaredField("presenter");
		field.setAccessible(true);
		AtomicInteger finished = new AtomicInteger();
		((com.nttdocomo.ui.AudioPresenter) field.get(engine.tune)).setMediaListener(
			(source, type, param) ->
			{
				finished.incrementAndGet();
				engine.tune.mediaAction(source, type, param);
			});
		waitFor(() -> finished.get() >= 2);
	}

	@Test
	public void sqrtRoundsDown()
	{
		// Integer.MAX_VALUE gives 46340, since 46340² is 2147395600 and 46341² would exceed the
		// int range.
		int[][] roots = {{0, 0}, {1, 1}, {15, 3}, {16, 4}, {17, 4}, {1000000, 1000},
			{Integer.MAX_VALUE, 46340}};
		for (int[] root : roots)
		{
			assertEquals(root[1], GameEngine.sqrt(root[0]));
		}
	}

	// Puts the opponent in the player's line of fire, leaving the game paused
	private void inLine() throws Exception
	{
		// Pauses first so the loop cannot move either kart between these writes; both karts face
		// direction 4 at x 100, with the opponent above the player.
		key(21);
		Thread.sleep(100);
		player.direction = 4;
		player.posX = 100;
		player.posY = 150;
		computer.direction = 4;
		computer.posX = 100;
		computer.posY = 60;
	}

	private int pendingTurns() throws Exception
	{
		// The turn count is private to Kart, so it is read by reflection.
		Field field = Kart.class.getDeclaredField("pendingTurns");
		field.setAccessible(true);
		return field.getInt(computer);
	}

	private void key(int key)
	{
		// Event type 0 is a key press, the only type processEvent acts on.
		engine.processEvent(0, key);
	}

	private String quit(int answer) throws Exception
	{
		// The quit key is sent from its own thread because the modal dialog it opens blocks that
		// thread until answered.
		Thread quit = new Thread(() -> key(22));
		quit.start();
		String question = answer(answer);
		quit.join();
		return question;
	}

	// Answers the dialog on screen, returning its text
	private static String answer(int answer) throws Exception
	{
		// A one-element array lets the polling lambda hand the found pane back.
		JOptionPane[] pane = {null};
		waitFor(() ->
		{
			for (Window dialog : Window.getWindows())
			{
				if (dialog.isShowing() && dialog instanceof JDialog)
				{
					pane[0] = (JOptionPane) ((JDialog) dialog).getContentPane().getComponent(0);
				}
			}
			return pane[0] != null;
		});
		// Setting the value on the Swing thread closes the dialog and makes it return that answer.
		SwingUtilities.invokeAndWait(() -> pane[0].setValue(answer));
		return (String) pane[0].getMessage();
	}

	private static Frame window()
	{
		for (Frame frame : Frame.getFrames())
		{
			if (frame.isShowing())
			{
				return frame;
			}
		}
		return null;
	}

	private static BufferedImage screen()
	{
		// The view paints the front buffer, the last frame that unlock put on the screen, into
		// this 240 by 240 image.
		BufferedImage screen = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		window().getComponent(0).paint(screen.getGraphics());
		return screen;
	}

	// Whether the colour shows on the screen from line top down
	private static boolean has(BufferedImage screen, int color, int top)
	{
		for (int y = top; y < screen.getHeight(); y++)
		{
			for (int x = 0; x < screen.getWidth(); x++)
			{
				if ((screen.getRGB(x, y) & 0xFFFFFF) == color)
				{
					return true;
				}
			}
		}
		return false;
	}

	private static File rankingServer() throws Exception
	{
		File scores = File.createTempFile("scores", ".txt");
		int port = freePort();
		// The server runs inside the test's JVM; getSourceURL plus "score" then posts to it, and
		// it appends each score to the file.
		RankingServer.main(new String[] {"" + port, scores.getPath()});
		System.setProperty("app.source", "http://localhost:" + port + "/");
		return scores;
	}

	private static int freePort() throws Exception
	{
		// Binding port 0 lets the system pick an unused port, which is read once the socket is
		// closed.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls every 20 ms and fails with "timed out" after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
