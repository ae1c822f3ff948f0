import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Writes the game's data under src/main/resources: the level paks, the placeholder art (plain
 * single-colour PNGs) and the two MIDI sounds. Run from the project's top: java tools/MakeData.java
 * The pak layout is the one Resources reads: a short count, then for each entry its name
 * (writeUTF), its length (int) and its bytes.
 */
public class MakeData {
	static final String OUT = "src/main/resources";
	static final int[] BALL_COLOURS = {0xffe02020, 0xff20c020, 0xff3050ff, 0xfff0e020};
	static final int LAUNCH_X = 88;
	static final int LAUNCH_Y = 110;

	public static void main(String[] args) throws IOException {
		Vector bg = new Vector();
		add(bg, "BG_00.png", png(176, 220, 0xff102040, 0xff102040));
		pak("/BG.pak", bg);
		Vector tiles = new Vector();
		add(tiles, "T0.png", png(20, 20, 0xff000000, 0xff000000));
		for (int i = 1; i < 7; i++) {
			add(tiles, "T" + i + ".png", png(16, 16, 0xff304060 + i * 0x101010, 0xff304060 + i * 0x101010));
		}
		pak("/MapTile.pak", tiles);
		for (int n = 0; n < 4; n++) {
			Vector ball = new Vector();
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 4; k++) {
					add(ball, j + "_0" + (k * 2) + ".png", png(12, 12, BALL_COLOURS[n], BALL_COLOURS[n]));
				}
			}
			pak("/Ball/Ball_0" + n + ".pak", ball);
		}
		Vector items = new Vector();
		for (int n = 0; n < 4; n++) {
			add(items, "Pause_0" + n + ".png", png(12, 12, BALL_COLOURS[n], 0xffffffff));
		}
		for (int n = 0; n < 4; n++) {
			add(items, "Boom_0" + n + ".png", png(12, 12, BALL_COLOURS[n], 0xff000000));
		}
		pak("/Item.pak", items);
		Vector dragon = new Vector();
		for (int i = 0; i < 5; i++) {
			// half transparent, so the ball in the launcher shows through
			add(dragon, "d" + i + ".png", png(44, 44, 0x60604080 + i * 0x181008, 0x60604080 + i * 0x181008));
		}
		pak("/DragonTile.pak", dragon);
		Vector explosion = new Vector();
		for (int i = 0; i < 7; i++) {
			add(explosion, "exp0" + i + ".png", png(26, 28, 0xffffa000 - i * 0x101000, 0xffffa000 - i * 0x101000));
		}
		pak("/exploding.pak", explosion);
		Vector gfx = new Vector();
		add(gfx, "win.png", png(100, 40, 0xff20c040, 0xff20c040));
		add(gfx, "lose.png", png(100, 40, 0xffd02020, 0xffd02020));
		pak("/gfx.pak", gfx);
		Vector maps = new Vector();
		Vector layers = new Vector();
		for (int level = 0; level < 15; level++) {
			// odd levels turn the other way
			int[] path = spiral(level % 2 == 1);
			String name = "" + (level / 10) + (level % 10);
			add(maps, name, mapRecord(path));
			add(layers, name, layerRecord(path));
		}
		pak("/MapData/MapData.pak", maps);
		pak("/MapData/Layer.pak", layers);
		write("/sound/sLaunch.mid", midi(72));
		write("/sound/sTouch.mid", midi(60));
	}

	/**
	 * Path points one pixel apart, as x, y pairs: up from 30 px below the screen, then an
	 * elliptic spiral of 2.75 turns around the launcher, ending 36 px beside it.
	 */
	static int[] spiral(boolean mirrored) {
		Vector points = new Vector();
		double turns = 2.75;
		double lastX = LAUNCH_X;
		double lastY = 250;
		points.addElement(new int[]{LAUNCH_X, 250});
		for (double t = 0; t <= 1; t += 0.00001) {
			double angle = Math.PI / 2 + t * turns * 2 * Math.PI;
			double x = LAUNCH_X + (80 - 44 * t) * Math.cos(angle) * (mirrored ? -1 : 1);
			double y = LAUNCH_Y + (100 - 54 * t) * Math.sin(angle);
			while (Math.hypot(x - lastX, y - lastY) >= 1) {
				// the lead-in runs straight up until it meets the spiral
				double d = Math.hypot(x - lastX, y - lastY);
				lastX += (x - lastX) / d;
				lastY += (y - lastY) / d;
				points.addElement(new int[]{(int) Math.round(lastX), (int) Math.round(lastY)});
			}
		}
		int[] path = new int[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			path[i * 2] = ((int[]) points.elementAt(i))[0];
			path[i * 2 + 1] = ((int[]) points.elementAt(i))[1];
		}
		return path;
	}

	// launcher x, y, the point count as a short, then tile type, x, y for each point
	static byte[] mapRecord(int[] path) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int count = path.length / 2;
		out.writeByte(LAUNCH_X);
		out.writeByte(LAUNCH_Y);
		out.writeShort(count);
		for (int i = 0; i < count; i++) {
			// the heading over a few points, in sixteenths of a turn clockwise from right
			int a = Math.max(i - 3, 0);
			int b = Math.min(i + 3, count - 1);
			double heading = Math.atan2(path[b * 2 + 1] - path[a * 2 + 1], path[b * 2] - path[a * 2]);
			out.writeByte((int) Math.round(heading * 8 / Math.PI + 16) % 16);
			out.writeByte(path[i * 2]);
			out.writeByte(path[i * 2 + 1]);
		}
		return bytes.toByteArray();
	}

	// a 176 x 220 layer with the hole (T0) at the path's end and a base (T1) under the launcher
	static byte[] layerRecord(int[] path) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(176);
		out.writeShort(220);
		out.writeByte(2);
		out.writeByte(0);
		out.writeShort(path[path.length - 2] - 10);
		out.writeShort(path[path.length - 1] - 10);
		out.writeByte(0);
		out.writeByte(1);
		out.writeShort(LAUNCH_X - 8);
		out.writeShort(LAUNCH_Y - 8);
		out.writeByte(0);
		return bytes.toByteArray();
	}

	// one colour with a one-pixel border of another, both ARGB
	static byte[] png(int w, int h, int colour, int border) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(new Color(border, true));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(colour, true));
		g.fillRect(1, 1, w - 2, h - 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	// a standard MIDI file, format 0, of one short note
	static byte[] midi(int note) {
		return new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
				'M', 'T', 'r', 'k', 0, 0, 0, 12,
				0, (byte) 0x90, (byte) note, 100,
				48, (byte) 0x80, (byte) note, 0,
				0, (byte) 0xff, 0x2f, 0};
	}

	static void add(Vector entries, String name, byte[] data) {
		entries.addElement(new Object[]{name, data});
	}

	static void pak(String file, Vector entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(entries.size());
		for (int i = 0; i < entries.size(); i++) {
			Object[] entry = (Object[]) entries.elementAt(i);
			byte[] data = (byte[]) entry[1];
			out.writeUTF((String) entry[0]);
			out.writeInt(data.length);
			out.write(data);
		}
		write(file, bytes.toByteArray());
	}

	static void write(String file, byte[] data) throws IOException {
		File f = new File(OUT + file);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}
}
