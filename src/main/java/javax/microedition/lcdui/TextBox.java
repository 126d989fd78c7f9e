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

	public TextBox(String title, String text, int maxSize, int constraints) {
		this.title = title;
		this.text = text;
	}

	@Override
	View getView() {
		if (view == null) {
			final LinearLayout layout = Form.newScreen(title);
			layout.addView(newEditText(layout.getContext(), text));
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
