package javax.microedition.media;

/**
 * A MIDP media player. Its state moves UNREALIZED, REALIZED, PREFETCHED, STARTED, and CLOSED after
 * close.
 */
public interface Player {
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;
	public static final int CLOSED = 0;

	public int getState();

	/**
	 * Sets how often start plays the media; -1 loops until stopped.
	 */
	public void setLoopCount(int count);

	public void realize() throws MediaException;

	public void prefetch() throws MediaException;

	public void start() throws MediaException;

	/**
	 * Pauses playback; start resumes it.
	 */
	public void stop() throws MediaException;

	/**
	 * Stops playback and releases what prefetch acquired.
	 */
	public void deallocate();

	public void close();

	/**
	 * Returns the named control, e.g. "VolumeControl", or null.
	 */
	public Control getControl(String controlType);
}
