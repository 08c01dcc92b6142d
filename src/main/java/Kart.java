/*
 * Simulates one kart in a two-kart arena game: delayed turning through 16 headings, sub-pixel
 * movement bounded by the play area, homing shots kept in a fixed slot table, health, lives and
 * score, and steering and firing for computer karts. Each frame, update(elapsed) advances turns,
 * movement, edge timers, shots, reload and AI in that order. draw(elapsed) renders shots in two
 * layers around the kart and also runs the respawn countdown, so a destroyed computer kart only
 * returns while draw keeps being called. Two instances point at each other through opponent, and
 * shots damage and score against that opponent. score, hitStreak and paused are static, so all
 * karts share them.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;

import java.util.Random;

public final class Kart {

	// Array of images for kart frames
	private Image[] kartImages;

	// Array of images for sprites
	private Image[] hazardImages;

	// Graphics object
	private Graphics graphics;

	// Sub-pixel movement accumulators
	private int subX = 0;
	/**
	 * One whole pixel equals 1,000,000 units here; each axis is zeroed after a whole-pixel step,
	 * dropping any remainder.
	 */
	private int subY = 0;

	// Movement speed
	private int speed = 2;

	// Current direction [0-15]
	public int direction = 0;

	// If we are turning, and which way
	private int pendingTurns = 0;

	// Creates time between turns
	private int turnTimer = 0;

	// Where the kart is
	int posX = 0;
	int posY = 0;

	// If the kart moves
	public boolean moving = false;

	// A delay between turns (ms)
	int turnDelay = 280;

	// Hazard slots
	int[][] hazards = new int[10][19];

	// Array of sizes
	int[][] frameSizes = new int[16][2];

	// Width of usable area
	int areaWidth = 0;

	// Height of usable area
	int areaHeight = 0;

	// This remembers if the kart is touching
	// the edge of the screen
	private boolean touchingEdgeX = false;
	private boolean touchingEdgeY = false;

	// Is this a computer-controlled kart?
	public boolean isNpc = false;

	// The opposing kart
	public Kart opponent;

	/**
	 * Seeded from the clock in the constructor and read only by chance.
	 */
	private Random random;

	// Directions to turn
	// 0,100       0
	// 20,80     1
	// 50,50   2
	// 80,20  3
	// 100,0 4
	// 80,-20 5
	// 50,-50 6
	// 20,-80 7
	// 0,-100   8
	// -20,-80  9
	// -50,-50  10
	// -80,-20  11
	// -100,0 12
	// -80,20  13
	// -50,50  14
	// -20,80  15
	// All of these need to be multiplied by
	// the speed
	private static final int[][] DIRECTIONS =
	{
		{ 0,100 },			// 0
		{ 20,80 },			// 1
		{ 50,50 },			// 2
		{ 80,20 },			// 3
		{ 100,0 },			// 4
		{ 80,-20 },			// 5
		{ 50,-50 },			// 6
		{ 20,-80 },			// 7
		{ 0,-100 },			// 8
		{ -20,-80 },		// 9
		{ -50,-50 },		// 10
		{ -80,-20 },		// 11
		{ -100,0 },			// 12
		{ -80,20 },			// 13
		{ -50,50 },			// 14
		{ -20,80 },			// 15
	};

	/**
	 * Row direction is used for forward shots and row direction+16 for rear shots. Offsets are
	 * relative to the kart's drawn top-left corner; layer 1 is drawn before the kart and layer 0
	 * after it. The all-zero odd rows belong to the odd headings the kart passes through mid-turn,
	 * since each queued turn unit moves it two headings.
	 */
	private static final int[][] HAZARD_TYPES =
	{
	// x,y,step x,step y,spread x,spread y,layer
		{15,30,2,-2,0,3,1},
		{  0,  0,  0,  0,  0,  0,  0},
		{16,28,1,-2,4,2,1},
		{0,0,0,0,0,0,0},
		{26,30,1,-2,6,0,1},
		{0,0,0,0,0,0,0},
		{15,32,1,-2,3,-1,1},
		{0,0,0,0,0,0,0},
		{7,32,-2,-2,0,3,1},
		{0,0,0,0,0,0,0},
		{23,35,1,-2,3,1,0},
		{0,0,0,0,0,0,0},
		{38,35,1,-2,6,0,0},
		{0,0,0,0,0,0,0},
		{33,34,-1,-2,4,-2,0},
		{0,0,0,0,0,0,0},
		{7,30,-2,-2,0,3,1},
		{0,0,0,0,0,0,0},
		{15,33,1,-2,4,2,0},
		{0,0,0,0,0,0,0},
		{26,35,1,-2,6,0,0},
		{0,0,0,0,0,0,0},
		{21,36,1,-2,3,-1,0},
		{0,0,0,0,0,0,0},
		{14,32,2,-2,0,3,1},
		{0,0,0,0,0,0,0},
		{35,32,1,-2,3,1,1},
		{0,0,0,0,0,0,0},
		{38,30,1,-2,6,0,1},
		{0,0,0,0,0,0,0},
		{28,27,-1,-2,4,-2,1},
		{0,0,0,0,0,0,0}
	};

	// Sizes of the hitbox instead of
	// binary collision
	public static final int HIT_WIDTH =
		(GameEngine.scale(130)); // Wide
	public static final int HIT_HEIGHT =
		(GameEngine.scale(110)); // Tall

	// Diagonal directions
	public static final int DIAG_HIT_WIDTH =
		(GameEngine.scale(130)); // Wide
	public static final int DIAG_HIT_HEIGHT =
		(GameEngine.scale(130)); // Tall

	/**
	 * Each row is {x offset, y offset, width, height} from the kart centre, giving the box in
	 * which an opponent counts as in line; overlapsOpponent sorts the corners, so negative sizes
	 * would also work. For heading 0 the box starts 42 px right of centre, spans HIT_WIDTH and is
	 * centred vertically.
	 */
	private static final int[][] HIT_BOXES =
	{

	{42,-HIT_HEIGHT/2,HIT_WIDTH,HIT_HEIGHT},
	{0,     0,                 0,  0},
	{0,     -DIAG_HIT_HEIGHT,DIAG_HIT_WIDTH,DIAG_HIT_HEIGHT},
	{0,     0,                 0,  0},
	{-HIT_HEIGHT/2,-HIT_WIDTH-42,HIT_HEIGHT, HIT_WIDTH},
	{0,     0,                 0,  0},
	{-DIAG_HIT_WIDTH,-DIAG_HIT_HEIGHT,DIAG_HIT_WIDTH,DIAG_HIT_HEIGHT},
	{0,     0,                 0,  0},
	{-HIT_WIDTH-42,-HIT_HEIGHT/2, HIT_WIDTH,HIT_HEIGHT},
	{0,     0,                 0,  0},
	{-DIAG_HIT_WIDTH,0,     DIAG_HIT_WIDTH,DIAG_HIT_HEIGHT},
	{0,     0,                 0,  0},
	{-HIT_HEIGHT/2,42,   HIT_HEIGHT,HIT_WIDTH},
	{0,     0,                 0,  0},
	{0,     0,                 DIAG_HIT_WIDTH,DIAG_HIT_HEIGHT},
	{0,     0,                 0,  0}
	};


	// Horizontal drawing offset of each frame
	private static final int[] OFFSET_X =
		{0,-2,-6,-15,-30,-14,-25,-8,-17,-8,-17,-14,-26,0,-1,-7};

	// Vertical drawing offset of each frame
	private static final int[] OFFSET_Y =
		{5,5,5,5,5,5,5, 5,5,5,5,5,5,5,5,5};

	// Maps a direction to its image frame
	private static final int[] FRAME_ORDER = {0,1,7,11,3,5,9,14,13,15,10,6,4,12,8,2};

	// How long the kart has been stuck at an edge
	private int edgeTimeX = 0, edgeTimeY = 0;
	/**
	 * Set after a computer kart is blocked at an edge; for 5000 ms it suppresses updateAi while
	 * the queued half turn plays out.
	 */
	private int recoverTime = 0;
	private boolean recovering = false;

	/**
	 * Kept between 1 and 1000 by takeDamage and heal.
	 */
	public int health = 1000;
	/**
	 * Only the player kart spends lives, in onDestroyed.
	 */
	public int lives = 3;

	/**
	 * Only computer karts are ever marked dead; draw then blinks them back through respawn.
	 */
	private boolean alive = true;

	/**
	 * Raised once per computer respawn; drives damage, rewards and AI fire speed.
	 */
	private int level = 0;
	public static int score = 0;

	/**
	 * Health this kart's shots remove from the opponent; 30 for the player, while computer karts
	 * start at 5 and then follow nextLevel.
	 */
	public int damage = 30;
	/**
	 * Consecutive computer hits since the player last landed one, shared by all karts.
	 */
	public static int hitStreak = 0;

	// Direction from a hazard to its target
	private int dxToTarget = 0;
	private int dyToTarget = 0;

	/**
	 * Latches so the AI queues only one turn per approach to a wall; cleared once the kart is back
	 * inside the margin.
	 */
	private boolean steeringFromEdgeX = false;
	private boolean steeringFromEdgeY = false;

	private int fireTimer = 0;
	private int respawnTimer = 0;
	private int respawnBlinks = 0;

	/**
	 * -1 matches no side, so the first AI turn is never treated as a continuation.
	 */
	private int lastSide = -1;

	/**
	 * Capped at 5; update refills one every 3100 ms while below the cap.
	 */
	public int ammo = 5;
	private int reloadTime;

	public static boolean paused;

	/**
	 * kartFrames needs at least 16 images, indexed through FRAME_ORDER; hazardFrames is read at
	 * indices 0 to 8 by drawHazard.
	 */
	public Kart(

		Graphics graphics,
		Image[] kartFrames,
		Image[] hazardFrames,
		int areaWidth,
		int areaHeight,
		int startX,
		int startY,
		boolean npc){

		this.graphics = graphics;

		this.kartImages = kartFrames;
		this.hazardImages = hazardFrames;
		this.posX = startX;
		this.posY = startY;
		this.moving = true;

		// Get all the image sizes
		for (int i = 0; i < 16; i++)
		{
			this.frameSizes[i][0] = this.kartImages[i].getWidth();
			this.frameSizes[i][1] = this.kartImages[i].getHeight();
		}

		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
		// Mark all hazard slots as free
		for (int i = 0; i < this.hazards.length; i++)
		{
			// Column 2 is the shot's stage and -1 marks the slot free; spawnHazard fills the other
			// columns.
			hazards[i][2] = -1;
		}

		isNpc = npc;
		if (isNpc){
			damage = 5;
		}

		random = new Random();
		random.setSeed(System.currentTimeMillis());
	}

	/**
	 * A lethal hit leaves health at 1, so repeated hits keep calling onDestroyed; for computer
	 * karts the alive flag there makes the reward happen once.
	 */
	private void takeDamage(int amount)
	{

		health -= amount;
		if (health < 1)
		{
			health = 1;
			onDestroyed();
		}

	}

	private void heal(int amount)
	{

		health += amount;
		if (health > 1000)
		{
			health = 1000;
		}

	}

	private static void addScore(int amount)
	{
		score += amount;
		if (score < 0){score = 0;}
	}

	public static int getScore()
	{
		return score;
	}

	/**
	 * A player kart loses a life and, with lives left, gets full health and ammo; at zero lives
	 * the engine flags stop the game. A computer kart's first destruction heals the opponent by
	 * 120+4*level and adds 50+100*level score, so at level 2 that is 128 health and 250 points,
	 * then the kart stops moving until draw respawns it.
	 */
	private void onDestroyed()
	{
		if (!isNpc)
		{
		lives -= 1;
		if (lives > 0)
		{
			health = 1000;
			ammo = 5;
		}
		else
		{
			GameEngine.running = false;
			GameEngine.gameOver = true;
		}
		}
		else
		{
			if (alive)
			{
				opponent.heal(120+level*4);
				addScore(50+level*100);
				alive = false;
				moving = false;
			}
		}
	}

	/**
	 * Puts the kart back at the fixed point (80,50) with full health and ammo and advances its
	 * level.
	 */
	private void respawn()
	{
		ammo = 5;
		posX = 80;
		posY = 50;
		alive = true;
		moving = true;
		health = 1000;
		nextLevel();
	}

	/**
	 * Damage becomes 5+2*level, so level 3 gives 11; above level 45 it is set to 46.
	 */
	private void nextLevel()
	{
		level++;
		if (level > 45) {damage = 46;}
		else
		{damage = 5 + level * 2;}
	}

	public final void update(int elapsed)
	{

		// pendingTurns counts single heading steps still owed, its sign giving the way; one step
		// is taken each time more than turnDelay ms have built up. For example startTurn(1) sets
		// -2, so heading 0 becomes 15 and then 14 over roughly 560 ms.
		if (pendingTurns != 0)
		{
			turnTimer += elapsed;
			if (turnTimer > turnDelay)
			{
				if (pendingTurns > 0)
				{
					direction++;
					if (direction > 15) {direction = 0;}
					pendingTurns--;
				}
				else if (pendingTurns < 0)
				{
					direction--;
					if (direction < 0) {direction = 15;}
					pendingTurns++;
				}
				turnTimer = 0;
			}
		}

		if (moving)
		{
		// Heading 4 at speed 2 with a 50 ms frame adds 100*100*2*50 = 1,000,000, exactly one
		// pixel.
		subX = subX + DIRECTIONS[direction][0] * 100 * speed * elapsed;
		subY = subY + DIRECTIONS[direction][1] * 100 * speed * elapsed;
		// A step is taken only when it keeps the current frame within 20 px beyond the left and
		// right edges; otherwise the kart stays put and touchingEdgeX feeds the computer kart's
		// stuck timer.
		if ( Math.abs(subX/1000000) > 0)
		{

			// Make sure its within the right dimensions
			if (posX + subX/1000000 + OFFSET_X[FRAME_ORDER[direction]] >= -20 &&
			posX + frameSizes[FRAME_ORDER[direction]][0] + subX/1000000 + OFFSET_X[FRAME_ORDER[direction]] <= (areaWidth+20))
			{
			posX += subX / 1000000;
			touchingEdgeX = false;
			}
			else
			{
				touchingEdgeX = true;
			}
			subX = 0;
		}

		// Vertically the frame may go 20 px above the top but not past the bottom edge.
		if ( Math.abs(subY/1000000) > 0)
		{

			if (posY + subY/1000000 + OFFSET_Y[FRAME_ORDER[direction]] >= -20 &&
			posY + frameSizes[FRAME_ORDER[direction]][1] + subY/1000000 + OFFSET_Y[FRAME_ORDER[direction]] <= areaHeight)
			{
			posY += subY / 1000000;
			touchingEdgeY = false;
			}
			else
			{
				touchingEdgeY = true;
			}
			subY = 0;
		}

		// These timers run only while the kart is moving, since they sit inside the moving branch.
		if (isNpc)
		{
		if (touchingEdgeX)
		{
			edgeTimeX += elapsed;
		}
		else
		{
			edgeTimeX = 0;
		}

		if (touchingEdgeY)
		{
			edgeTimeY += elapsed;
		}
		else
		{
			edgeTimeY = 0;
		}

		// Blocked for 4100 ms on either axis: addTurn(1, 4) queues -8 steps, a half turn, and
		// recovering pauses the AI until recoverTime reaches 5000 ms.
		if ( (edgeTimeX >= 4100) || (edgeTimeY >= 4100) )
		{
			addTurn(1, 4);
			recovering = true;
			edgeTimeX = 0;
			edgeTimeY = 0;
		}

		if (recovering)
		{
			recoverTime += elapsed;

			if (recoverTime >= 5000)
			{
				recovering = false;
				recoverTime = 0;
			}
		}
		}
		}
		// Now we have the hazards

		// First update the hazards' positions
		for (int i = 0; i < hazards.length; i++)
		{
			// Shot stages: 0 to 4 advance every 150 ms while the spawn effect drifts by the step
			// columns; stages 3 to 5 fly toward the opponent; a hit jumps to 6; 6 to 9 advance
			// every 100 ms; and passing 9 frees the slot.
			if (hazards[i][2] != -1)
			{
				hazards[i][3] += elapsed;
				// If it's still in early stages
				if (hazards[i][2] <= 4 && hazards[i][3] > 150)
				{
					// Drift in columns 7 and 8 is only used by drawHazard for the spawn effect.
					hazards[i][7] += hazards[i][5];
					hazards[i][8] += hazards[i][6];
					hazards[i][3] = 0;
					hazards[i][2]++;
				}

				// If it's in its second phase
				if (hazards[i][2] > 2 && hazards[i][2] < 6)
				{
					int distance = 0;
					// Fix the start position on first use
					if (hazards[i][11] == 0)
					{
						hazards[i][11] =
						hazards[i][0] + posX + OFFSET_X[FRAME_ORDER[direction]];
						hazards[i][12] =
						hazards[i][1] + posY + OFFSET_Y[FRAME_ORDER[direction]];
						dxToTarget = hazards[i][13] - hazards[i][11];
						dyToTarget = hazards[i][14] - hazards[i][12];
					}
					// The aim is recomputed each frame from the opponent's current centre, which
					// makes the shot home.
					dxToTarget = opponent.getCenterX() - hazards[i][11];
					dyToTarget = opponent.getCenterY() - hazards[i][12];
					try{
						// The unit vector is scaled to length 100; at distance 0 the integer
						// division throws, the catch leaves the vector as is, and the distance
						// test below then counts a hit.
						distance = GameEngine.sqrt(
						(dxToTarget*dxToTarget + dyToTarget*dyToTarget));
						dxToTarget = dxToTarget * 100 / distance;
						dyToTarget = dyToTarget * 100 / distance;
					} catch(Exception pe){}
					// Each axis gains component*12*elapsed, with 10,000 units per pixel; straight
					// right with a 50 ms frame gives 60,000, so 6 px, and % keeps the remainder
					// for the next frame.
					hazards[i][15] = hazards[i][15] + dxToTarget *
					12*elapsed;
					hazards[i][16] = hazards[i][16] + dyToTarget *
					12*elapsed;
					if ( Math.abs(hazards[i][15]/10000) > 0)
					{
						hazards[i][11] += (hazards[i][15] / 10000);
						hazards[i][15] = hazards[i][15] % 10000;
					}

					if ( Math.abs(hazards[i][16]/10000) > 0)
					{
						hazards[i][12] += (hazards[i][16] / 10000);
						hazards[i][16] = hazards[i][16] % 10000;
					}

					// The distance tested is the one measured before this frame's move, with a 4
					// px radius.
					if (distance < 4)
					{
						hazards[i][2] = 6;
						hazards[i][3] = 0;
						opponent.takeDamage(damage);
						// A player hit scores 10 and resets the shared streak; computer hits count
						// up, costing 30 points at the third and 50 at the fifth in a row, with no
						// further penalty until the streak resets.
						if (!isNpc)
						{
							addScore(10);
							hitStreak=0;
						}
						else
						{
							hitStreak++;
							if (hitStreak == 3)
							{
								addScore(-30);
							}
							else if (hitStreak == 5)
							{
								addScore(-50);
							}

						}
					}
				}
				// After a hit, step through the remaining stages
				else if (hazards[i][2] > 5)
				{
					// Impact stages 6 to 9 each last just over 100 ms; the check below frees the
					// slot once the stage passes 9.
					if (hazards[i][3] > 100)
					{
					hazards[i][2]++;
					hazards[i][3] = 0;
					}
				}

				// If it's disappeared, reset the entry
				if (hazards[i][2] > 9)
				{
					hazards[i][2] = -1;
				}
			}

		}

		// Reload runs for every kart; at full ammo the timer is held at zero.
		if (ammo < 5)
		{
			reloadTime += elapsed;
			if (reloadTime >= 3100)
			{
				ammo++;
				reloadTime = 0;
			}
		}
		else
		{
			reloadTime = 0;
		}

		// AI section
		if (isNpc)
		{
			// updateAi runs after movement and shots, so it steers from this frame's position.
			updateAi(elapsed);
		}

	}

	/**
	 * Skipped while recovering from an edge or dead. Within 30 px of a wall, measured from the
	 * centre, it turns once per approach, picking the side by which half of the area the kart is
	 * in. It fires once it has stayed in line for 500-10*level ms, floored at 200 ms from level
	 * 30, so level 5 waits 450 ms.
	 */
	private void updateAi(int elapsed)
	{
		if (!recovering && alive)
		{
			if (getCenterX()+30 >= areaWidth)
			{
				if (!steeringFromEdgeX)
				{
					steeringFromEdgeX = true;
					if (getCenterY() < areaHeight/2)
					{
						startAiTurn(1, 2);
					}
					else
					{
						startAiTurn(0, 2);
					}
				}
			}
			else if (getCenterX()-30 <= 0)
			{
				if (!steeringFromEdgeX)
				{
					steeringFromEdgeX = true;
					if (getCenterY() < areaHeight/2)
					{
						startAiTurn(0, 2);
					}
					else
					{
						startAiTurn(1, 2);
					}
				}
			}
			else
			{
				steeringFromEdgeX = false;
			}

			if (getCenterY()+30 >= areaHeight)
			{
				if (!steeringFromEdgeY)
				{
					steeringFromEdgeY = true;
					if (getCenterX() < areaWidth/2)
					{
						startAiTurn(0, 2);
					}
					else
					{
						startAiTurn(1, 2);
					}
				}

			}
			else if (getCenterY()-30 <= 0)
			{
				if (!steeringFromEdgeY)
				{
					steeringFromEdgeY = true;
					if (getCenterX() < areaWidth/2)
					{
						startAiTurn(1, 2);
					}
					else
					{
						startAiTurn(0, 2);
					}
				}
			}
			else
			{
				steeringFromEdgeY = false;
			}

			// Fire after staying in line with the opponent for a while
			if (isAligned())
			{
				fireTimer += elapsed;
				if (fireTimer >= 500 - (level * 10 > 300 ? 300 : level * 10))
				{
					fire();
					fireTimer = 0;
				}
			}
			else
			{
				fireTimer = 0;
			}
		}
	}

	/**
	 * Top-left corner of the image as drawn for the current heading, which bounds, centres and hit
	 * tests all use.
	 */
	private int getLeft()
	{
		return (posX+OFFSET_X[FRAME_ORDER[direction]]);
	}

	private int getTop()
	{
		return (posY+OFFSET_Y[FRAME_ORDER[direction]]);
	}

	/**
	 * Centre of the current frame image, the point shots aim at.
	 */
	private int getCenterX()
	{
		return
		(getLeft() + frameSizes[FRAME_ORDER[direction]][0]/2);
	}

	private int getCenterY()
	{
		return (getTop() + frameSizes[FRAME_ORDER[direction]][1]/2);
	}


	/**
	 * Layer-1 shots are drawn under the kart and layer-0 shots over it, with the hitbox alert in
	 * between.
	 */
	public final void draw(int elapsed)
	{
		// Draw hazards
		for (int i = 0; i < hazards.length; i++)
		{
			if (hazards[i][2] != -1)
			{
				if (hazards[i][4] == 1)
				{
					drawHazard(i,false);
				}
			}
		}

		// While dead the timer runs in 1200 ms cycles, and the kart is shown only in the second
		// half of each, giving a blink; after the seventh cycle respawn is called, at least 8.4 s
		// after destruction.
		if (!alive)
		{
			respawnTimer += elapsed;
		}

		if (alive || ( (respawnTimer >= 600) && (respawnTimer < 1200) ) )
		{
			graphics.drawImage(kartImages[FRAME_ORDER[direction]], posX+OFFSET_X[FRAME_ORDER[direction]], posY+OFFSET_Y[FRAME_ORDER[direction]]);
		}
		else if (respawnTimer >= 1200)
		{
			respawnBlinks++;
			respawnTimer = 0;
			if (respawnBlinks > 6)
			{
				respawnBlinks = 0;
				respawn();
			}
		}

		tryAlert();

		// Draw hazards
		for (int i = 0; i < hazards.length; i++)
		{
			if (hazards[i][2] != -1)
			{
				if (hazards[i][4] == 0)
				{
					drawHazard(i,false);
				}
			}
		}
	}

	/**
	 * Positions follow the kart's current drawn corner plus drift, with two side copies at plus
	 * and minus the spread, so the spawn effect moves with the kart. With effects false it draws
	 * images 6 and 7 for stages 1 and 2, 5 for stage 3 and 4 for stage 4, plus image 8 at the
	 * launched position from stage 3; stage 0 draws nothing. With effects true it draws impact
	 * images 0 to 3 for stages 6 to 9 at the launched position only.
	 */
	private void drawHazard(int i,boolean effects)
	{

		int stage = hazards[i][2];
		int hx = hazards[i][0]+hazards[i][7]+posX + OFFSET_X[FRAME_ORDER[direction]];
		int hy = hazards[i][1]+hazards[i][8]+posY + OFFSET_Y[FRAME_ORDER[direction]];

		int hx1 = hx + hazards[i][9];
		int hy1 = hy + hazards[i][10];
		int hx2 = hx - hazards[i][9];
		int hy2 = hy - hazards[i][10];

		if (!effects)
		{
			if (stage < 6)
			{
			// Early stages
			if ( (stage == 1) || (stage == 2) )
			{
			GameEngine.drawImage(graphics, hazardImages[6], hx, hy);
			GameEngine.drawImage(graphics, hazardImages[6], hx1, hy1);
			GameEngine.drawImage(graphics, hazardImages[6], hx2, hy2);

			if (stage == 2)
			{
			GameEngine.drawImage(graphics, hazardImages[7], hx, hy);
			GameEngine.drawImage(graphics, hazardImages[7], hx1, hy1);
			GameEngine.drawImage(graphics, hazardImages[7], hx2, hy2);
			}
			}
			else if (stage == 3)
			{
				GameEngine.drawImage(graphics, hazardImages[5], hx, hy);
				GameEngine.drawImage(graphics, hazardImages[5], hx1, hy1);
				GameEngine.drawImage(graphics, hazardImages[5], hx2, hy2);
			}
			else if (stage == 4)
			{
				GameEngine.drawImage(graphics, hazardImages[4], hx, hy);
				GameEngine.drawImage(graphics, hazardImages[4], hx1, hy1);
				GameEngine.drawImage(graphics, hazardImages[4], hx2, hy2);
			}

			if (stage > 2)
			{
				GameEngine.drawImage(graphics, hazardImages[8], hazards[i][11], hazards[i][12]);
				GameEngine.drawImage(graphics, hazardImages[8], hazards[i][11] + hazards[i][9], hazards[i][12] + hazards[i][10]);
				GameEngine.drawImage(graphics, hazardImages[8], hazards[i][11] - hazards[i][9], hazards[i][12] - hazards[i][10]);
			}
			}
		}

		// This block runs in both passes, so a stage 5 shot is drawn by both draw and
		// drawHazardEffects.
		if (stage > 4)
		{
		if (stage < 6)
		{
			GameEngine.drawImage(graphics, hazardImages[8], hazards[i][11], hazards[i][12]);
			GameEngine.drawImage(graphics, hazardImages[8], hazards[i][11] + hazards[i][9], hazards[i][12] + hazards[i][10]);
			GameEngine.drawImage(graphics, hazardImages[8], hazards[i][11] - hazards[i][9], hazards[i][12] - hazards[i][10]);
		}
		}

		if (effects)
		{
			if ( (stage > 5))
			{
				// Final stages
				if (stage == 6)
				{
					GameEngine.drawImage(graphics, hazardImages[0], hazards[i][11], hazards[i][12]);
				}
				else if (stage == 7)
				{
					GameEngine.drawImage(graphics, hazardImages[1], hazards[i][11], hazards[i][12]);
				}
				else if (stage == 8)
				{
					GameEngine.drawImage(graphics, hazardImages[2], hazards[i][11], hazards[i][12]);
				}
				else if (stage == 9)
				{
					GameEngine.drawImage(graphics, hazardImages[3], hazards[i][11], hazards[i][12]);
				}
			}

		}
	}

	/**
	 * Runs drawHazard's effects pass over every live slot, whatever its layer.
	 */
	public final void drawHazardEffects()
	{
		for (int i = 0; i < hazards.length; i++)
		{
			if (hazards[i][2] != -1)
			{
				drawHazard(i,true);
			}
		}
	}

	/**
	 * Only the player kart draws the alert, outlining the opponent's frame when it is in line
	 * ahead or behind.
	 */
	private void tryAlert()
	{
		int opposite = (direction+8)%16;
		if (overlapsOpponent(direction) || overlapsOpponent(opposite))
		{
			if (!isNpc)
			{
				opponent.drawHitbox();
			}
		}
	}

	private void drawHitbox()
	{

		graphics.setColor(Graphics.getColorOfName(4));
		graphics.drawRect(posX+OFFSET_X[FRAME_ORDER[direction]], posY+OFFSET_Y[FRAME_ORDER[direction]],frameSizes[FRAME_ORDER[direction]][0],frameSizes[FRAME_ORDER[direction]][1]);
	}

	/**
	 * The box centre uses the frame size for dir but the corner of the current heading; the test
	 * is a strict axis-aligned overlap with the opponent's drawn frame, so rectangles that only
	 * touch do not count.
	 */
	private boolean overlapsOpponent(int dir)
	{

		int centerX = getLeft() + frameSizes[FRAME_ORDER[dir]][0]/2;
		int centerY = getTop() + frameSizes[FRAME_ORDER[dir]][1]/2;

		int maxX = 0;
		int minX = 0;
		int maxY = 0;
		int minY = 0;

		if (centerX+HIT_BOXES[dir][0] > centerX+HIT_BOXES[dir][0]+HIT_BOXES[dir][2])
		{
			maxX = centerX+HIT_BOXES[dir][0];
			minX = centerX+HIT_BOXES[dir][0]+HIT_BOXES[dir][2];
		}
		else
		{
			minX = centerX+HIT_BOXES[dir][0];
			maxX = centerX+HIT_BOXES[dir][0]+HIT_BOXES[dir][2];
		}

		if (centerY+HIT_BOXES[dir][1] > centerY+HIT_BOXES[dir][1]+HIT_BOXES[dir][3])
		{
			maxY = centerY+HIT_BOXES[dir][1];
			minY = centerY+HIT_BOXES[dir][1]+HIT_BOXES[dir][3];
		}
		else
		{
			minY = centerY+HIT_BOXES[dir][1];
			maxY = centerY+HIT_BOXES[dir][1]+HIT_BOXES[dir][3];
		}

		if ( opponent.getLeft() < maxX && opponent.getLeft() +
			frameSizes[FRAME_ORDER[opponent.direction]][0] >
			minX && opponent.getTop() < maxY && opponent.getTop() +
			frameSizes[FRAME_ORDER[opponent.direction]][1] > minY )
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * The player can queue a turn only when none is pending; side 1 turns toward lower headings,
	 * side 0 toward higher.
	 */
	private void startTurn(int side)
	{
		if (pendingTurns == 0)
		{
			addTurn(side, 1);
		}
	}

	/**
	 * Each unit of count is two heading steps, and calls add to whatever is already pending.
	 */
	private void addTurn(int side, int count)
	{
		int turndir = 1;
		if (side == 0)
		{turndir = 2;}
		else
		{turndir = -2;}
		pendingTurns = pendingTurns + count * turndir;
	}

	// A way to vary the turning up a little
	private boolean extraTurn = false;
	/**
	 * Accepts a new turn when idle or on the same side as the previous one, so AI turns stack but
	 * never mix sides. extraTurn alternates: from false, chance(25) adds one unit and sets it,
	 * else chance(15) adds two; from true, chance(15) adds two, otherwise one is added and the
	 * flag clears.
	 */
	private void startAiTurn(int side, int count)
	{
		if ( (pendingTurns == 0) || (side == lastSide) )
		{

		lastSide = side;

		if (!extraTurn)
		{
			if (chance(25))
			{
				count++;
				extraTurn = true;
			}
			else if (chance(15))
			{
				count+=2;
			}
		}
		else
		{
			if (chance(15))
			{
				count+=2;
			}
			else
			{
				count++;
				extraTurn = false;
			}

		}

		addTurn(side, count);

		}
	}

	/**
	 * Succeeds for values 0 through percent, so chance(25) is true for 26 of the 100 possible
	 * values.
	 */
	private boolean chance(int percent)
	{
		if ( Math.abs(random.nextInt())%100 <= percent)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// Fires a hazard if the opponent is in line, forwards or backwards
	private void fire()
	{
		int opposite = (direction+8)%16;
		if (overlapsOpponent(direction))
		{
			spawnHazard(1);
		}
		else if (overlapsOpponent(opposite))
		{
			spawnHazard(0);
		}
	}

	private boolean isAligned()
	{
		int opposite = (direction+8)%16;
		if (overlapsOpponent(direction))
		{
			return true;
		}
		else if (overlapsOpponent(opposite))
		{
			return true;
		}
		return false;
	}

	// This spawns the hazard data
	private void spawnHazard(int side)
	{
		// Java's % keeps the sign, so the pending-turn test passes for even and odd negative
		// counts and fails only for odd positive ones. The first free one of the 10 slots is
		// taken, and ammo is spent before the search.
		int add = 0;
		if (side == 0) {add = 16;}
		if (
		(ammo != 0) &&
		((pendingTurns % 2) <= 0) &&
		opponent.alive )
		{

		ammo--;

		for (int i = 0; i < hazards.length; i++)
		{
			if (hazards[i][2] == -1)
			{
				// Row direction+add supplies spawn offset, layer, step and spread; columns 13 and
				// 14 record the opponent centre at fire time, and columns 17 and 18 record the
				// heading and side.
				hazards[i][0] = HAZARD_TYPES[direction+add][0];
				hazards[i][1] = HAZARD_TYPES[direction+add][1];
				hazards[i][4] = HAZARD_TYPES[direction+add][6];
				hazards[i][5] = HAZARD_TYPES[direction+add][2];
				hazards[i][6] = HAZARD_TYPES[direction+add][3];
				hazards[i][9] = HAZARD_TYPES[direction+add][4];
				hazards[i][10] = HAZARD_TYPES[direction+add][5];
				hazards[i][2] = 0;
				hazards[i][7] = 0;
				hazards[i][8] = 0;
				hazards[i][11] = 0;
				hazards[i][12] = 0;
				hazards[i][13] = opponent.getCenterX();
				hazards[i][14] = opponent.getCenterY();
				hazards[i][17] = direction;
				hazards[i][18] = side;
				break;
			}
		}
		}
	}

	// Handle button presses
	public final void handleKey(int key)
	{
		// Key codes 20, 18 and 16 fire and turn only while unpaused; 21 toggles pause even while
		// paused, and 22 asks to quit only when unpaused.
		if (!paused)
		{
		if (key == 20)
		{
			fire();
		}

		if (key == 18)
		{
			startTurn(1);
		}

		if (key == 16)
		{
			startTurn(0);
		}
		}

		// Toggle pause
		if (key == 21)
		{
			if (!paused)
			{
				paused = true;
			}
			else
			{
				paused = false;
			}
		}

		// Quit after confirmation, submitting the score
		if (key == 22)
		{
			// A dialog result of 4 is taken as confirmation; the score is submitted and the engine
			// flags end the loop and request exit.
			if (
			(!paused) &&
			(GameEngine.showDialog("",GameEngine.texts[13],3) == 4) )
			{
			GameEngine.submitScore(score);
			GameEngine.running = false;
			GameEngine.exitRequested = true;
			}
		}
	}
}
