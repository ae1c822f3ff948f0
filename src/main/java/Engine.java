import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas every screen paints on, the keys and taps of the frame, and the screen
 * that runs. Key bits: 0-9 the digit keys, 12 UP, 13 DOWN, 14 LEFT, 15 RIGHT, 16 and 17 the left
 * and right soft keys (while softKeys), 18 FIRE.
 */
public final class Engine extends GameCanvas {
	public static Engine instance;
	public static Updatable screen;
	public static Graphics canvas;
	public static int screenWidth;
	public static int screenHeight;
	public static int maxTileX;
	public static int maxTileY;
	public static int frame = 0;
	public static boolean paused = false;
	public static boolean fpsEnabled = false;
	public static boolean keyRepeat = false;
	public static boolean softKeys = false;
	public static int touchX;
	public static int touchY;

	// what the frame sees, and what came since the last frame
	private static int keysPressed;
	private static int keysHeld;
	private static boolean tapped;
	private static int newKeys;
	private static int downKeys;
	private static boolean newTap;

	public Engine() {
		super(false);
		this.setFullScreenMode(true);
		instance = this;
		canvas = this.getGraphics();
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		maxTileX = screenWidth;
		maxTileY = screenHeight;
	}

	// takes the keys and taps that came since the last frame; the frame loop calls it first
	public static void readInput() {
		keysPressed = newKeys;
		newKeys = 0;
		keysHeld = downKeys;
		tapped = newTap;
		newTap = false;
	}

	public static boolean isPressed(int mask) {
		return (keysPressed & mask) != 0;
	}

	public static boolean isHeld(int mask) {
		return (keysHeld & mask) != 0;
	}

	public static boolean isTapped() {
		return tapped;
	}

	public static void setScreen(int id) {
		if (id == 2) {
			screen = new Menu();
		} else if (id == 6) {
			screen = new BallGame();
		}
	}

	// shows the text while the screen is built
	public static void showMessage(int id, String text) {
		canvas.setColor(0);
		canvas.fillRect(0, 0, screenWidth, screenHeight);
		TextRenderer.drawString(canvas, text, screenWidth / 2, (screenHeight - TextRenderer.lineHeight) / 2, -1, -16777216, Graphics.TOP | Graphics.HCENTER);
		instance.flushGraphics();
		setScreen(id);
	}

	private int keyBit(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		}
		// MicroEmulator's codes for the left (-6) and right (-7) soft keys
		if (keyCode == -6 || keyCode == -7) {
			return !softKeys ? 0 : keyCode == -6 ? 1 << 16 : 1 << 17;
		}
		switch (this.getGameAction(keyCode)) {
		case UP:
			return 1 << 12;
		case DOWN:
			return 1 << 13;
		case LEFT:
			return 1 << 14;
		case RIGHT:
			return 1 << 15;
		case FIRE:
			return 1 << 18;
		default:
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		int bit = this.keyBit(keyCode);
		newKeys |= bit;
		downKeys |= bit;
	}

	protected void keyRepeated(int keyCode) {
		if (keyRepeat) {
			newKeys |= this.keyBit(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		downKeys &= ~this.keyBit(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		touchX = x;
		touchY = y;
		newTap = true;
	}
}
