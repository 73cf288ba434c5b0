/*
 * Caches a list row and its child views. Each holder is created with a freshly inflated row and
 * stored in that row's tag, so a recycled row brings its holder back and get only updates the
 * position. getView looks up each child id once per row and then reads it from a SparseArray.
 * setText and setImageByUrl build on getView and return the holder for chaining.
 */
package com.midanor.caishichang.commons;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表项的View缓存
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		// attachToRoot is false: the list adds the row itself, and the parent still supplies the
		// layout params.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// A recycled view must come from this class with the same layout; a view with a different
		// tag fails the cast or returns wrong children.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id that is not found is stored as null, so the lookup runs again on the next
			// call.
			mViews.put(viewId, view);
		}
		// The caller's target type must match the real view, or the assignment throws
		// ClassCastException.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		ImageLoader.getInstance().displayImage(url, view);
		return this;
	}

	public int getPosition() {
		return mPosition;
	}
}
