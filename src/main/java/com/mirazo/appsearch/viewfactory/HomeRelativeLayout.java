/*
 * RelativeLayout that passes each size change, with the new and old width and height, to the one
 * listener registered on it.
 */
package com.mirazo.appsearch.viewfactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 首页根布局，大小改变（如弹出键盘）时通知监听器
 */
public class HomeRelativeLayout extends RelativeLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public HomeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Called after the superclass has handled the change. With no listener set, changes go
		// unreported, and each setOnResizeListener call replaces the previous listener.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
