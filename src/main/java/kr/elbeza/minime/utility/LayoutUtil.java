package kr.elbeza.minime.utility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Sizes and places views in pixels. The layouts are designed for a 640 px wide screen and the
 * callers scale each value by the real screen width themselves.
 * A value of -100000 leaves that size or margin as it is.
 */
public class LayoutUtil {

	/** The parent's layout type, which decides the LayoutParams class a view without any gets. */
	public enum LayoutType {
		FRAME, LINEAR, RELATIVE, VIEWGROUP
	}

	private static final int KEEP = -100000;

	public static void setSize(LayoutType type, View view, int width, int height) {
		setMarginAndSize(type, view, KEEP, KEEP, KEEP, KEEP, width, height);
	}

	public static void setWidth(LayoutType type, View view, int width) {
		setMarginAndSize(type, view, KEEP, KEEP, KEEP, KEEP, width, KEEP);
	}

	public static void setHeight(LayoutType type, View view, int height) {
		setMarginAndSize(type, view, KEEP, KEEP, KEEP, KEEP, KEEP, height);
	}

	public static void setPosition(LayoutType type, View view, int left, int top) {
		setMarginAndSize(type, view, left, top, KEEP, KEEP, KEEP, KEEP);
	}

	public static void setPositionAndSize(LayoutType type, View view, int left, int top, int width, int height) {
		setMarginAndSize(type, view, left, top, KEEP, KEEP, width, height);
	}

	public static void setMargin(LayoutType type, View view, int left, int top, int right, int bottom) {
		setMarginAndSize(type, view, left, top, right, bottom, KEEP, KEEP);
	}

	public static void setMarginAndSize(LayoutType type, View view, int left, int top, int right, int bottom,
			int width, int height) {
		ViewGroup.MarginLayoutParams lp = marginParams(type, view.getLayoutParams());
		if (width != KEEP)
			lp.width = width;
		if (height != KEEP)
			lp.height = height;
		if (left != KEEP)
			lp.leftMargin = left;
		if (top != KEEP)
			lp.topMargin = top;
		if (right != KEEP)
			lp.rightMargin = right;
		if (bottom != KEEP)
			lp.bottomMargin = bottom;
		view.setLayoutParams(lp);
	}

	/** The view's own params when they take margins, else new ones of the type's class. */
	private static ViewGroup.MarginLayoutParams marginParams(LayoutType type, ViewGroup.LayoutParams old) {
		if (old instanceof ViewGroup.MarginLayoutParams)
			return (ViewGroup.MarginLayoutParams) old;
		int w = old != null ? old.width : ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		switch (type) {
		case FRAME:
			return new FrameLayout.LayoutParams(w, h);
		case LINEAR:
			return new LinearLayout.LayoutParams(w, h);
		case RELATIVE:
			return new RelativeLayout.LayoutParams(w, h);
		default:
			return new ViewGroup.MarginLayoutParams(w, h);
		}
	}
}
