/*
 * Each test builds a screen or a chain by hand, drives it with GameMIDlet.frame() on the test
 * thread and checks the game's fields. Once start() has parked the emulator's own frame loop
 * inside a screen whose update never returns, only the test thread runs frames, so each frame
 * reads the input queued by press or pointerPressed exactly once. The tests share the statics of
 * BallGame, SaveData and Engine, so each sets what it reads first and some restore values at their
 * end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The game played through MicroEmulator. The emulator starts GameMIDlet; its
 * frame loop is then held in a screen that waits, and the tests run GameMIDlet's frames one at a
 * time.
 */
public class GameTest {
	static boolean held;

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
		while (Engine.screen == null) {
			Thread.sleep(10);
		}
		// The loop thread's next frame calls this update and sleeps there for good, so its frames
		// stop.
		Engine.screen = new Updatable() {
			public void update() {
				held = true;
				while (true) {
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
					}
				}
			}

			public void paint(Graphics g) {
			}
		};
		// Until the thread is parked, it could still run a frame alongside the tests.
		while (!held) {
			Thread.sleep(10);
		}
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			GameMIDlet.frame();
		}
	}

	/**
	 * keyPressed sets the bit in both the new and the held masks, and this one frame reads it as
	 * pressed. The release then clears only the held bit, and readInput has already emptied the
	 * new mask, so the next frame sees nothing.
	 */
	static void press(int keyCode) {
		Engine.instance.keyPressed(keyCode);
		frames(1);
		Engine.instance.keyReleased(keyCode);
	}

	static BallGame game(int level) {
		BallGame.level = level;
		BallGame.loopLevels = false;
		BallGame.score = 0;
		Engine.paused = false;
		Engine.screen = new BallGame();
		return (BallGame) Engine.screen;
	}

	// a still chain of the given ball types behind block 0, the rearmost at offset 400
	static void chain(BallGame game, int[] types) {
		game.blocks.removeAllElements();
		for (int i = 0; i <= types.length; i++) {
			// For {1, 0, 0, 1} this puts block 0 at 448 with type -1, then the balls at 436, 424,
			// 412 and 400, each 12 behind the one before.
			game.blocks.addElement(new Block(400 + (types.length - i) * 12, i == 0 ? -1 : types[i - 1]));
		}
		game.forwardTail = types.length;
		game.backwardTail = types.length;
		game.stepSize = 1;
		game.flashMode = 2;
		game.flashTimer = 1000;
	}

	// aims at the path point and shoots a ball of the type, then plays until the chain rests
	static void shoot(BallGame game, int type, int offset) {
		game.ballColor = type;
		game.currentBall = type;
		// atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps that to 0-359,
		// so a point straight above the launcher gives 270.
		game.angle = (int) Math.round(Math.toDegrees(Math.atan2(game.tileYs[offset] - game.launchY, game.tileXs[offset] - game.launchX)) + 360) % 360;
		frames(1);
		press(-5);
		for (int i = 0; i < 200 && game.phase != 0; i++) {
			frames(1);
		}
		// Eight more frames let the seven explosion frames run out.
		frames(8);
	}

	@Test
	public void menuStartsTheSavedLevelAndTheChainRollsIn() {
		SaveData.currentLevel = 3;
		Engine.screen = new Menu();
		press(-5);
		BallGame game = (BallGame) Engine.screen;
		assertEquals(3, BallGame.level);
		assertFalse(BallGame.loopLevels);
		// The chain enters at step 16 and has slowed to step 1 within 80 frames, by which time it
		// has covered over 300 path points.
		assertEquals(16, game.stepSize);
		int front = ((Block) game.blocks.elementAt(0)).offset;
		frames(80);
		assertEquals(1, game.stepSize);
		assertTrue(((Block) game.blocks.elementAt(0)).offset - front > 300);
		SaveData.currentLevel = 0;
	}

	@Test
	public void everyLevelLoadsItsPathAndBackground() throws Exception {
		for (int level = 0; level < 15; level++) {
			BallGame game = game(level);
			// longer than the chain, entering from off the screen
			assertTrue(game.mapWidth > 80 * 12);
			assertTrue(game.tileYs[11] > Engine.maxTileY + 12);
			assertEquals(Engine.screenWidth, game.background.getWidth());
			assertEquals(Engine.screenHeight, game.background.getHeight());
		}
		// a layer of 130 tiles, read in place of the game's own
		File layer = new File(new File(GameTest.class.getResource("/").toURI()), "MapData/Layer.pak");
		layer.getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(layer));
		out.writeShort(1);
		out.writeUTF("00");
		// The entry is 5 header bytes (two shorts for the size and a byte for the count), then 6
		// zero bytes for each of the 130 tiles: 5 + 780 = 785.
		out.writeInt(5 + 130 * 6);
		out.writeShort(176);
		out.writeShort(220);
		out.writeByte(130);
		out.write(new byte[130 * 6]);
		out.close();
		try {
			// Drops the held pak so that the next load reads the new file and not entries held
			// from an earlier read.
			Resources.releaseImages();
			assertEquals(176, game(0).background.getWidth());
		} finally {
			layer.delete();
			layer.getParentFile().delete();
		}
	}

	@Test
	public void aimTurnsFourDegreesAFrameAndWrapsThroughZero() {
		BallGame game = game(0);
		game.angle = 4;
		// DOWN takes 4 off, so 4 becomes 0; the 8 key then wraps 0 to 356, UP adds 4 back to 0,
		// and the 4 key turns it to 4.
		press(-2);
		assertEquals(0, game.angle);
		press('8');
		assertEquals(356, game.angle);
		press(-1);
		assertEquals(0, game.angle);
		press('4');
		assertEquals(4, game.angle);
		// dirX(4) is floor(255.38 + 0.5) = 255, and 255 * 48 / 256 = 47, so the aim line ends 47
		// px right of the launcher.
		assertEquals(game.launchX + MathUtil.dirX(4) * 48 / 256, game.aimEndX);
		// frame 31 - (4 - 11 + 270) * 100 / 1125
		assertEquals(8, game.launcherSprite.frame);
	}

	@Test
	public void aShotInsertsItsBallAndThreeOfAColourBurst() {
		BallGame game = game(0);
		chain(game, new int[]{1, 0, 0, 1});
		// On the chain 436, 424, 412, 400, the point 418 lies between the two type-0 balls.
		shoot(game, 0, 400 + 18);
		// the three of type 0 went; the two of type 1 closed the gap without bursting
		assertEquals(3, game.blocks.size());
		assertEquals(1, ((Block) game.blocks.elementAt(1)).ballType);
		assertEquals(1, ((Block) game.blocks.elementAt(2)).ballType);
		assertEquals(12, ((Block) game.blocks.elementAt(1)).offset - ((Block) game.blocks.elementAt(2)).offset);
		// seven explosion frames of 3 balls at combo 1
		assertEquals(21, BallGame.score);
		assertEquals(0, game.phase);

		// a shot at a ball still within 12 of the path's start passes it
		chain(game, new int[]{1});
		((Block) game.blocks.elementAt(1)).offset = 5;
		game.cursorX = game.tileXs[5] * 256;
		game.cursorY = game.tileYs[5] * 256;
		game.velX = 0;
		game.velY = 0;
		game.phase = 1;
		frames(1);
		assertEquals(2, game.blocks.size());
	}

	@Test
	public void gapsWhoseEndsMatchPullTogetherAndBurstAgain() {
		BallGame game = game(9);
		chain(game, new int[]{2, 2, 0, 0, 2});
		// The three type-0 balls go, and then the 2, 2 in front and the 2 behind meet, making a
		// second three at combo 2: 21 + 7 * 3 * 2.
		shoot(game, 0, 400 + 18);
		// the second burst of three counts twice
		assertEquals(1, game.blocks.size());
		assertEquals(21 + 42, BallGame.score);
	}

	@Test
	public void aTapShootsTowardTheTap() {
		BallGame game = game(0);
		chain(game, new int[]{1, 1});
		frames(1);
		Engine.instance.pointerPressed(game.launchX + 32, game.launchY - 16);
		frames(1);
		assertEquals(1, game.phase);
		// The speed is the tap's offset from the launcher times 16: 32 * 16 = 512 and -16 * 16 =
		// -256.
		assertEquals(32 * 16, game.velX);
		assertEquals(-16 * 16, game.velY);
	}

	@Test
	public void aBombClearsTenBallsAndAPauseBallStopsTheChain() {
		// level 10 has four colours
		BallGame game = game(9);
		chain(game, new int[]{1, 2, 3, 1, 2, 3, 0, 0, 1, 2, 3, 1, 2, 3});
		((Block) game.blocks.elementAt(7)).kind = 1;
		// Point 478 falls between the type-0 balls at 484 and 472; the one at 484 is the bomb.
		shoot(game, 0, 400 + 6 * 12 + 6);
		// fifteen balls with the shot, ten gone
		assertEquals(6, game.blocks.size());

		game = game(0);
		chain(game, new int[]{1, 0, 0, 1});
		((Block) game.blocks.elementAt(2)).kind = 2;
		game.flashMode = 0;
		game.stepSize = 0;
		shoot(game, 0, 400 + 18);
		game.stepSize = 1;
		int front = ((Block) game.blocks.elementAt(0)).offset;
		// After the pause ball bursts, the front holds for 20 frames and moves again within 60
		// more.
		frames(20);
		assertEquals(front, ((Block) game.blocks.elementAt(0)).offset);
		frames(60);
		assertTrue(((Block) game.blocks.elementAt(0)).offset > front);
	}

	@Test
	public void aClearedChainWinsAndAnyKeyLoadsTheNextLevelAfterTheLastTheFirst() {
		BallGame game = game(14);
		game.levelScore = 70;
		SaveData.levelScores[14] = 0;
		chain(game, new int[0]);
		// a shot and a tap while the last balls explode
		game.explodeFrame = 0;
		press('5');
		assertEquals(1, game.phase);
		game.phase = 0;
		Engine.instance.pointerPressed(game.launchX, 0);
		frames(7);
		assertEquals(1, game.state);
		// Any key after the last level wraps to level 0 and saves it, and 70 is stored as level
		// 14's best because it beats 0.
		press('0');
		assertEquals(0, BallGame.level);
		assertEquals(0, SaveData.currentLevel);
		assertEquals(70, SaveData.levelScores[14]);
		assertNotSame(game, Engine.screen);
	}

	@Test
	public void aChainAtThePathsEndLosesAndAnyKeyPlaysTheLevelAgain() {
		BallGame game = game(2);
		BallGame.score = 50;
		((Block) game.blocks.elementAt(0)).offset = game.mapWidth;
		for (int i = 0; i < 200 && game.state == 0; i++) {
			frames(1);
		}
		assertEquals(2, game.state);
		assertEquals(0, game.blocks.size());
		press('9');
		assertEquals(2, BallGame.level);
		assertEquals(0, BallGame.score);
		assertTrue(Engine.screen instanceof BallGame);
		assertNotSame(game, Engine.screen);
	}

	@Test
	public void aSoftKeyPausesNoPlaysOnYesSavesAndQuits() {
		BallGame game = game(0);
		// -7 is the right soft key: the first press pauses, and the frame counter stands still
		// until the second press.
		press(-7);
		assertTrue(Engine.paused);
		int frame = game.frameCounter;
		frames(3);
		assertEquals(frame, game.frameCounter);
		press(-7);
		assertFalse(Engine.paused);
		press(-6);
		assertTrue(Engine.paused);
		press(-6);
		assertFalse(Engine.paused);
		assertTrue(Engine.screen instanceof Menu);
	}

	@Test
	public void loopModeRefillsTheChainAndSavesABetterScore() {
		SaveData.currentLevel = 0;
		SaveData.levelScores[0] = 10;
		Engine.screen = new Menu();
		press(-2);
		press(-5);
		BallGame game = (BallGame) Engine.screen;
		assertTrue(BallGame.loopLevels);
		chain(game, new int[0]);
		frames(1);
		assertEquals(80, game.blocks.size());
		game.levelScore = 90;
		((Block) game.blocks.elementAt(0)).offset = game.mapWidth;
		// In loop mode a loss goes back to the menu; 90 beats the saved 10, so it is stored and
		// lastResult reports a new record.
		for (int i = 0; i < 200 && Engine.screen == game; i++) {
			frames(1);
		}
		assertTrue(Engine.screen instanceof Menu);
		assertEquals(1, SaveData.lastResult);
		assertEquals(0, SaveData.lastLevel);
		assertEquals(90, SaveData.levelScores[0]);
	}

	@Test
	public void aShotStartsTheLaunchSound() {
		BallGame game = game(0);
		chain(game, new int[]{1, 1});
		press('5');
		assertEquals(Player.STARTED, BallGame.sounds[0].player.getState());
	}

	@Test
	public void progressSurvivesARestart() {
		SaveData.currentLevel = 4;
		SaveData.levelScores[2] = 99;
		SaveData.soundVolume = 70;
		BallGame.highScore = 500;
		// Every saved value is changed after save and must come back from load.
		SaveData.save();
		SaveData.currentLevel = 0;
		SaveData.levelScores[2] = 0;
		SaveData.soundVolume = 0;
		BallGame.highScore = 0;
		SaveData.load();
		assertEquals(4, SaveData.currentLevel);
		assertEquals(99, SaveData.levelScores[2]);
		assertEquals(70, SaveData.soundVolume);
		assertEquals(500, BallGame.highScore);
		SaveData.currentLevel = 0;
	}

	@Test
	public void theSwitchesDrawTheFramesPerSecondAndTheCollisionBox() {
		BallGame game = game(0);
		Image image = Image.createImage(Engine.screenWidth, Engine.screenHeight);
		Graphics canvas = Engine.canvas;
		Engine.canvas = image.getGraphics();
		int[] fps = new int[20 * 10];
		int[] box = new int[1];
		// This pixel lies 12 px out from the launcher along the aim, less 4, at a corner of the
		// collision box that debugDraw adds.
		int x = game.launchX + MathUtil.dirX(game.angle) * 12 / 256 - 4;
		int y = game.launchY + MathUtil.dirY(game.angle) * 12 / 256 - 4;
		for (int on = 1; on >= 0; on--) {
			Engine.fpsEnabled = on == 1;
			BallGame.debugDraw = on == 1;
			frames(1);
			image.getRGB(fps, 0, 20, Engine.screenWidth - 20, 1, 20, 10);
			image.getRGB(box, 0, 1, x, y, 1, 1);
			boolean white = false;
			for (int i = 0; i < fps.length; i++) {
				white |= (fps[i] & 0xffffff) == 0xffffff;
			}
			assertEquals(on == 1, white);
			assertEquals(on == 1, (box[0] & 0xffffff) == 0xffffff);
		}
		Engine.canvas = canvas;
	}

	@Test
	public void keysMapToTheirBits() {
		Engine.screen = new Menu();
		Engine.softKeys = false;
		Engine.keyRepeat = false;
		frames(1);
		Engine.instance.keyPressed(-6);
		Engine.instance.keyRepeated('7');
		frames(1);
		// With both switches off, the soft key maps to no bit and the repeat is ignored, so no bit
		// at all is pressed.
		assertFalse(Engine.isPressed(-1));
		Engine.softKeys = true;
		Engine.keyRepeat = true;
		Engine.instance.keyPressed(-6);
		Engine.instance.keyRepeated('7');
		Engine.instance.keyPressed(-3);
		frames(1);
		// Bit 16 is the left soft key and bit 7 is the repeated 7 key; -3 comes in as LEFT, bit
		// 14, which stays held.
		assertTrue(Engine.isPressed(65536 | 128));
		assertTrue(Engine.isHeld(16384));
		assertFalse(Engine.isPressed(~(65536 | 128 | 16384)));
		Engine.instance.keyReleased(-3);
		Engine.instance.keyReleased(-6);
		frames(1);
		assertFalse(Engine.isHeld(-1));
	}

	@Test
	public void transformsCombineInOrder() {
		// a quarter turn twice is a half turn; mirroring and turning do not commute
		assertEquals(javax.microedition.lcdui.game.Sprite.TRANS_ROT180, Sprite.combine((byte) 5, (byte) 5));
		// Traced: combine(5, 5) swaps 5's flips into 6, and 5 ^ 6 = 3; combine(2, 5) has no
		// transpose first, so 2 ^ 5 = 7; combine(5, 2) turns 2 into 1, giving 5 ^ 1 = 4;
		// combine(6, 5) gives 6 ^ 6 = 0.
		assertEquals(javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90, Sprite.combine((byte) 2, (byte) 5));
		assertEquals(javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270, Sprite.combine((byte) 5, (byte) 2));
		assertEquals(javax.microedition.lcdui.game.Sprite.TRANS_NONE, Sprite.combine((byte) 6, (byte) 5));
	}
}
