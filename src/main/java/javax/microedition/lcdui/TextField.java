package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An editable text item, shown as its label above an edit field.
 */
public class TextField extends Item {
	private final String text;
	private EditText editText;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		this.text = text;
	}

	/**
	 * The text now in the edit field.
	 */
	public String getString() {
		return editText == null ? text : editText.getText().toString();
	}

	@Override
	View getView(Context context) {
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView labelView = new TextView(context);
		labelView.setText(getLabel());
		layout.addView(labelView);
		editText = TextBox.newEditText(context, getString());
		layout.addView(editText);
		return layout;
	}
}
