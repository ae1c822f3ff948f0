/*
 * Runs one level of a chain-shooting ball game. Coloured balls advance along a path of tile
 * points, the player aims a launcher and fires balls into the chain, and three or more touching
 * balls of one type are destroyed. The chain is a Vector of Block records whose offset indexes the
 * path arrays tileXs and tileYs. The find*Run methods turn the chain into index ranges (forward,
 * backward, gap, retreat, insert, destroy), which the advance and pullBack methods then move.
 * update calls step while playing, and step drives a phase machine through aiming, flight,
 * insertion, destruction and closing gaps; paint draws the board and also adds explosion points to
 * the score. Field initializers read the static level, so level must be set before an instance is
 * made.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BallGame implements Updatable {
	/**
	 * When set, drawLauncher also outlines the bounds of the ball in flight.
	 */
	public static boolean debugDraw = false;

	//level selection
	public static int level;
	/**
	 * Running total carried across levels; cleared when the player quits from the pause prompt or
	 * continues after a loss, while levelScore counts only this board.
	 */
	public static int score;
	/**
	 * Raised to score after each playing frame in update; nothing in this class lowers it.
	 */
	public static int highScore;
	/**
	 * When set, a cleared board is refilled by initBlocks instead of ending, and update's state 1
	 * saves the board score and leaves for screen 2 without waiting for a key.
	 */
	public static boolean loopLevels;

	/**
	 * Slot 0 holds the launch sound and slot 1 the touch sound, filled by loadSounds; playSound
	 * assumes both are loaded.
	 */
	public static Sound[] sounds = new Sound[2];
	
	/**
	 * offsetX, offsetY and the screen size centre the result images and prompts drawn in paint.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	public int screenWidth = Engine.screenWidth;
	public int screenHeight = Engine.screenHeight;

	/**
	 * 0 while playing, 1 after the board is cleared (win image), 2 after the chain runs off the
	 * path (lose image); update and paint both switch on it.
	 */
	public int state = 0;
	
	//flash screen
	public int flashMode = 0;
	/**
	 * flashMode is 1 after a bomb is destroyed and 2 after a freeze block is; while it is 2,
	 * phases 0 and 1 stop advancing the chain. step tests flashTimer before decrementing it and
	 * clears the mode once the old value is below zero, so a timer of 60 holds the freeze for 61
	 * more frames.
	 */
	public int flashTimer = 0;

	//special effects
	public Sprite effectSprite;
	
	/**
	 * Number of ball types, indexed by level. Every entry is at most four, which the four-frame
	 * effect sequences in drawBlocks rely on.
	 */
	public final int[] ballCounts = {2, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,};
	
	public Random random = new Random();
	//level configuration
	public int ballTypeCount = this.ballCounts[this.level];
	/**
	 * Points scored on this board only; update compares it with SaveData.levelScores to keep the
	 * best.
	 */
	public int levelScore = 0;
	
	/**
	 * lastGain is added to score on each of the seven explosion frames; comboCount counts the
	 * destroys of the current shot and its chain reactions, and is reset when play returns to
	 * phase 0.
	 */
	public int lastGain = 0;
	public int comboCount = 0;

	//local images
	public ImageBank resultImages;
	/**
	 * Pre-rendered map drawn first in paint, so everything else is layered over it.
	 */
	public Image background;
	
	/**
	 * One sprite per ball type; a Block's ballType indexes it directly.
	 */
	public Sprite[] ballSprites = new Sprite[this.ballTypeCount];
	/**
	 * Number of path points. A Block's offset addresses tileTypes, tileXs and tileYs only while 0
	 * <= offset < mapWidth; negative offsets are balls not yet on the path.
	 */
	public int mapWidth;
	/**
	 * Screen coordinates of each path point, read from the map data in the constructor.
	 */
	public short[] tileXs;
	public short[] tileYs;
	/**
	 * Per path point, selects which of the sixteen four-frame ball sequences is shown there.
	 */
	public byte[] tileTypes;

	/**
	 * The chain, front first: index 0 is a sentinel with ballType -1 that is never drawn, hit or
	 * matched, and offsets fall toward the rear. Neighbours exactly 12 apart touch, and a larger
	 * difference is a gap.
	 */
	public Vector blocks = new Vector(80, 160);

	/**
	 * Distance the forward run moves per frame in phases 0 and 1. It starts at 16 so new balls
	 * rush in, then drops by one every fourth frame until it is 1; in phase 6 it grows by one each
	 * frame instead.
	 */
	public int stepSize;
	/**
	 * forwardHead..forwardTail is the rearmost run, the one pushed along the path;
	 * backwardHead..backwardTail is the frontmost run, from block 0 to the first gap.
	 */
	public int forwardHead;
	public int forwardTail;
	public int backwardHead;
	public int backwardTail;
	
	// steps used while pulling the gap run back
	public int slideCounter;
	
	// run in front of a gap whose neighbours match
	public int gapRunHead;
	public int gapRunTail;
	
	// steps left for pulling the retreating run back
	public int pendingSteps;
	
	// run that is pulled back after a match
	public int retreatHead;
	public int retreatTail;
	
	// head and tail insert position
	public int insertHead;
	public int insertTail;
	public int hitSide;
	
	// destroy block set
	public int destroyHead;
	public int destroyTail;
	
	public Sprite explosionSprite;
	/**
	 * Explosion animation frame 0..6. Integer.MAX_VALUE before the first destroy, so nothing is
	 * drawn and step's cleared-board test is not held back.
	 */
	public int explodeFrame = Integer.MAX_VALUE;
	public int explodeCount = 0;
	/**
	 * Screen points of destroyed balls, filled by destroyRange and drawn by drawExplosions.
	 */
	public int[][] explodeCoords = new int[80][2];
	
	public Sprite launcherSprite;

	/**
	 * Phase of step: 0 aiming, 1 ball in flight, 2 insertion, 3 gap run sliding back, 4 destroying
	 * across a closed gap, 5 retreat run settling, 6 chain running off the end.
	 */
	public int phase = 0;
	/**
	 * Counts 12 down by 2 in phase 2, so insertion takes six frames.
	 */
	public int attackTimer = 0;
	
	// aiming ray
	public int ballColor;
	/**
	 * Launcher position in pixels; ballColor above is the next ball shown at the launcher.
	 */
	public int launchX;
	public int launchY;
	/**
	 * Aim direction in degrees, kept in 0..359 by rotate.
	 */
	public int angle;
	/**
	 * aimEnd is the arrow tip aimLength pixels out, aimRight and aimLeft are the barbs aimSpread
	 * degrees to either side, and aimDx, aimDy are a quarter of the arrow, used to step the
	 * repeated chevrons.
	 */
	public int aimLength;
	public int aimEndX;
	public int aimEndY;
	public int aimRightX;
	public int aimRightY;
	public int aimLeftX;
	public int aimLeftY;
	public int aimSpread;
	public int aimDx;
	public int aimDy;
	
	// shooting projectile
	public int currentBall;
	/**
	 * cursorX and cursorY hold the flying ball in 1/256 pixel units, so dividing by 256 gives
	 * pixels; velX and velY are added each frame in the same units. touchIndex is the block the
	 * shot hit.
	 */
	public int cursorX;
	public int cursorY;
	public int velX;
	public int velY;
	public int touchIndex;
	
	// system values
	public int frameCounter = 0;
	/**
	 * The score line shows while this is below 20; starting at 70 hides it until drawExplosions
	 * resets it.
	 */
	public int messageTimer = 70;
	/**
	 * Aim arrow colour, picked by ballColor modulo 6.
	 */
	public final int[] lineColors = {0xff0000FF, 0xff00ff00, 0xffff00ff, 0xffff0000, 0xffffffff, 0xffffff00};
	public int[] bgColors = {-13192960, -8355776, -3029841, -2557956};

	
	/**
	 * Fills the chain with 80 blocks spaced 12 apart behind the path start (offsets 0, -12, -24
	 * ...), so all but the sentinel begin off the path and roll in. The bomb test hits about one
	 * block in 50. The freeze test overrides it and hits about one in 20, since Java's remainder
	 * of a negative int is never positive. Finally it resets the run ranges and the entry speed.
	 */
	private void initBlocks() {
		this.blocks.removeAllElements();
		for (int i = 0; i < 80; i++) {
			if (i == 0) {
				this.blocks.addElement(new Block(0 - i * 12, -1));
			} else {
				Block b = new Block(0 - i * 12, Math.abs(this.random.nextInt() % this.ballSprites.length));
				int mark = this.random.nextInt() % 50;
				if (mark == 0) {
					b.kind = 1;
				}
				mark = this.random.nextInt() % 10;
				if (mark == 1) {
					b.kind = 2;
				}
				this.blocks.addElement(b);
			}
		}
		this.findForwardRun();
		this.findBackwardRun();
		this.stepSize = 16;
	}

	/**
	 * Scans from the rear for the last gap; the blocks behind it form the forward run. With no gap
	 * the whole chain, block 0 included, is the run, so advanceForward moves everything.
	 */
	private void findForwardRun() {
		for (int i = this.blocks.size() - 1; i >= 1; i--) {
			if (((Block) this.blocks.elementAt(i - 1)).offset - ((Block) this.blocks.elementAt(i)).offset > 12) {
				this.forwardHead = i;
				this.forwardTail = this.blocks.size() - 1;
				return;
			}
		}
		this.forwardHead = 0;
		this.forwardTail = this.blocks.size() - 1;
	}

	/**
	 * Finds the first gap from the front. backwardHead is always 0, and with no gap the run covers
	 * the whole chain.
	 */
	private void findBackwardRun() {
		for (int i = 1; i < this.blocks.size(); i++) {
			if (((Block) this.blocks.elementAt(i - 1)).offset - ((Block) this.blocks.elementAt(i)).offset > 12) {
				this.backwardHead = 0;
				this.backwardTail = i - 1;
				return;
			}
		}
		this.backwardHead = 0;
		this.backwardTail = this.blocks.size() - 1;
	}

	private boolean findMatchingGap() {
		int start = 0;
		for (int i = 1; i < this.blocks.size(); i++) {
			if (((Block) this.blocks.elementAt(i - 1)).offset - ((Block) this.blocks.elementAt(i)).offset > 12) {
				// Finds the first gap whose two sides share a ball type, and gapRunHead..gapRunTail is the
				// run in front of it. With none, both are set to size, so the result must be
				// checked before they are used.
				if (((Block) this.blocks.elementAt(i - 1)).ballType == ((Block) this.blocks.elementAt(i)).ballType) {
					this.gapRunHead = start;
					this.gapRunTail = i - 1;
					return true;
				}
				start = i;
			}
		}
		this.gapRunHead = this.blocks.size();
		this.gapRunTail = this.blocks.size();
		return false;
	}

	/**
	 * Extends from selectedIndex toward the rear until the next gap, giving the run that
	 * pullBackRetreat moves.
	 */
	private void findRetreatRun(int selectedIndex) {
		for (int i = selectedIndex; i < this.blocks.size() - 1; i++) {
			if (((Block) this.blocks.elementAt(i)).offset - ((Block) this.blocks.elementAt(i + 1)).offset > 12) {
				this.retreatHead = selectedIndex;
				this.retreatTail = i;
				return;
			}
		}
		this.retreatHead = selectedIndex;
		this.retreatTail = this.blocks.size() - 1;
	}
	
	/**
	 * Walks from attackIndex toward the front to the gap before it, so insertHead is the first
	 * block of the hit run and insertTail the hit block. These are the blocks pushed forward to
	 * open room behind the hit block.
	 */
	private void findInsertRun(int attackIndex) {
		for (int i = attackIndex; i >= 1; i--) {
			if (((Block) this.blocks.elementAt(i - 1)).offset - ((Block) this.blocks.elementAt(i)).offset > 12) {
				this.insertHead = i;
				this.insertTail = attackIndex;
				return;
			}
		}
		this.insertHead = 0;
		this.insertTail = attackIndex;
	}
	
	/**
	 * Grows outward from selectedIndex while neighbours share its ballType, giving an inclusive
	 * range; destroyTail - destroyHead > 1 then means three or more. Example: types A B B B C with
	 * selectedIndex on the middle B give 1..3. Only ballType is compared, not offsets.
	 */
	private void findDestroyRange(int selectedIndex) {
		int head = selectedIndex - 1;
		int tail = selectedIndex + 1;
		byte ballType = ((Block) this.blocks.elementAt(selectedIndex)).ballType;
		while (head >= 0 && ballType == ((Block) this.blocks.elementAt(head)).ballType) {
			head--;
		}
		while (tail <= this.blocks.size() - 1 && ballType == ((Block) this.blocks.elementAt(tail)).ballType) {
			tail++;
		}
		this.destroyHead = head + 1;
		this.destroyTail = tail - 1;
	}

	// absolute offset difference of two blocks, Integer.MAX_VALUE if an index is out of range
	private int offsetDistance(int first, int second) {
		if (first >= 0 && first < this.blocks.size() && second >= 0 && second < this.blocks.size()) {
			return Math.abs(((Block) this.blocks.elementAt(first)).offset - ((Block) this.blocks.elementAt(second)).offset);
		}
		return Integer.MAX_VALUE;
	}

	// signed offset difference of two blocks, Integer.MAX_VALUE if an index is out of range
	private int offsetDifference(int first, int second) {
		if (first >= 0 && first < this.blocks.size() && second >= 0 && second < this.blocks.size()) {
			return ((Block) this.blocks.elementAt(first)).offset - ((Block) this.blocks.elementAt(second)).offset;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Moves the forward run by i. If its head came within 12 of the block ahead, it pulls the run
	 * back to exactly 12 and recomputes it, which now joins the run ahead. Example: head moved to
	 * 98 with the block ahead at 108 gives s 10, so the run drops back 2 to 96. With forwardHead
	 * 0, offsetDistance returns Integer.MAX_VALUE and no correction is made.
	 */
	private void advanceForward(int i) {
		for (int x = this.forwardHead; x <= this.forwardTail; x++) {
			((Block) this.blocks.elementAt(x)).offset += i;
		}
		int s = this.offsetDistance(this.forwardHead, this.forwardHead - 1);
		if (s < 12) {
			for (int x = this.forwardHead; x <= this.forwardTail; x++) {
				((Block) this.blocks.elementAt(x)).offset -= 12 - s;
			}
			this.findForwardRun();
		}
	}
	
	/**
	 * Pushes the hit run forward by i. If that leaves its head closer than 12 to the block ahead,
	 * every block in front is pushed by the shortfall instead of holding the run back. The run is
	 * then recomputed, so later calls push the merged run.
	 */
	private void advanceInsert(int i) {
		int j;
		for (j = this.insertHead; j <= this.insertTail; j++) {
			((Block) this.blocks.elementAt(j)).offset += i;
		}
		j = this.offsetDistance(this.insertHead, this.insertHead - 1);
		if (j < 12) {
			for (int x = 0; x <= this.insertHead - 1; x++) {
				((Block) this.blocks.elementAt(x)).offset += 12 - j;
			}
			this.findInsertRun(this.insertTail);
		}
	}
	
	//following move
	private boolean pullBackGap(int i) {
		// Moves the run ahead of the gap back toward the rear by i; phase 3 passes a growing
		// count, so the slide accelerates.
		for (int x = this.gapRunHead; x <= this.gapRunTail; x++) {
			((Block) this.blocks.elementAt(x)).offset -= i;
		}
		int s = this.offsetDifference(this.gapRunTail, this.gapRunTail + 1);
		// s is signed, so an overshoot past the block behind is also corrected back to exactly 12.
		// For example, gapRunTail at 40 over a block at 30 becomes 42. True reports contact.
		if (s < 12) {
			for (int x = this.gapRunHead; x <= this.gapRunTail; x++) {
				((Block) this.blocks.elementAt(x)).offset += 12 - s;
			}
			return true;
		}
		return false;
	}
	
	//SELF MOVE
	private boolean pullBackRetreat(int i) {
		for (int x = this.retreatHead; x <= this.retreatTail; x++) {
			((Block) this.blocks.elementAt(x)).offset -= i;
		}
		int s = this.offsetDifference(this.retreatTail, this.retreatTail + 1);
		if (s < 12) {
			for (int x = this.retreatHead; x <= this.retreatTail; x++) {
				((Block) this.blocks.elementAt(x)).offset += 12 - s;
			}
			this.findRetreatRun(this.retreatHead);
			return true;
		}
		return false;
	}
	
	private void removeBlock(int index) {
		this.blocks.removeElementAt(index);
	}
	
	/**
	 * Creates a plain block; index must keep the Vector ordered front to back by offset.
	 */
	private void insertBlock(int ballType, int index, int offset) {
		this.blocks.insertElementAt(new Block(offset, ballType), index);
	}
	
	/**
	 * Draws blocks on the path from rear to front, so front balls overlap rear ones; block 0 and
	 * off-path offsets are skipped. Bombs use effect sequence 1 and freeze blocks sequence 0, with
	 * ballType picking the frame. Plain balls take their sequence from the path tile's type and
	 * their frame from offset % 4, so the image cycles as the ball moves.
	 */
	private void drawBlocks(Graphics g) {
		for (int i = this.blocks.size() - 1; i >= 1; i--) {
			if (((Block) this.blocks.elementAt(i)).offset >= 0 && ((Block) this.blocks.elementAt(i)).offset < this.mapWidth) {
				switch (((Block) this.blocks.elementAt(i)).kind) {
				case 1:
					this.effectSprite.setFrame(1, ((Block) this.blocks.elementAt(i)).ballType);
					this.effectSprite.setPosition(this.tileXs[((Block) this.blocks.elementAt(i)).offset], this.tileYs[((Block) this.blocks.elementAt(i)).offset]);
					this.effectSprite.draw(g);
					break;
				case 2:
					this.effectSprite.setFrame(0, ((Block) this.blocks.elementAt(i)).ballType);
					this.effectSprite.setPosition(this.tileXs[((Block) this.blocks.elementAt(i)).offset], this.tileYs[((Block) this.blocks.elementAt(i)).offset]);
					this.effectSprite.draw(g);
					break;
				default:
					this.ballSprites[((Block) this.blocks.elementAt(i)).ballType].setFrame(this.tileTypes[((Block) this.blocks.elementAt(i)).offset], ((Block) this.blocks.elementAt(i)).offset % 4);
					this.ballSprites[((Block) this.blocks.elementAt(i)).ballType].setPosition(this.tileXs[((Block) this.blocks.elementAt(i)).offset], this.tileYs[((Block) this.blocks.elementAt(i)).offset]);
					this.ballSprites[((Block) this.blocks.elementAt(i)).ballType].draw(g);
					break;
				}
			}
		}
	}
	
	/**
	 * Runs inside paint. While explodeFrame is below 7, it draws every recorded explosion with the
	 * gain, advances one frame and adds lastGain to both score totals, so one destroy earns seven
	 * times lastGain. Example: three balls on the first destroy give lastGain 3 and 21 points.
	 * Resetting messageTimer keeps the score visible for about 20 frames after the explosion ends.
	 */
	private void drawExplosions(Graphics g) {
		if (this.explodeFrame < 7) {
			this.messageTimer = 0;
			for (int i = 0; i < this.explodeCount; i++) {
				this.explosionSprite.setFrame(0, this.explodeFrame);
				this.explosionSprite.setPosition(this.explodeCoords[i][0], this.explodeCoords[i][1]);
				this.explosionSprite.draw(g);
				TextRenderer.drawString(g, new StringBuffer().append(this.lastGain).toString(), this.explodeCoords[i][0], this.explodeCoords[i][1], -256, -16777216, 16 | 253440);
			}
			this.explodeFrame++;
			score += this.lastGain;
			this.levelScore += this.lastGain;
		}
		this.drawScore(g);
	}

	/**
	 * Counts messageTimer up on each call until it reaches 20, after which the line stays hidden
	 * until the next reset.
	 */
	public final void drawScore(Graphics g) {
		if (this.messageTimer < 20) {
			this.messageTimer++;
			TextRenderer.drawString(g, new StringBuffer("分数:").append(score).append(" 最高记录:").append(highScore).toString(), 1, 1, -256 + (this.frameCounter * 8) % 256, -16777216, 16);
		}
	}
	
	/**
	 * Advances the game one frame: it applies aim rotation, expires the flash, checks for a
	 * cleared board or the chain reaching the path end, then runs the current phase. Early returns
	 * skip the frameCounter increment at the end.
	 */
	public final void step() {
		// 2, 4, UP or LEFT
		if (Engine.isHeld(20500)) {
			rotate(4);
		}
		// 6, 8, DOWN or RIGHT
		if (Engine.isHeld(41280)) {
			rotate(-4);
		}
		if (this.flashTimer-- < 0) {
			this.flashMode = 0;
		}
		// Only the sentinel left means the board is cleared; waiting for explodeFrame lets the
		// last explosion play out first.
		if (this.blocks.size() <= 1 && this.explodeFrame >= 7) {
			if (loopLevels) {
				this.initBlocks();
				return;
			}
			this.state = 1;
			return;
		} else if (this.phase != 6 && Math.abs(((Block) this.blocks.elementAt(0)).offset) >= this.mapWidth) {
			this.stepSize = 1;
			this.phase = 6;
		}
		switch (this.phase) {
		case 0:
			if (this.flashMode != 2) {
				// Entry slowdown from 16, one less every fourth frame, reaching 1 after 15
				// decrements.
				if (this.frameCounter % 4 == 0 && this.stepSize > 1) {
					this.stepSize--;
				}
				this.advanceForward(this.stepSize);
			}
			// 5 or FIRE
			if (Engine.isPressed(262176)) {
				fire();
				playSound(0);
			}
            if (Engine.isTapped()) {//触发屏幕事件，发射小球,touch screen to shoot
            	playSound(0);
    			fireAt(Engine.touchX, Engine.touchY);
            }
			break;
		case 1:
			if (this.flashMode != 2) {
				if (this.frameCounter % 4 == 0 && this.stepSize > 1) {
					this.stepSize--;
				}
				this.advanceForward(this.stepSize);
			}
			// Moves the shot one frame and tests for a hit. On a hit the move is undone, so
			// insertion starts from just outside the chain.
			this.moveShot(1);
			this.touchIndex = findHitBlock();
			if (this.touchIndex >= 0) {
				moveShot(-1);
				findInsertRun(this.touchIndex);
				this.attackTimer = 12;
				this.phase = 2;
				playSound(1);
				return;
			} else if (this.cursorX / 256 < 0 || this.cursorY / 256 < 0 || this.cursorX / 256 > Engine.maxTileX || this.cursorY / 256 > Engine.maxTileY) {
				this.phase = 0;
				this.cursorX = this.launchX * 256;
				this.cursorY = this.launchY * 256;
				this.velX = 0;
				this.velY = 0;
				this.currentBall = this.ballColor;
				break;
			}
			break;
		case 2:
			// Over six frames (attackTimer 12, 10, ..., 2) the hit run is pushed 2 each time, 12
			// in all, exactly one ball spacing. Meanwhile the flying ball halves its distance to
			// the target point and snaps onto it on the last frame.
			if (this.attackTimer >= 1) {
				this.attackTimer -= 2;
				advanceInsert(2);
				if (this.hitSide == 0) {
					approachTile(((Block) this.blocks.elementAt(this.touchIndex)).offset - 12);
					if (this.attackTimer == 0) {
						snapToTile(((Block) this.blocks.elementAt(this.touchIndex)).offset - 12);
					}
				} else {
					approachTile(((Block) this.blocks.elementAt(this.touchIndex + 1)).offset + 12);
					if (this.attackTimer == 0) {
						snapToTile(((Block) this.blocks.elementAt(this.touchIndex + 1)).offset + 12);
					}
				}
				break;
			}
			// hitSide 0 places the new ball 12 behind the hit block; hitSide 1 places it 12 ahead
			// of the block behind the gap. Either way it goes in at index touchIndex+1, between
			// the two.
			if (this.hitSide == 0) {
				insertBlock(this.currentBall, this.touchIndex + 1, ((Block) this.blocks.elementAt(this.touchIndex)).offset - 12);
			} else {
				insertBlock(this.currentBall, this.touchIndex + 1, ((Block) this.blocks.elementAt(this.touchIndex + 1)).offset + 12);
			}
			// Three or more of one type, counting the new ball, are destroyed at once. The runs
			// are then recomputed, and if a gap now has the same type on both sides, phase 3 pulls
			// the front part back to close it.
			findDestroyRange(this.touchIndex + 1);
			if (this.destroyTail - this.destroyHead > 1) {
				this.destroyRange();
			}
			this.findForwardRun();
			this.findBackwardRun();
			if (findMatchingGap()) {
				this.slideCounter = 0;
				this.phase = 3;
			} else {
				this.phase = 0;
				this.comboCount = 0;
			}
			// The next ball waits at the launcher with the colour that fire or fireAt picked.
			this.cursorX = this.launchX * 256;
			this.cursorY = this.launchY * 256;
			this.velX = 0;
			this.velY = 0;
			this.currentBall = this.ballColor;
			break;
		case 3:
			// slideCounter is passed before it increments, so the run moves 0, 1, 2 ... per frame;
			// pendingSteps keeps the count reached, and phase 5 uses it to ease the retreat run.
			if (pullBackGap(this.slideCounter++)) {
				this.pendingSteps = this.slideCounter;
				this.slideCounter = 0;
				// gapRunTail now touches the block behind. Three or more of one type across the join
				// are destroyed in phase 4.
				this.findDestroyRange(this.gapRunTail);
				if (this.destroyTail - this.destroyHead > 1) {
					this.phase = 4;
					break;
				}
				this.findForwardRun();
				this.findBackwardRun();
				// No match at the join, so the blocks from gapRunHead to the next gap settle back
				// as the retreat run.
				this.findRetreatRun(this.gapRunHead);
				this.phase = 5;
				playSound(1);
				break;
			}
			break;
		case 4:
			// Destroying across the join reopens a gap; the retreat run becomes the one just
			// behind the front run.
			this.destroyRange();
			this.findForwardRun();
			this.findBackwardRun();
			this.findRetreatRun(this.backwardTail + 1);
			this.phase = 5;
			break;
		case 5:
			// Counts pendingSteps down, moving the retreat run pendingSteps/2 each frame. Example:
			// pendingSteps 5 moves 2, 1, 1, 0 over four frames and decides on the fifth.
			// Afterwards another matching gap starts a new chain reaction in phase 3; otherwise
			// play returns to aiming and the combo resets.
			if (--this.pendingSteps > 0) {
				pullBackRetreat(this.pendingSteps / 2);
				break;
			} else if (findMatchingGap()) {
				this.slideCounter = 0;
				this.phase = 3;
			} else {
				this.phase = 0;
				this.comboCount = 0;
			}
			this.cursorX = this.launchX * 256;
			this.cursorY = this.launchY * 256;
			this.velX = 0;
			this.velY = 0;
			this.currentBall = this.ballColor;
			break;
		case 6:
			// stepSize++ passes the old value, so the chain speeds up by one each frame. Once the
			// rearmost block passes the end, the board is emptied and state becomes 1 when
			// loopLevels is set, else 2.
			advanceForward(this.stepSize++);
			if (((Block) this.blocks.elementAt(this.blocks.size() - 1)).offset >= this.mapWidth) {
				this.blocks.removeAllElements();
				if (loopLevels) {
					this.state = 1;
					return;
				}
				this.state = 2;
				return;
			}
			break;
		}
		this.frameCounter++;
	}
	
	/**
	 * Removes destroyTail..destroyHead and records their screen points for the explosion. Scanning
	 * from the rear, the first bomb found instead removes up to ten blocks around it (indices i+5
	 * down to i-4) and ends the scan. Removal goes from higher to lower index, so indices still to
	 * visit keep their meaning. Block 0 and off-path blocks are not removed here.
	 */
	private void destroyRange() {
        this.explodeCount = 0;
        this.explodeFrame = 0;
        boolean markedEliminated = false;
        for (int i = this.destroyTail; i >= this.destroyHead; i--) {//清除小球
            if (((Block) this.blocks.elementAt(i)).kind == 1) {
            	this.flashMode = 1;
                this.flashTimer = 0;
            	for (int k = i + 5; k > i - 5; k--) {
                    if (k < this.blocks.size() && k > 0 && ((Block) this.blocks.elementAt(k)).offset >= 0 && ((Block) this.blocks.elementAt(k)).offset < this.mapWidth) {
                        this.explodeCoords[this.explodeCount][0] = this.tileXs[((Block) this.blocks.elementAt(k)).offset];
                        this.explodeCoords[this.explodeCount][1] = this.tileYs[((Block) this.blocks.elementAt(k)).offset];
                        removeBlock(k);
                        this.explodeCount++;
                    }
                }
                markedEliminated = true;
                break;
            }
        }
        if (!markedEliminated) {// remove the matched run
            for (int i = this.destroyTail; i >= this.destroyHead; i--) {
            	if (i < this.blocks.size() && i > 0) {
                    // A freeze block in the range stops the chain for the 60-frame flash.
                    if (((Block) this.blocks.elementAt(i)).kind == 2) {//冻结小球时闪光
                    	this.flashMode = 2;
                        this.flashTimer = 60;
                    }
                    if (((Block) this.blocks.elementAt(i)).offset >= 0 && ((Block) this.blocks.elementAt(i)).offset < this.mapWidth) {
                        this.explodeCoords[this.explodeCount][0] = this.tileXs[((Block) this.blocks.elementAt(i)).offset];
                        this.explodeCoords[this.explodeCount][1] = this.tileYs[((Block) this.blocks.elementAt(i)).offset];
                        removeBlock(i);
                        this.explodeCount++;
                    }
                }
            }
        }
        // If a gap opened behind block 0, the sentinel is moved to 24 ahead of the new front ball
        // so it keeps leading the chain.
        if (this.blocks.size() > 1 && Math.abs(((Block) this.blocks.elementAt(0)).offset - ((Block) this.blocks.elementAt(1)).offset) > 12) {
        	((Block) this.blocks.elementAt(0)).offset = ((Block) this.blocks.elementAt(1)).offset + 24;
        }
        // The touch sound plays only for destroys after the first one of a shot.
        if (this.comboCount > 0) {
        	playSound(1);
        }
        this.comboCount++;
        // Gain per explosion frame is balls removed times combo depth; for example, four balls on
        // the second link give 8, which drawExplosions adds seven times.
        this.lastGain = this.explodeCount * this.comboCount;
    }
	
	/**
	 * Adds i degrees and wraps into 0..359: 358 + 4 gives 2, and 2 - 4 gives -2, which becomes
	 * 358. dirX and dirY are multiplied by a length and divided by 256, so the tip lands aimLength
	 * pixels out.
	 */
	private void rotate(int i) {
		this.angle += i;
		if (this.angle < 0) {
			this.angle = this.angle + 360;
		}
		this.angle %= 360;
		this.aimEndX = this.launchX + ((MathUtil.dirX(this.angle) * this.aimLength) / 256);
		this.aimEndY = this.launchY + ((MathUtil.dirY(this.angle) * this.aimLength) / 256);
		updateAimArrow();
	}

	private int findHitBlock() {
		int x = this.cursorX / 256;
		int y = this.cursorY / 256;
		int top = (y - 12) - 6;
		int bottom = (y + 12) + 6;
		int left = (x - 12) - 6;
		int right = (x + 12) + 6;
		// Scanning from the rear, the rearmost overlapped block wins, and block 0 is never tested.
		// Blocks within 12 of either end of the path are not hit, as the points 12 either side are
		// read. The box of 18 each way filters cheaply before the 8 by 8 intersection.
		for (int i = this.blocks.size() - 1; i >= 1; i--) {
			if (((Block) this.blocks.elementAt(i)).offset >= 12 && ((Block) this.blocks.elementAt(i)).offset < this.mapWidth - 12 && this.tileXs[((Block) this.blocks.elementAt(i)).offset] > left && this.tileXs[((Block) this.blocks.elementAt(i)).offset] < right && this.tileYs[((Block) this.blocks.elementAt(i)).offset] > top && this.tileYs[((Block) this.blocks.elementAt(i)).offset] < bottom && MathUtil.intersects(x - 6 - 4, y - 6 - 4, 8, 8, this.tileXs[((Block) this.blocks.elementAt(i)).offset] - 6 - 4, this.tileYs[((Block) this.blocks.elementAt(i)).offset] - 6 - 4, 8, 8)) {
				// Picks the insertion side by comparing the shot's squared distance to the path
				// points 12 ahead and 12 behind the hit block. Nearer the point ahead, it returns
				// i - 1 so the ball goes in front of block i; if a gap lies there, hitSide 1 makes
				// phase 2 place it against block i rather than behind block i-1. Otherwise it
				// returns i, placing the ball behind block i.
				this.hitSide = 0;
				int x1 = Math.abs(this.tileXs[((Block) this.blocks.elementAt(i)).offset + 12] - x);
				int y1 = Math.abs(this.tileYs[((Block) this.blocks.elementAt(i)).offset + 12] - y);
				int x2 = Math.abs(this.tileXs[((Block) this.blocks.elementAt(i)).offset - 12] - x);
				int y2 = Math.abs(this.tileYs[((Block) this.blocks.elementAt(i)).offset - 12] - y);
				if ((x1 * x1) + (y1 * y1) < (x2 * x2) + (y2 * y2)) {
					if (Math.abs(((Block) this.blocks.elementAt(i - 1)).offset - ((Block) this.blocks.elementAt(i)).offset) > 12) {
						this.hitSide = 1;
					}
					return i - 1;
				}
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Starts a flight along the aim angle at 8 pixels per frame (dirX times 8 in 1/256 pixel
	 * units) with the loaded ball, then loads the next colour.
	 */
	private void fire() {
		this.phase = 1;
		this.velX = MathUtil.dirX(this.angle) * 8;
		this.velY = MathUtil.dirY(this.angle) * 8;
		this.currentBall = this.ballColor;
		// The next colour comes from a random block other than block 0, so only colours still in
		// the chain appear. 1 + |r % (size-1)| lies in 1..size-1 and needs at least two blocks;
		// with block 0 alone, while the last balls explode, the colour stays.
		if (this.blocks.size() > 1) {
			this.ballColor = ((Block) this.blocks.elementAt(1 + Math.abs(this.random.nextInt() % (this.blocks.size() - 1)))).ballType;
		}
	}
	
	/**
	 * Aims at a touch point instead. Velocity is the offset from the launcher times 16 in 1/256
	 * units, so each frame covers 1/16 of it and the ball reaches the tapped point after 16 frames
	 * whatever the distance. Example: a tap 80 pixels to the right moves 5 pixels per frame.
	 */
	private void fireAt(int x, int y) {
		this.phase = 1;
		this.velX = (x - this.launchX) * 16;
		this.velY = (y - this.launchY) * 16;
		this.currentBall = this.ballColor;
		if (this.blocks.size() > 1) {
			this.ballColor = ((Block) this.blocks.elementAt(1 + Math.abs(this.random.nextInt() % (this.blocks.size() - 1)))).ballType;
		}
	}
	
	/**
	 * i is 1 to step the shot forward or -1 to undo that step.
	 */
	private void moveShot(int i) {
		this.cursorX += this.velX * i;
		this.cursorY += this.velY * i;
	}
	
	/**
	 * Moves the ball halfway toward path point assistIndex in whole pixels; integer halving can
	 * stop a pixel short, which snapToTile removes.
	 */
	private void approachTile(int assistIndex) {
		int dx = this.tileXs[assistIndex] - (this.cursorX / 256);
		int dy = this.tileYs[assistIndex] - (this.cursorY / 256);
		this.cursorX += (dx / 2) * 256;
		this.cursorY += (dy / 2) * 256;
	}
	
	/**
	 * Puts the ball exactly on path point assistIndex in whole pixels, keeping the cursor's
	 * sub-pixel fraction.
	 */
	private void snapToTile(int assistIndex) {
		int dx = this.tileXs[assistIndex] - (this.cursorX / 256);
		int dy = this.tileYs[assistIndex] - (this.cursorY / 256);
		this.cursorX += dx * 256;
		this.cursorY += dy * 256;
	}
	
	/**
	 * Draws three chevrons stepped back from the tip by aimDx, aimDy, leaving one out in turn
	 * every two frames so the arrow appears to move.
	 */
	private void drawAim(Graphics g) {
		g.setColor(this.lineColors[this.ballColor % 6]);
		for (int i = 0; i < 3; i++) {
			if ((this.frameCounter / 2) % 3 != i) {
				g.drawLine(this.aimEndX - (this.aimDx * i), this.aimEndY - (this.aimDy * i), this.aimRightX - (this.aimDx * i), this.aimRightY - (this.aimDy * i));
				g.drawLine(this.aimEndX - (this.aimDx * i), this.aimEndY - (this.aimDy * i), this.aimLeftX - (this.aimDx * i), this.aimLeftY - (this.aimDy * i));
			}
		}
	}
	
	/**
	 * In phase 0 the cursor is parked 12 pixels out along the aim, so the loaded ball sits at the
	 * launcher mouth; in phases 1 and 2 it is drawn where it flies. The launcher frame maps the
	 * angle to 32 steps of 11.25 degrees, since 36000 / 1125 = 32. Example: angle 180 gives
	 * (439*100) % 36000 = 7900, and 7900 / 1125 = 7, so frame 24.
	 */
	private void drawLauncher(Graphics g) {
		this.ballSprites[this.ballColor].setPosition(this.launchX + ((MathUtil.dirX(this.angle) * 12) / 256), this.launchY + ((MathUtil.dirY(this.angle) * 12) / 256));
		this.ballSprites[this.ballColor].draw(g);
		if (this.phase == 0 || this.phase == 1 || this.phase == 2) {
			if (this.phase == 0) {
				this.cursorX = (this.launchX * 256) + (MathUtil.dirX(this.angle) * 12);
				this.cursorY = (this.launchY * 256) + (MathUtil.dirY(this.angle) * 12);
			}
			this.ballSprites[this.currentBall].setPosition(this.cursorX / 256, this.cursorY / 256);
			this.ballSprites[this.currentBall].draw(g);
		}
		int frame = (((((this.angle - 11) + 270) * 100) % 36000) / 1125);
		this.launcherSprite.setFrame(0, 31 - frame);
		this.launcherSprite.draw(g);
		if (debugDraw) {
			this.ballSprites[this.currentBall].drawBounds(g, -1);
		}
	}
	
	/**
	 * Must follow any change to angle or aimEnd. It recomputes the quarter-length step and the two
	 * barbs, which sit 12 pixels short of the tip and aimSpread degrees to either side.
	 */
	private void updateAimArrow() {
		this.aimDx = (this.aimEndX - this.launchX) / 4;
		this.aimDy = (this.aimEndY - this.launchY) / 4;
		this.aimRightX = this.launchX + ((MathUtil.dirX(this.angle + this.aimSpread) * (this.aimLength - 12)) / 256);
		this.aimRightY = this.launchY + ((MathUtil.dirY(this.angle + this.aimSpread) * (this.aimLength - 12)) / 256);
		this.aimLeftX = this.launchX + ((MathUtil.dirX(this.angle - this.aimSpread) * (this.aimLength - 12)) / 256);
		this.aimLeftY = this.launchY + ((MathUtil.dirY(this.angle - this.aimSpread) * (this.aimLength - 12)) / 256);
	}

	/**
	 * Builds the level image. It loads seven tile images into a bank, reads the layer file named
	 * by the level as two digits (level 7 reads "07"), and draws every listed tile over the
	 * background picture. The layer data holds width and height as unsigned shorts and a tile
	 * count byte at index 4, then six bytes per tile: id, x and y as shorts, and a transform byte.
	 */
	public final Image createBackground(int level, int point) {
		ImageBank ib = new ImageBank(Resources.loadImage("/MapTile.pak", "T0.png"), 7);
		ib.addFrame();
		ib.image = Resources.loadImage("/MapTile.pak", "T1.png");
		ib.addFrame();
		ib.image = Resources.loadImage("/MapTile.pak", "T2.png");
		ib.addFrame();
		ib.image = Resources.loadImage("/MapTile.pak", "T3.png");
		ib.addFrame();
		ib.image = Resources.loadImage("/MapTile.pak", "T4.png");
		ib.addFrame();
		ib.image = Resources.loadImage("/MapTile.pak", "T5.png");
		ib.addFrame();
		ib.image = Resources.loadImage("/MapTile.pak", "T6.png");
		ib.addFrame();
		ib.finish();
		byte[] rbuf = Resources.loadBytes("/MapData/Layer.pak", new StringBuffer().append(level / 10).append(level % 10).toString());
		int p = 0;
		int width = Resources.readShort(rbuf, p) & 0xffff;
		p += 2;
		int height = Resources.readShort(rbuf, p) & 0xffff;
		p += 2;
		// Byte 4 is the count, read directly below, so the cursor only steps over it.
		p++;
		int tileCount = rbuf[4] & 0xff;
		byte[] tileIDs = new byte[tileCount];
		short[] tileX = new short[tileCount];
		short[] tileY = new short[tileCount];
		byte[] tileTransforms = new byte[tileCount];
		for (int i = 0; i < tileCount; i++) {
			tileIDs[i] = rbuf[p++];
			tileX[i] = Resources.readShort(rbuf, p);
			p += 2;
			tileY[i] = Resources.readShort(rbuf, p);
			p += 2;
			tileTransforms[i] = rbuf[p++];
		}
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(this.bgColors[BallGame.level % this.bgColors.length]);
		g.drawImage(Resources.loadImage("/BG.pak", "BG_00.png"), 0, 0, 0);
		for (int i2 = 0; i2 < tileCount; i2++) {
			ib.drawTile(g, tileIDs[i2], tileX[i2], tileY[i2], tileTransforms[i2]);
		}
		return image;
	}
	
	/**
	 * Builds the 32-frame launcher sprite. It has eight bases, the last three reusing images 3, 2
	 * and 1 with a second value of 4, and each base is combined through Sprite.combine with four
	 * added values. Frame j + 8 * i therefore matches drawLauncher's 0..31.
	 */
	public final Sprite createLauncherSprite(int x, int y) {
		ImageBank ib = new ImageBank(Resources.loadImage("/DragonTile.pak", "d0.png"), 5);
		ib.addFrame();
		ib.image = Resources.loadImage("/DragonTile.pak", "d1.png");
		ib.addFrame();
		ib.image = Resources.loadImage("/DragonTile.pak", "d2.png");
		ib.addFrame();
		ib.image = Resources.loadImage("/DragonTile.pak", "d3.png");
		ib.addFrame();
		ib.image = Resources.loadImage("/DragonTile.pak", "d4.png");
		ib.addFrame();
		Sprite s = new Sprite(ib, 0, 32, 1);
		byte[][] tileBases = {new byte[]{0, 0}, new byte[]{1, 0}, new byte[]{2, 0}, new byte[]{3, 0}, new byte[]{4, 0}, new byte[]{3, 4}, new byte[]{2, 4}, new byte[]{1, 4}};
		byte[] tileAdds = {0, 5, 3, 6};
		for (int i = 0; i < tileAdds.length; i++) {
			for (int j = 0; j < tileBases.length; j++) {
				s.addFrame(-22, -22, tileBases[j][0], Sprite.combine(tileBases[j][1], tileAdds[i]));
			}
		}
		s.setSequence(0, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31});
		s.selectSequence(0);
		s.setPosition(x, y);
		return s;
	}
	
	/**
	 * Closes earlier sounds before replacing them; volume comes from SaveData.
	 */
	public final void loadSounds() {
		releaseSounds();
		sounds[0] = new Sound("/sound/sLaunch.mid", "audio/midi", 1);
		sounds[0].setVolume(SaveData.soundVolume);
		sounds[1] = new Sound("/sound/sTouch.mid", "audio/midi", 1);
		sounds[1].setVolume(SaveData.soundVolume);
	}
	
	/**
	 * Stops every sound first, so only one plays at a time; both slots must already be loaded.
	 */
	public final void playSound(int theSound) {
		for (int i = 0; i < sounds.length; i++) {
			sounds[i].stop();
		}
		sounds[theSound].play();
	}
	
	public final void releaseSounds() {
		for (int i = 0; i < sounds.length; i++) {
			if (sounds[i] != null) {
				sounds[i].close();
			}
		}
	}

	/**
	 * Sets engine options and reads the map file for the level, named as two digits. Bytes 0 and 1
	 * are the launcher x and y, bytes 2 and 3 hold mapWidth as an unsigned short, and three bytes
	 * follow per path point: tile type, x and y. It then builds the sprites, chain, background,
	 * launcher, result images and sounds.
	 */
	public BallGame() {
		GameMIDlet.frameDelay = 40;
		Engine.fpsEnabled = true;
		Engine.keyRepeat = true;
		Engine.softKeys = true;
		byte[] mapData = Resources.loadBytes("/MapData/MapData.pak", new StringBuffer().append(this.level / 10).append(this.level % 10).toString());
		int ptr = 0 + 1;
		this.launchX = mapData[0] & 255;
		ptr++;
		this.launchY = mapData[1] & 255;
		// The first loaded ball is drawn from all types; later ones come from the chain in fire.
		this.ballColor = Math.abs(this.random.nextInt() % this.ballSprites.length);
		this.angle = 180;
		this.aimLength = 48;
		this.aimEndX = this.launchX + ((MathUtil.dirX(this.angle) * this.aimLength) / 256);
		this.aimEndY = this.launchY + ((MathUtil.dirY(this.angle) * this.aimLength) / 256);
		this.aimSpread = 8;
		updateAimArrow();
		this.cursorX = this.launchX * 256;
		this.cursorY = this.launchY * 256;
		this.velX = 0;
		this.velY = 0;
		this.currentBall = this.ballColor;
		this.mapWidth = Resources.readShort(mapData, ptr) & 65535;
		ptr += 2;
		this.tileTypes = new byte[this.mapWidth];
		this.tileXs = new short[this.mapWidth];
		this.tileYs = new short[this.mapWidth];
		for (int i = 0; i < this.mapWidth; i++) {
			this.tileTypes[i] = mapData[ptr];
			ptr++;
			this.tileXs[i] = (short) (mapData[ptr] & 255);
			ptr++;
			this.tileYs[i] = (short) (mapData[ptr] & 255);
			ptr++;
		}
		// Each ball bank holds 3 rows of 4 images (files j_00 to j_06). Each pair in lines picks a
		// row and a value passed to addFrame, giving 16 sequences of 4 frames, where sequence j2
		// holds frames 4*j2 to 4*j2+3 and drawBlocks selects it by tile type.
		byte[][] lines = {new byte[]{0, 0}, new byte[]{1, 0}, new byte[]{2, 0}, new byte[]{1, Sprite.combine((byte) 5, (byte) 2)}, new byte[]{0, 5}, new byte[]{1, 5}, new byte[]{2, 5}, new byte[]{1, Sprite.combine((byte) 3, (byte) 1)}, new byte[]{0, 3}, new byte[]{1, 3}, new byte[]{2, 3}, new byte[]{1, Sprite.combine((byte) 6, (byte) 2)}, new byte[]{0, 6}, new byte[]{1, 6}, new byte[]{2, 6}, new byte[]{1, Sprite.combine((byte) 0, (byte) 1)}};
		for (int i2 = 0; i2 < this.ballSprites.length; i2++) {
			ImageBank ib = new ImageBank(null, 12);
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 4; k++) {
					ib.image = Resources.loadImage("/Ball/Ball_" + (i2 / 10) + (i2 % 10) + ".pak", j + "_0" + (k * 2) + ".png");
					ib.addFrame();
				}
			}
			Resources.releaseImages();
			ib.finish();
			this.ballSprites[i2] = new Sprite(ib, i2, 64, 1);
			for (int j2 = 0; j2 < 16; j2++) {
				for (int k2 = 0; k2 < 4; k2++) {
					this.ballSprites[i2].addFrame(-6, -6, (lines[j2][0] * 4) + k2, lines[j2][1]);
				}
			}
			this.ballSprites[i2].setSequence(0, new byte[]{0, 1, 2, 3});
			for (int j3 = 1; j3 < 16; j3++) {
				this.ballSprites[i2].addSequence(new byte[]{(byte) ((j3 * 4) + 0), (byte) ((j3 * 4) + 1), (byte) ((j3 * 4) + 2), (byte) ((j3 * 4) + 3)});
			}
			this.ballSprites[i2].selectSequence(0);
			this.ballSprites[i2].setOffset(0, 0);
			this.ballSprites[i2].setCollision(0, 255, -4, -4, 8, 8);
			this.ballSprites[i2].cyclic = true;
		}
		// Seven explosion images become one seven-frame sequence, matching the limit of 7 on
		// explodeFrame in drawExplosions and step.
		ImageBank ib2 = new ImageBank(Resources.loadImage("/exploding.pak", "exp00.png"), 7);
		ib2.addFrame();
		ib2.image = Resources.loadImage("/exploding.pak", "exp01.png");
		ib2.addFrame();
		ib2.image = Resources.loadImage("/exploding.pak", "exp02.png");
		ib2.addFrame();
		ib2.image = Resources.loadImage("/exploding.pak", "exp03.png");
		ib2.addFrame();
		ib2.image = Resources.loadImage("/exploding.pak", "exp04.png");
		ib2.addFrame();
		ib2.image = Resources.loadImage("/exploding.pak", "exp05.png");
		ib2.addFrame();
		ib2.image = Resources.loadImage("/exploding.pak", "exp06.png");
		ib2.addFrame();
		this.explosionSprite = new Sprite(ib2, 0, 7, 1);
		this.explosionSprite.addFrame(-13, -14, 0, 0);
		this.explosionSprite.addFrame(-13, -14, 1, 0);
		this.explosionSprite.addFrame(-13, -14, 2, 0);
		this.explosionSprite.addFrame(-13, -14, 3, 0);
		this.explosionSprite.addFrame(-13, -14, 4, 0);
		this.explosionSprite.addFrame(-13, -14, 5, 0);
		this.explosionSprite.addFrame(-13, -14, 6, 0);
		this.explosionSprite.setSequence(0, new byte[]{0, 1, 2, 3, 4, 5, 6});
		// Sequence 0 shows the four Pause images for freeze blocks and sequence 1 the four Boom
		// images for bombs.
		ImageBank ib3 = new ImageBank(null, 8);
		for (int i3 = 0; i3 < 4; i3++) {
			ib3.image = Resources.loadImage("/Item.pak", new StringBuffer("Pause_0").append(i3).append(".png").toString());
			ib3.addFrame();
		}
		for (int i4 = 0; i4 < 4; i4++) {
			ib3.image = Resources.loadImage("/Item.pak", new StringBuffer("Boom_0").append(i4).append(".png").toString());
			ib3.addFrame();
		}
		this.effectSprite = new Sprite(ib3, 0, 8, 1);
		for (int i5 = 0; i5 < 8; i5++) {
			this.effectSprite.addFrame(-6, -6, i5, 0);
		}
		this.effectSprite.setSequence(0, new byte[]{0, 1, 2, 3});
		this.effectSprite.addSequence(new byte[]{4, 5, 6, 7});
		this.initBlocks();
		this.background = this.createBackground(this.level, this.level % 3);
		this.launcherSprite = this.createLauncherSprite(this.launchX, this.launchY);
		this.resultImages = new ImageBank(Resources.loadImage("/gfx.pak", "win.png"), 2);
		this.resultImages.addFrame();
		this.resultImages.image = Resources.loadImage("/gfx.pak", "lose.png");
		this.resultImages.addFrame();
		this.resultImages.finish();
		this.loadSounds();
	}
	
	/**
	 * While paused only the soft keys are read: the right one resumes, and the left one clears the
	 * score, saves and leaves for screen 2. Otherwise either soft key pauses, and the state
	 * decides between playing and the result screens.
	 */
	public final void update() {
		if (Engine.paused) {
			// right soft key
			if (Engine.isPressed(131072)) {
				Engine.paused = false;
			}
			// left soft key
			if (Engine.isPressed(65536)) {
				Engine.paused = false;
				loopLevels = false;
				releaseSounds();
				score = 0;
				SaveData.save();
				SaveData.lastResult = 0;
				score = 0;
				Engine.setScreen(2);
				return;
			}
			return;
		} else if (Engine.isPressed(196608)) {
			// either soft key pauses
			Engine.paused = true;
		}
		switch (this.state) {
		case 0:
			step();
			if (score > highScore) {
				highScore = score;
				return;
			}
			return;
		case 1:
			if (loopLevels) {
				releaseSounds();
				loopLevels = false;
				// When looping, the board score is saved only if it beats the stored best, and
				// lastResult records whether it did.
				if (SaveData.levelScores[this.level] < this.levelScore) {
					SaveData.levelScores[this.level] = this.levelScore;
					SaveData.save();
					SaveData.lastResult = 1;
					SaveData.lastLevel = this.level;
				} else {
					SaveData.lastResult = 0;
				}
				Engine.setScreen(2);
				return;
			}
			// any key
			if (Engine.isPressed(-1)) {
				releaseSounds();
				if (SaveData.levelScores[this.level] < this.levelScore) {
					SaveData.levelScores[this.level] = this.levelScore;
				}
				this.level++;
				this.level %= 15;
				SaveData.currentLevel = this.level;
				SaveData.save();
				Engine.showMessage(6, new StringBuffer("载入第").append(this.level + 1).append("关,请等待！").toString());
				return;
			}
			return;
		case 2:
			// any key
			if (Engine.isPressed(-1)) {
				releaseSounds();
				score = 0;
				SaveData.save();
				Engine.showMessage(6, new StringBuffer("载入第").append(this.level + 1).append("关,请等待！").toString());
				return;
			}
			return;
		default:
			return;
		}
	}
	
	/**
	 * Draws in layers: background, chain, aim arrow, launcher, then explosions and score. Because
	 * drawExplosions adds to the score, points accrue per paint call, not per step. The state 1
	 * and 2 overlays centre the win or lose image with a blinking press-any-key prompt; the pause
	 * overlay asks whether to quit, with yes over the left soft key and no over the right.
	 */
	public final void paint(Graphics g) {
		g.drawImage(this.background, 0, 0, 0);
		this.drawBlocks(g);
		this.drawAim(g);
		this.drawLauncher(g);
		this.drawExplosions(g);
		if (this.state == 1) {
			this.resultImages.drawFrame(g, 0, this.offsetX + ((this.screenWidth - this.resultImages.getFrameWidth(0)) / 2), this.offsetY + ((this.screenHeight - this.resultImages.getFrameHeight(0)) / 2));
			TextRenderer.drawString(Engine.canvas, "按任意键继续", this.offsetX + ((this.screenWidth - TextRenderer.stringWidth("按任意键继续")) / 2), (this.offsetY + this.screenHeight) - TextRenderer.lineHeight - 4, Engine.frame % 2 == 0 ? -1 : -16711936, -16777216, 16 | 253440);
		}
		if (this.state == 2) {
			this.resultImages.drawFrame(g, 1, this.offsetX + ((this.screenWidth - this.resultImages.getFrameWidth(1)) / 2), this.offsetY + ((this.screenHeight - this.resultImages.getFrameHeight(1)) / 2));
			TextRenderer.drawString(Engine.canvas, "按任意键继续", this.offsetX + ((this.screenWidth - TextRenderer.stringWidth("按任意键继续")) / 2), (this.offsetY + this.screenHeight) - TextRenderer.lineHeight - 4, Engine.frame % 2 == 0 ? -1 : -65536, -16777216, 16 | 253440);
		}
		if (Engine.paused) {
			TextRenderer.drawString(Engine.canvas, "是否要退出游戏？", this.offsetX + ((this.screenWidth - TextRenderer.stringWidth("是否要退出游戏？")) / 2), this.offsetY + ((this.screenHeight - TextRenderer.lineHeight) / 2), Engine.frame % 2 == 0 ? -1 : -16711936, -16777216, 16 | 253440);
			TextRenderer.drawString(Engine.canvas, "是", this.offsetX + 2, (this.offsetY + this.screenHeight) - TextRenderer.lineHeight - 4, -1, -16777216, 16 | 253440);
			TextRenderer.drawString(Engine.canvas, "否", (this.offsetX + this.screenWidth) - TextRenderer.stringWidth("否") - 2, (this.offsetY + this.screenHeight) - TextRenderer.lineHeight - 4, -1, -16777216, 16 | 253440);
		}
	}
}
