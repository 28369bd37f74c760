// Stand-in for xUtils 2's ViewUtils, which no registry here serves: injects by reflection the
// fields marked @ViewInject and the click methods marked @OnClick of an activity. Ids that the
// layout lacks are skipped.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(final Activity activity) {
        try {
            for (Field field : activity.getClass().getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View view = inject == null ? null : activity.findViewById(inject.value());
                if (view != null) {
                    field.setAccessible(true);
                    field.set(activity, view);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (final Method method : activity.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = activity.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(activity, v);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            } catch (InvocationTargetException e) {
                                throw new RuntimeException(e.getCause());
                            }
                        }
                    });
                }
            }
        }
    }
}
