import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads named entries from the .pak archives on the classpath. A pak is read with
 * DataInputStream: a short count of entries, then for each entry its name (writeUTF), its length
 * (int) and that many bytes. The entries of the last pak read are held, so many loads from one
 * pak read it once, until releaseImages().
 */
public final class Resources {
	private static String heldPak;
	private static Hashtable heldEntries;

	private static Hashtable entries(String pak) {
		if (!pak.equals(heldPak)) {
			heldEntries = new Hashtable();
			try {
				DataInputStream in = new DataInputStream(Resources.class.getResourceAsStream(pak));
				for (int count = in.readShort(); count > 0; count--) {
					String name = in.readUTF();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					heldEntries.put(name, data);
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			heldPak = pak;
		}
		return heldEntries;
	}

	public static byte[] loadBytes(String pak, String name) {
		return (byte[]) entries(pak).get(name);
	}

	public static Image loadImage(String pak, String name) {
		byte[] data = loadBytes(pak, name);
		return Image.createImage(data, 0, data.length);
	}

	public static void releaseImages() {
		heldPak = null;
		heldEntries = null;
	}

	// a big-endian short at index p
	public static short readShort(byte[] data, int p) {
		return (short) ((data[p] << 8) | (data[p + 1] & 255));
	}
}
