import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Frames over an ImageBank, each an image, a transform and an offset, gathered in sequences of
 * frame numbers. draw() shows the current frame of the current sequence.
 */
public final class Sprite {
	public ImageBank bank;
	public int frameCount = 0;
	public int[] frameXs;
	public int[] frameYs;
	public int[] frameImages;
	public int[] frameTransforms;
	public Vector sequences;
	public int sequence = 0;
	public int frame = 0;
	public boolean cyclic = false;
	public int x;
	public int y;
	public int offsetX;
	public int offsetY;
	public int collisionX;
	public int collisionY;
	public int collisionWidth;
	public int collisionHeight;

	public Sprite(ImageBank bank, int id, int frameCount, int sequenceCount) {
		this.bank = bank;
		this.frameXs = new int[frameCount];
		this.frameYs = new int[frameCount];
		this.frameImages = new int[frameCount];
		this.frameTransforms = new int[frameCount];
		this.sequences = new Vector(sequenceCount);
	}

	/**
	 * The transform that applies first and then second. A MIDP transform is a transpose (bit 4)
	 * after a horizontal (bit 2) and a vertical (bit 1) flip; a transpose swaps the flips that
	 * follow it.
	 */
	public static byte combine(byte first, byte second) {
		int flips = second;
		if ((first & 4) != 0) {
			flips = (second & 4) | ((second & 2) >> 1) | ((second & 1) << 1);
		}
		return (byte) ((first ^ flips) & 7);
	}

	public void addFrame(int dx, int dy, int image, int transform) {
		this.frameXs[this.frameCount] = dx;
		this.frameYs[this.frameCount] = dy;
		this.frameImages[this.frameCount] = image;
		this.frameTransforms[this.frameCount] = transform;
		this.frameCount++;
	}

	public void setSequence(int index, byte[] frames) {
		if (index >= this.sequences.size()) {
			this.sequences.setSize(index + 1);
		}
		this.sequences.setElementAt(frames, index);
	}

	public void addSequence(byte[] frames) {
		this.sequences.addElement(frames);
	}

	public void selectSequence(int index) {
		this.sequence = index;
		this.frame = 0;
	}

	public void setFrame(int sequence, int index) {
		this.sequence = sequence;
		this.frame = index;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	// the box, relative to the position, that drawBounds shows
	public void setCollision(int id, int mask, int x, int y, int w, int h) {
		this.collisionX = x;
		this.collisionY = y;
		this.collisionWidth = w;
		this.collisionHeight = h;
	}

	public void drawBounds(Graphics g, int colour) {
		g.setColor(colour);
		g.drawRect(this.x + this.collisionX, this.y + this.collisionY, this.collisionWidth, this.collisionHeight);
	}

	public void draw(Graphics g) {
		int f = ((byte[]) this.sequences.elementAt(this.sequence))[this.frame];
		this.bank.drawTile(g, this.frameImages[f], this.x + this.offsetX + this.frameXs[f], this.y + this.offsetY + this.frameYs[f], this.frameTransforms[f]);
	}
}
