package app.inspection;

import java.lang.reflect.Type;

/**
 * Maps a primitive class to its wrapper class, so a token for int stands for Integer; any other
 * type is returned unchanged.
 */
final class TypeWrapper {
    private TypeWrapper() {
    }

    static Type wrap(Type type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        if (type == void.class) return Void.class;
        return type;
    }
}
