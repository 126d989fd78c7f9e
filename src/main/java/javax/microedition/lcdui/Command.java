package javax.microedition.lcdui;

/**
 * A command of a screen. The host shows it as an options menu item with its label.
 */
public class Command {
	public static final int BACK = 2;
	public static final int OK = 4;

	private final String label;

	public Command(String label, int commandType, int priority) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
