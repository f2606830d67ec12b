package root.typeref;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import root.ka.a;

public class TypeToken<T> {

    public final Type type;
    public final Class<? super T> rawType;
    public final int typeHash;

    @SuppressWarnings("unchecked")
    public TypeToken() {
        // The type argument is read from the generic superclass of the subclass.
        Type subClass = getClass().getGenericSuperclass();
        if (subClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        type = a.a(((ParameterizedType) subClass).getActualTypeArguments()[0]);
        rawType = (Class<? super T>) a.e(type);
        typeHash = type.hashCode();
    }

    @SuppressWarnings("unchecked")
    public TypeToken(Type type) {
        if (type == null) throw new NullPointerException();
        this.type = a.a(type);
        this.rawType = (Class<? super T>) a.e(this.type);
        typeHash = this.type.hashCode();
    }

    /** Returns true if {@code o} is another {@code TypeToken} for an equal type. */
    @Override public final boolean equals(Object o) {
        return o instanceof TypeToken
                && a.c(type, ((TypeToken<?>) o).type);
    }

    /** Return the hash code for this object. */
    @Override public final int hashCode() {
        return this.typeHash;
    }

    /** Returns a string representation of this type. */
    @Override public final String toString() {
        return a.i(type);
    }

}
