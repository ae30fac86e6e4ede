/*
 * Plays one sound resource at a time through the MIDP media API, loading its bytes from GameCanvas
 * by media type and index. A single static player slot blocks new requests until playback ends.
 * The shared listener instance detects that end and clears the slot, or stopPlayback releases it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {

	private static Player currentPlayer;
	
	private static boolean enabled = true;

	public static final void setEnabled(boolean flag) {
		enabled = flag;
	}

	private SoundPlayer() {
		getClass();
		instance = this;
	}

	private static int lowHalf(int i) {
		return i & 0xffff;
	}

	private static int highHalf(int i) {
		return i >> 16;
	}

	private static String mimeType(int i) {
		switch (i) {
		case 2:
			return "audio/midi";

		case 9:
			return "audio/mpeg";

		case 10:
			return "audio/x-wav";
		}
		return "";
	}

	private static Player createPlayer(int i, int j) {
		Player player;
		InputStream stream = null;
		try {
			stream = GameCanvas.openStream(i, j);
			player = Manager.createPlayer(stream, mimeType(i));
			player.addPlayerListener(instance);
		} catch (Exception _ex) {
			player = null;
			try {
				if (stream != null)
					stream.close();
			} catch (Exception _ex2) {
			}
		}
		return player;
	}

	// The sound id holds the media type in its high 16 bits and the resource index in its low 16 bits.
	public static final synchronized void play(int i, int j) {
		int k = 0;
		if (!enabled)
			return;
		if (i == -1)
			return;
		if (currentPlayer != null)
			return;
		stopPlayback();
		// For id 0x00020005, the index is 5 and the type is 2, which selects audio/midi.
		int l = lowHalf(i);
		int i1 = highHalf(i);
		Player player = createPlayer(i1, l);
		try {
			if (player != null) {
				// Zero keeps the player's default of a single pass, because setLoopCount rejects
				// zero.
				if (j != 0)
					player.setLoopCount(j);
				player.prefetch();
				player.start();
				currentPlayer = player;
			}
		} catch (Exception _ex) {
			player.close();
			currentPlayer = null;
			return;
		}
		return;
	}

	public final void playerUpdate(Player player, String s, Object obj) {
		// Any terminal event frees the slot so play accepts the next sound, and releases the
		// player's resources.
		if (s == "stopped" || s == "stoppedAtTime" || s == "endOfMedia" || s == "error") {
			if (currentPlayer != null)
				currentPlayer = null;
			try {
				player.deallocate();
			} catch (Exception _ex) {
			}
		}
	}

	public static final void stopPlayback() {
		if (currentPlayer != null) {
			try {
				// The listener is removed first so that stopping this player does not trigger
				// playerUpdate.
				currentPlayer.removePlayerListener(instance);
				currentPlayer.stop();
				currentPlayer.deallocate();
			} catch (Exception _ex) {
			}
			currentPlayer = null;
		}
	}

	private static SoundPlayer instance = new SoundPlayer();
}
