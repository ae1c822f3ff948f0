/*
 * Runs the MIDlet with its own loop thread live, so the test feeds keys and waits on Engine.frame
 * instead of running frames. Two DOWN presses move the menu from item 0 to the exit item, and FIRE
 * picks it, ending the loop and the MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * MicroEmulator starts GameMIDlet on the menu, and the menu's exit ends it.
 */
public class StartTest {
	static void press(int keyCode) throws InterruptedException {
		Engine.instance.keyPressed(keyCode);
		Engine.instance.keyReleased(keyCode);
		int frame = Engine.frame;
		// Two frames must end, since the key may arrive after the current frame has already read
		// its input; a stopped loop ends the wait.
		while (GameMIDlet.running && Engine.frame < frame + 2) {
			Thread.sleep(5);
		}
	}

	@Test
	public void theMenuShowsAndItsExitEndsTheMidlet() throws Exception {
		Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// the display shows the canvas a little after startApp asks for it
		for (int i = 0; i < 500 && (Engine.frame < 1 || Display.getDisplay(midlet).getCurrent() == null); i++) {
			Thread.sleep(10);
		}
		assertTrue(Engine.screen instanceof Menu);
		assertSame(Engine.instance, Display.getDisplay(midlet).getCurrent());
		press(-2);
		press(-2);
		press(-5);
		for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(10);
		}
		assertFalse(GameMIDlet.running);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
