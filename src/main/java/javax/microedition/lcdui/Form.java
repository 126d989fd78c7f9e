/*
 * Keeps items in append order and shows them as a vertical layout: the title view, then one view
 * from each item. The layout is built on the first getView and reused until append adds an item.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.talrano.core.JavaApplicationManager;

/**
 * A screen of items, shown as its title above the items' views.
 */
public class Form extends Displayable {
	private final String title;
	private final List<Item> items = new ArrayList<Item>();
	/**
	 * Cached layout; null means the next getView builds it again.
	 */
	private View view;

	public Form(String title) {
		this.title = title;
	}

	public int append(Item item) {
		items.add(item);
		// Dropping the cache makes the next getView rebuild, so the new item appears.
		view = null;
		// The new item's index, counting from 0, as get expects.
		return items.size() - 1;
	}

	public Item get(int itemNum) {
		return items.get(itemNum);
	}

	@Override
	View getView() {
		if (view == null) {
			final LinearLayout layout = newScreen(title);
			for (Item item : items) {
				// Each item builds its view with the activity context that the layout was made
				// with.
				layout.addView(item.getView(layout.getContext()));
			}
			view = layout;
		}
		return view;
	}

	/**
	 * A screen's view: its title, with room for its parts below.
	 */
	static LinearLayout newScreen(String title) {
		final Context context = JavaApplicationManager.getInstance().getAndroidActivityProxy()
				.getActivity();
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView titleView = new TextView(context);
		titleView.setText(title);
		layout.addView(titleView);
		return layout;
	}
}
