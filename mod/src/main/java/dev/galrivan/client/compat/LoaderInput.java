/*
 * Turns a loader key event of unknown type into a CraftKeyEvent by calling public no-argument
 * methods found by reflection, so no loader event type is imported.
 */
package dev.galrivan.client.compat;

import java.lang.reflect.Method;

public final class LoaderInput {
    private LoaderInput() {
    }

    public static CraftKeyEvent keyEvent(Object event) {
        Object source = first(event, "getInfo", "getKeyEvent");
        // If no nested event accessor exists, the fields are read from the event itself.
        if (source == null) source = event;
        return CraftKeyEvent.of(
                integer(source, "key", "getKeyCode"),
                integer(source, "scancode", "scanCode", "getScanCode"),
                integer(source, "modifiers", "getModifiers")
        );
    }

    private static Object first(Object target, String... names) {
        for (String name : names) {
            try {
                Method method = target.getClass().getMethod(name);
                // The first name that resolves wins, even if the call returns null.
                return method.invoke(target);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    private static int integer(Object target, String... names) {
        Object value = first(target, names);
        // Missing or non-numeric values become 0; for example, a source with no scancode method
        // yields scan code 0.
        return value instanceof Number number ? number.intValue() : 0;
    }
}
