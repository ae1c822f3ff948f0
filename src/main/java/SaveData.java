import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Progress kept in one RMS record: the current level, the best score of each level, the sound
 * volume and the high score. lastResult and lastLevel tell the menu of a new record and are not
 * stored.
 */
public final class SaveData {
	public static final String STORE = "BallGame";
	public static int currentLevel = 0;
	public static int[] levelScores = new int[15];
	public static int soundVolume = 100;
	public static int lastResult = 0;
	public static int lastLevel = 0;

	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(currentLevel);
			for (int i = 0; i < levelScores.length; i++) {
				out.writeInt(levelScores[i]);
			}
			out.writeInt(soundVolume);
			out.writeInt(BallGame.highScore);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// reads the saved progress; with nothing saved yet the defaults stay
	public static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				currentLevel = in.readInt();
				for (int i = 0; i < levelScores.length; i++) {
					levelScores[i] = in.readInt();
				}
				soundVolume = in.readInt();
				BallGame.highScore = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
