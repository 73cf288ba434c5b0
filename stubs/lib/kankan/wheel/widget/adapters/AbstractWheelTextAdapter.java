// Stand-in for android-wheel (kankan.wheel): items shown as text, in a plain TextView or in the
// TextView a layout resource inflates (setItemResource).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	protected Context context;
	private final LayoutInflater inflater;
	private int itemResourceId = TEXT_VIEW_ITEM_RESOURCE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/** The layout of one item; its root must be a TextView. */
	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = (TextView) convertView;
		if (textView == null) {
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				textView.setTextColor(Color.BLACK);
				int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
				textView.setPadding(pad, pad, pad, pad);
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				// Here the inflated root itself is cast to TextView, unlike android-wheel, whose
				// adapter can also take a separate text view resource id and look up a TextView
				// nested inside the item layout.
				textView = (TextView) inflater.inflate(itemResourceId, parent, false);
			}
		}
		textView.setText(getItemText(index));
		return textView;
	}
}
