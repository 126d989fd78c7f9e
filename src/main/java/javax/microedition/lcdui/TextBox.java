package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A screen for entering text, shown as its title above an edit field.
 */
public class TextBox extends Displayable {
	private final String title;
	private final String text;
	private View view;
	private EditText editText;

	public TextBox(String title, String text, int maxSize, int constraints) {
		this.title = title;
		this.text = text;
	}

	/**
	 * The text now in the edit field.
	 */
	public String getString() {
		return editText == null ? text : editText.getText().toString();
	}

	@Override
	View getView() {
		if (view == null) {
			final LinearLayout layout = Form.newScreen(title);
			editText = newEditText(layout.getContext(), text);
			layout.addView(editText);
			view = layout;
		}
		return view;
	}

	static EditText newEditText(Context context, String text) {
		final EditText editText = new EditText(context);
		editText.setText(text == null ? "" : text);
		return editText;
	}
}
