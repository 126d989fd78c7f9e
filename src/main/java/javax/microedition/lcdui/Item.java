package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;

/**
 * A part of a Form, shown as Android views.
 */
public abstract class Item {
	private final String label;

	Item(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The view that shows this item in a form.
	 */
	abstract View getView(Context context);
}
