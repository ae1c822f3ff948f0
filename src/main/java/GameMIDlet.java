import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: loads the save data, shows the Engine canvas with the menu and runs the frame
 * loop until the menu's exit.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
	// milliseconds the loop waits each frame
	public static int frameDelay = 40;
	public static boolean running = false;
	public static long fpsStart = 0;
	public static int fpsFrames = 0;
	public static int fps = 0;

	protected void startApp() {
		if (running) {
			return;
		}
		SaveData.load();
		Display.getDisplay(this).setCurrent(new Engine());
		Engine.setScreen(2);
		running = true;
		new Thread(this).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		while (running) {
			frame();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
		this.notifyDestroyed();
	}

	// one frame: the screen reads the input, updates and paints, then the canvas is shown
	public static void frame() {
		Engine.readInput();
		Engine.screen.update();
		Engine.screen.paint(Engine.canvas);
		fpsFrames++;
		if (System.currentTimeMillis() - fpsStart >= 1000) {
			fpsStart = System.currentTimeMillis();
			fps = fpsFrames;
			fpsFrames = 0;
		}
		if (Engine.fpsEnabled) {
			TextRenderer.drawString(Engine.canvas, new StringBuffer().append(fps).append(" fps").toString(), Engine.screenWidth - 1, 1, -1, -16777216, Graphics.TOP | Graphics.RIGHT | 253440);
		}
		Engine.instance.flushGraphics();
		Engine.frame++;
	}
}
