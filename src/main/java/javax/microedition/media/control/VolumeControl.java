package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Sets a player's volume.
 */
public interface VolumeControl extends Control {
	/**
	 * Sets the volume, 0 (silent) to 100 (full), and returns the level set.
	 */
	public int setLevel(int level);
}
