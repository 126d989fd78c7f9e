/*
 * Gives each MIDlet subclass one forwarding object whose lifecycle calls run the subclass's
 * protected methods, so code outside this package can drive them. The other public methods hand
 * their work to the JavaApplicationManager singleton.
 */
package javax.microedition.midlet;

import javax.microedition.io.ConnectionNotFoundException;

import org.briviro.util.MIDletAccess;
import org.talrano.core.JavaApplicationManager;

/**
 * A MIDP application. The application manager drives its lifecycle through getMidletAccess.
 */
public abstract class MIDlet {

	/**
	 * Field initializers run before the constructor body, so this object exists when the
	 * constructor sets its back-reference.
	 */
	private final MIDletAccess access = new MIDletAccess() {
		@Override
		public void startApp() throws MIDletStateChangeException {
			MIDlet.this.startApp();
		}

		@Override
		public void pauseApp() {
			MIDlet.this.pauseApp();
		}

		@Override
		public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
			MIDlet.this.destroyApp(unconditional);
		}
	};

	/**
	 * Lets whoever holds the access object reach the MIDlet itself through its public field.
	 */
	protected MIDlet() {
		access.midlet = this;
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/**
	 * The MIDlet has ended: the application exits.
	 */
	public void notifyDestroyed() {
		JavaApplicationManager.getInstance().notifyExit();
	}

	public final String getAppProperty(String key) {
		return JavaApplicationManager.getInstance().getAppProperty(access, key);
	}

	public boolean platformRequest(String url) throws ConnectionNotFoundException {
		return JavaApplicationManager.getInstance().platformRequest(url);
	}

	public MIDletAccess getMidletAccess() {
		return access;
	}
}
