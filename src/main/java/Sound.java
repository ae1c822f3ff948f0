import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One MMAPI player of a sound on the classpath.
 */
public final class Sound {
	public String resource;
	public String contentType;
	public int loopCount;
	public int volume = 100;
	public Player player;

	public Sound(String resource, String contentType, int loopCount) {
		this.resource = resource;
		this.contentType = contentType;
		this.loopCount = loopCount;
		this.open();
	}

	private void open() {
		try {
			this.player = Manager.createPlayer(Sound.class.getResourceAsStream(this.resource), this.contentType);
			this.player.realize();
			this.player.prefetch();
			this.player.setLoopCount(this.loopCount);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void setVolume(int volume) {
		this.volume = volume;
		((VolumeControl) this.player.getControl("VolumeControl")).setLevel(volume);
	}

	// starts the sound from its beginning
	public void play() {
		// MicroEmulator's MIDI player closes itself when its last loop ends: a closed one is made again
		if (this.player.getState() == Player.CLOSED) {
			this.open();
			this.setVolume(this.volume);
		}
		try {
			this.player.setMediaTime(0);
			this.player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		// only a started player has anything to stop; a closed one would throw
		if (this.player.getState() == Player.STARTED) {
			try {
				this.player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public void close() {
		this.player.close();
	}
}
