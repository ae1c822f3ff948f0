import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One MMAPI player of a sound on the classpath.
 */
public final class Sound {
	public Player player;

	public Sound(String resource, String contentType, int loopCount) {
		try {
			this.player = Manager.createPlayer(Sound.class.getResourceAsStream(resource), contentType);
			this.player.realize();
			this.player.prefetch();
			this.player.setLoopCount(loopCount);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void setVolume(int volume) {
		((VolumeControl) this.player.getControl("VolumeControl")).setLevel(volume);
	}

	// starts the sound from its beginning
	public void play() {
		try {
			this.player.setMediaTime(0);
			this.player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			this.player.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		this.player.close();
	}
}
