package javax.microedition.media;

/**
 * Thrown when a player cannot be created or change state.
 */
public class MediaException extends Exception {
	public MediaException() {
	}

	public MediaException(String reason) {
		super(reason);
	}
}
