// Stand-in for SwipeBackLayout (me.imid.swipebacklayout): the app only declares a field of this type.
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
	/**
	 * Only this constructor exists here, so inflating the view from XML fails, unlike the library.
	 */
	public SwipeBackLayout(Context context) {
		super(context);
	}
}
