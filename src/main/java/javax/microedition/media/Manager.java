/*
 * Reads a media stream fully into memory, writes it to a cache file and wraps the path in a player
 * over MediaPlayer. The player moves through UNREALIZED, REALIZED, PREFETCHED and STARTED. Each of
 * realize, prefetch and start first runs the step before it, so start alone goes the whole way.
 * Stop, deallocate and close step back down.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.media.control.VolumeControl;

import org.talrano.core.JavaApplicationManager;

/**
 * Creates players over android.media.MediaPlayer.
 */
public final class Manager {

	private Manager() {
	}

	/**
	 * Copies the stream to the file "media-" + Integer.toHexString(Arrays.hashCode(bytes)) in the
	 * activity's cache directory and returns an unrealized player for it. The content type is not
	 * used; MediaPlayer detects the format.
	 */
	public static Player createPlayer(final InputStream stream, final String type)
			throws IOException, MediaException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buf = new byte[4096];
		int n;
		// Reads until the end of the stream; the stream is left open here.
		while ((n = stream.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		final byte[] data = bytes.toByteArray();
		final File dir = JavaApplicationManager.getInstance().getAndroidActivityProxy()
				.getActivity().getCacheDir();
		// The name comes from the content, so the same bytes always reuse and overwrite the same
		// file.
		final File file = new File(dir, "media-" + Integer.toHexString(Arrays.hashCode(data)));
		final FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return new AndroidPlayer(file.getPath());
	}

	/**
	 * A player over one MediaPlayer, created by realize and released by close. It is also its own
	 * VolumeControl.
	 */
	private static final class AndroidPlayer implements Player, VolumeControl,
			MediaPlayer.OnCompletionListener {

		private final String path;
		private MediaPlayer mp;
		private volatile int state = UNREALIZED;
		/**
		 * Only -1 matters: start loops forever for it, and any other count plays once.
		 */
		private int loopCount = 1;
		/**
		 * Kept so that a level set before realize is applied when the MediaPlayer is made.
		 */
		private float volume = 1f;

		AndroidPlayer(final String path) {
			this.path = path;
		}

		public int getState() {
			return state;
		}

		public void setLoopCount(final int count) {
			loopCount = count;
		}

		public void realize() throws MediaException {
			// Any later state, CLOSED included, makes this do nothing, so a closed player is not
			// brought back.
			if (state != UNREALIZED) {
				return;
			}
			mp = new MediaPlayer();
			mp.setOnCompletionListener(this);
			try {
				mp.setDataSource(path);
			} catch (IOException e) {
				throw new MediaException(e.toString());
			}
			mp.setVolume(volume, volume);
			state = REALIZED;
		}

		public void prefetch() throws MediaException {
			realize();
			// After realize the state may already be PREFETCHED, STARTED or CLOSED; only REALIZED
			// goes on to prepare.
			if (state != REALIZED) {
				return;
			}
			try {
				mp.prepare();
			} catch (IOException e) {
				throw new MediaException(e.toString());
			}
			state = PREFETCHED;
		}

		public void start() throws MediaException {
			prefetch();
			if (state != PREFETCHED) {
				return;
			}
			mp.setLooping(loopCount == -1);
			mp.start();
			state = STARTED;
		}

		public void stop() throws MediaException {
			if (state == STARTED) {
				// A MediaPlayer pause keeps the position, so the next start resumes from there.
				mp.pause();
				state = PREFETCHED;
			}
		}

		public void deallocate() {
			if (state == STARTED || state == PREFETCHED) {
				// A stopped MediaPlayer must be prepared again, and dropping to REALIZED makes the
				// next prefetch do that.
				mp.stop();
				state = REALIZED;
			}
		}

		public void close() {
			if (mp != null) {
				mp.release();
				mp = null;
			}
			state = CLOSED;
		}

		public Control getControl(final String controlType) {
			if ("VolumeControl".equals(controlType)
					|| "javax.microedition.media.control.VolumeControl".equals(controlType)) {
				// The player itself is the VolumeControl, under either name.
				return this;
			}
			return null;
		}

		public int setLevel(int level) {
			// Clamped to 0..100, then mapped to MediaPlayer's 0.0..1.0 range: 150 gives 100 and
			// 1.0, and 40 gives 0.4.
			level = Math.max(0, Math.min(100, level));
			volume = level / 100f;
			if (mp != null) {
				mp.setVolume(volume, volume);
			}
			return level;
		}

		/**
		 * A one-shot that ends leaves STARTED, so the next start plays it again.
		 */
		public void onCompletion(final MediaPlayer player) {
			if (state == STARTED) {
				state = PREFETCHED;
			}
		}
	}
}
