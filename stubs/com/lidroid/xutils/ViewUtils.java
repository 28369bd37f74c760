// Stand-in for xUtils 2, which no registry serves: sets the fields marked @ViewInject to their views,
// and the methods marked @OnClick as their views' click listeners.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(final Activity activity) {
        try {
            for (Field field : activity.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(ViewInject.class)) {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(field.getAnnotation(ViewInject.class).value()));
                }
            }
            for (final Method method : activity.getClass().getDeclaredMethods()) {
                for (int id : method.isAnnotationPresent(OnClick.class) ? method.getAnnotation(OnClick.class).value() : new int[0]) {
                    View view = activity.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    method.invoke(activity, v);
                                } catch (ReflectiveOperationException e) {
                                    throw new IllegalStateException(e);
                                }
                            }
                        });
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
