/*
 * Turns a Java Type, generic types included, into a comparable value. Both constructors
 * canonicalize the type through TypeUtil, derive the raw class and cache the hash. Equality then
 * goes through TypeUtil.equals.
 */
package app.inspection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeToken<T> {
  public final Type type;
  public final Class<? super T> rawType;
  final int hash;

  @SuppressWarnings("unchecked")
  private TypeToken(Type type) {
    this.type = TypeUtil.canonicalize(TypeWrapper.wrap(type));
    this.rawType = (Class<? super T>) TypeUtil.getRawType(this.type);
    this.hash = this.type.hashCode();
  }

  /**
   * For example, new TypeToken<List<String>>() {} yields List<String>; a raw new TypeToken() {}
   * has a plain Class as its superclass and throws.
   */
  @SuppressWarnings("unchecked")
  protected TypeToken() {
    // The type argument is read from the generic superclass of an anonymous subclass
    Type superclass = getClass().getGenericSuperclass();
    if (superclass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    this.type = TypeUtil.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    this.rawType = (Class<? super T>) TypeUtil.getRawType(this.type);
    this.hash = this.type.hashCode();
  }

  @Override public final int hashCode() {
    return hash;
  }

  /**
   * Uses instanceof rather than getClass, so a token from an anonymous subclass equals one from
   * get() for the same type.
   */
  @Override public final boolean equals(Object o) {
    return o instanceof TypeToken<?>
        && TypeUtil.equals(type, ((TypeToken<?>) o).type);
  }

  @Override public final String toString() {
    return TypeUtil.typeToString(type);
  }

  /**
   * Returns a wildcard token because the type is not known at compile time.
   */
  public static TypeToken<?> get(Type type) {
    return new TypeToken<Object>(type);
  }


  public static <T> TypeToken<T> get(Class<T> type) {
    return new TypeToken<T>(type);
  }


}
