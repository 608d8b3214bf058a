package com.bravotix.android.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bravotix.android.common.viewinject.annotation.ContentView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注解注入: @ContentView, @ViewInject and @OnClick on the handler's own declared members.<br>
 * Ids that are not found and views of the wrong type are logged and skipped. Injecting again
 * sets the same fields and listeners again, so it is safe to call twice.
 */
public class ViewUtils {

	/**
	 * Views are looked up in the activity's whole window.
	 */
	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			// Only when the content is still empty, so a second inject keeps the views.
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			// Sets the layout only while the content frame is empty, so inject is safe to call
			// twice.
			if (content == null || content.getChildCount() == 0) {
				activity.setContentView(contentView.value());
			}
		}
		// Passing the activity makes lookups use activity.findViewById; root stays null.
		injectObject(activity, activity, null);
	}

	/**
	 * Views are looked up under root (fragments, holders).
	 */
	public static void inject(Object handler, View root) {
		injectObject(handler, null, root);
	}

	private static View findView(Activity activity, View root, int id) {
		// Exactly one of activity and root is expected. inject(handler, null) fails here with a
		// NullPointerException.
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void injectObject(final Object handler, Activity activity, View root) {
		Class<?> handlerType = handler.getClass();

		// Declared members only: annotated fields and methods of superclasses are not injected.
		for (Field field : handlerType.getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			View view;
			// With parentId set, the id is looked up inside that parent only. This tells apart the
			// same id used in several included layouts. If the parent is missing, the field is
			// skipped.
			if (viewInject.parentId() > 0) {
				View parent = findView(activity, root, viewInject.parentId());
				view = parent == null ? null : parent.findViewById(viewInject.value());
			} else {
				view = findView(activity, root, viewInject.value());
			}
			if (view == null) {
				LogUtils.e("ViewInject: view not found for field " + field.getName());
				continue;
			}
			try {
				field.setAccessible(true);
				// set throws IllegalArgumentException when the view's type does not fit the field.
				field.set(handler, view);
			} catch (IllegalArgumentException e) {
				LogUtils.e("ViewInject: " + view.getClass().getName() + " does not fit field " + field.getName());
			} catch (IllegalAccessException e) {
				LogUtils.e("ViewInject: " + e.getMessage());
			}
		}

		// The method must take a single View parameter. Any other signature fails only at click
		// time, with an IllegalArgumentException from invoke.
		for (final Method method : handlerType.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			// Lets private handler methods be invoked.
			method.setAccessible(true);
			// One listener is shared by all ids of the annotation; v tells which view was clicked.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						method.invoke(handler, v);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						// The handler's own exception is passed on unchanged.
						Throwable cause = e.getCause();
						if (cause instanceof RuntimeException) {
							throw (RuntimeException) cause;
						}
						if (cause instanceof Error) {
							throw (Error) cause;
						}
						// Checked exceptions from the handler are wrapped, because onClick cannot
						// throw them.
						throw new RuntimeException(cause);
					}
				}
			};
			for (int id : onClick.value()) {
				View view = findView(activity, root, id);
				if (view == null) {
					LogUtils.e("OnClick: view not found for method " + method.getName());
					continue;
				}
				// Replaces any listener already set on the view.
				view.setOnClickListener(listener);
			}
		}
	}

}
