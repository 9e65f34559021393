// Replacement for xUtils 2's ViewUtils: fills @ViewInject fields from the activity's views and binds
// @OnClick/@OnItemClick/@OnItemLongClick methods, walking up the class hierarchy until android.*.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View v = activity.findViewById(vi.value());
				if (v != null) {
					try {
						f.setAccessible(true);
						f.set(activity, v);
					} catch (IllegalAccessException e) {
						// A failed injection throws here, where xUtils 2 logs it and moves on.
						throw new RuntimeException(e);
					}
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				bindMethod(activity, m);
			}
		}
	}

	private static void bindMethod(final Activity activity, final Method m) {
		m.setAccessible(true);
		OnClick click = m.getAnnotation(OnClick.class);
		if (click != null) {
			for (int id : click.value()) {
				View v = activity.findViewById(id);
				if (v != null) {
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							call(activity, m, view);
						}
					});
				}
			}
		}
		OnItemClick item = m.getAnnotation(OnItemClick.class);
		if (item != null) {
			for (int id : item.value()) {
				setListener(activity.findViewById(id), "setOnItemClickListener", AdapterView.OnItemClickListener.class,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
								call(activity, m, parent, view, position, rowId);
							}
						});
			}
		}
		OnItemLongClick longClick = m.getAnnotation(OnItemLongClick.class);
		if (longClick != null) {
			for (int id : longClick.value()) {
				setListener(activity.findViewById(id), "setOnItemLongClickListener",
						AdapterView.OnItemLongClickListener.class, new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
								Object r = call(activity, m, parent, view, position, rowId);
								return r instanceof Boolean && (Boolean) r;
							}
						});
			}
		}
	}

	/** Binds through the view's own setter, so views that wrap a list (pull-to-refresh) work too. */
	private static void setListener(View v, String setter, Class<?> type, Object listener) {
		if (v == null) {
			return;
		}
		try {
			v.getClass().getMethod(setter, type).invoke(v, listener);
		} catch (Exception e) {
			// A missing setter throws here, where xUtils 2 logs the failure and carries on.
			throw new RuntimeException(setter + " on " + v.getClass().getName(), e);
		}
	}

	private static Object call(Object target, Method m, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
