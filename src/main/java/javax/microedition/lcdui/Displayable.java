package javax.microedition.lcdui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Something that can be shown by Display: a Canvas, or a screen shown as Android views.
 */
public abstract class Displayable {

	private final List<Command> commands = new ArrayList<Command>();
	private CommandListener commandListener;

	public void addCommand(Command cmd) {
		if (!commands.contains(cmd)) {
			commands.add(cmd);
		}
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	/**
	 * The commands in the order added; never null.
	 */
	public List<Command> getCommands() {
		return commands;
	}

	public CommandListener getCommandListener() {
		return commandListener;
	}

	/**
	 * The Android view that shows this displayable.
	 */
	abstract View getView();

	/**
	 * Called when this displayable becomes visible (true) or stops being visible (false).
	 */
	void setShown(boolean shown) {
	}
}
