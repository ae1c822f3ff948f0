import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of images. Set image, then addFrame() appends it.
 */
public final class ImageBank {
	public Image image;
	private Vector images;

	public ImageBank(Image image, int capacity) {
		this.image = image;
		this.images = new Vector(capacity);
	}

	public void addFrame() {
		this.images.addElement(this.image);
	}

	// ends the adding: the list keeps only the room it uses
	public void finish() {
		this.images.trimToSize();
	}

	private Image getImage(int index) {
		return (Image) this.images.elementAt(index);
	}

	public int getFrameWidth(int index) {
		return this.getImage(index).getWidth();
	}

	public int getFrameHeight(int index) {
		return this.getImage(index).getHeight();
	}

	public void drawFrame(Graphics g, int index, int x, int y) {
		g.drawImage(this.getImage(index), x, y, Graphics.TOP | Graphics.LEFT);
	}

	// draws the image turned by a MIDP Sprite.TRANS_* transform, its top left corner at x, y
	public void drawTile(Graphics g, int index, int x, int y, int transform) {
		Image img = this.getImage(index);
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
