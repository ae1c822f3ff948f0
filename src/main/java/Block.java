/**
 * One ball of the chain: its index into the path and its colour. Block 0, the front marker, has
 * ballType -1.
 */
public final class Block {
	public int offset;
	public byte ballType;
	// 0 plain, 1 bomb, 2 pause
	public int kind = 0;

	public Block(int offset, int ballType) {
		this.offset = offset;
		this.ballType = (byte) ballType;
	}
}
