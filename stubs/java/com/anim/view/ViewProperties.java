// Replacement for the ViewProperties animation helper: sets a view's pivot and rotation through the
// platform View setters.
package com.anim.view;

import android.view.View;

public final class ViewProperties {
	private ViewProperties() {
	}

	public static void setPivotX(View view, float pivotX) {
		view.setPivotX(pivotX);
	}

	public static void setPivotY(View view, float pivotY) {
		view.setPivotY(pivotY);
	}

	public static void setRotationY(View view, float rotationY) {
		view.setRotationY(rotationY);
	}
}
