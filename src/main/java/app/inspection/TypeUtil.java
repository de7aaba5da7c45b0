/*
 * Reflection helpers for comparing and describing generic types, with no state. getRawType reduces
 * a Type to the Class it erases to, and equals compares two Types by structure rather than by
 * identity, recursing through owners, type arguments, array components and wildcard bounds.
 * typeToString gives a printable name, and canonicalize only rejects null.
 */
package app.inspection;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Helpers over java.lang.reflect.Type for TypeToken: raw class, structural equality and a readable
 * name.
 */
final class TypeUtil {
    private TypeUtil() {
    }

    /** Returns the type itself; null is refused. */
    static Type canonicalize(Type type) {
        if (type == null) {
            throw new NullPointerException("type");
        }
        return type;
    }

    static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            // The raw type of a ParameterizedType is declared as Type, so this cast assumes it is
            // a Class.
            return (Class<?>) ((ParameterizedType) type).getRawType();
        } else if (type instanceof GenericArrayType) {
            final Type component = ((GenericArrayType) type).getGenericComponentType();
            // Builds a zero-length array only to get its class, so List<String>[] yields the
            // List[] class.
            return Array.newInstance(getRawType(component), 0).getClass();
        } else if (type instanceof WildcardType) {
            // A wildcard erases to its first upper bound; for "? super Foo" that bound is Object.
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof TypeVariable<?>) {
            // A type variable always becomes Object, whatever its declared bounds.
            return Object.class;
        }
        // Reached for null and for any other Type implementation.
        throw new IllegalArgumentException("Unsupported type " + type);
    }

    static boolean equals(Type a, Type b) {
        // Identity covers two nulls and the same Class instance.
        if (a == b) {
            return true;
        } else if (a instanceof ParameterizedType && b instanceof ParameterizedType) {
            final ParameterizedType pa = (ParameterizedType) a;
            final ParameterizedType pb = (ParameterizedType) b;
            // Owner types go through equals, so two null owners match via the identity check.
            return equals(pa.getOwnerType(), pb.getOwnerType())
                    && pa.getRawType().equals(pb.getRawType())
                    && allEqual(pa.getActualTypeArguments(), pb.getActualTypeArguments());
        } else if (a instanceof GenericArrayType && b instanceof GenericArrayType) {
            return equals(((GenericArrayType) a).getGenericComponentType(),
                    ((GenericArrayType) b).getGenericComponentType());
        } else if (a instanceof WildcardType && b instanceof WildcardType) {
            final WildcardType wa = (WildcardType) a;
            final WildcardType wb = (WildcardType) b;
            return allEqual(wa.getUpperBounds(), wb.getUpperBounds())
                    && allEqual(wa.getLowerBounds(), wb.getLowerBounds());
        } else if (a instanceof TypeVariable<?> && b instanceof TypeVariable<?>) {
            final TypeVariable<?> va = (TypeVariable<?>) a;
            final TypeVariable<?> vb = (TypeVariable<?>) b;
            // Two type variables match when they share a declaring element and a name, not by
            // identity.
            return va.getGenericDeclaration().equals(vb.getGenericDeclaration())
                    && va.getName().equals(vb.getName());
        }
        // Covers Class pairs and mixed kinds; a null a against a non-null b gives false.
        return a != null && a.equals(b);
    }

    private static boolean allEqual(Type[] a, Type[] b) {
        // Differing counts fail before any element is compared.
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!equals(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }

    static String typeToString(Type type) {
        // A Class prints its binary name, e.g. "[I" for int[].
        return type instanceof Class<?> ? ((Class<?>) type).getName() : type.toString();
    }
}
