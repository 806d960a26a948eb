/*
 * Fills the annotated fields of an object with views looked up by id under a root view. An id not
 * found there gives null, or a ViewWrapper holding null.
 */
package lib.core.inject;

import android.view.View;

import java.lang.reflect.Field;

import lib.core.util.ViewWrapper;

/** Fills an object's @InjectView and @InjectWrapper fields with the views of a view tree. */
public class Injector {

    public static void inject(View root, Object target) {
        // Climbs the superclasses up to Object because getDeclaredFields covers only one class, so
        // inherited annotated fields are filled too.
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Object value = null;
                if (field.isAnnotationPresent(InjectView.class)) {
                    value = root.findViewById(field.getAnnotation(InjectView.class).id());
                } else if (field.isAnnotationPresent(InjectWrapper.class)) {
                    value = new ViewWrapper(root.findViewById(field.getAnnotation(InjectWrapper.class).id()));
                } else {
                    continue;
                }
                try {
                    // Lets private fields be set; an access failure is rethrown unchecked.
                    field.setAccessible(true);
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
