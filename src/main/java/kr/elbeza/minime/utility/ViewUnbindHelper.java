package kr.elbeza.minime.utility;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets a closed screen's views go: drops their drawables' callbacks and listeners, and empties
 * their groups, so nothing keeps the activity alive.
 */
public class ViewUnbindHelper {

	public static void unbindReferences(Activity activity, int viewId) {
		unbindReferences(activity.findViewById(viewId));
	}

	public static void unbindReferences(View view) {
		if (view == null)
			return;

		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindReferences(group.getChildAt(i));
			// An adapter view holds its children through its adapter and refuses removeAllViews.
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
		if (!(view instanceof AdapterView))
			view.setOnClickListener(null);
		view.setOnTouchListener(null);
	}
}
