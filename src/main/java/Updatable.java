import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game: the frame loop calls update() and then paint() once a frame.
 */
public interface Updatable {
	public void update();

	public void paint(Graphics g);
}
