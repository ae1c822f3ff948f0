import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the system font. The low byte of flags is the Graphics anchor; any higher bit
 * asks for a one-pixel outline.
 */
public final class TextRenderer {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int lineHeight = font.getHeight();

	public static void drawString(Graphics g, String text, int x, int y, int colour, int outlineColour, int flags) {
		int anchor = flags & 255;
		g.setFont(font);
		if ((flags & ~255) != 0) {
			g.setColor(outlineColour);
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					g.drawString(text, x + dx, y + dy, anchor);
				}
			}
		}
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	public static int stringWidth(String text) {
		return font.stringWidth(text);
	}
}
