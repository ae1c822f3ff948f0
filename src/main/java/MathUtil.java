/**
 * Direction and overlap helpers in whole numbers.
 */
public final class MathUtil {
	// cosine of the angle in degrees, times 256
	public static int dirX(int degrees) {
		return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 256 + 0.5);
	}

	// sine of the angle in degrees, times 256; the screen's y grows downward, so 90 points down
	public static int dirY(int degrees) {
		return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 256 + 0.5);
	}

	// whether two rectangles share any pixel
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
