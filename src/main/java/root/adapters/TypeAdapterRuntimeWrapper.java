/*
 * Serializes through an adapter chosen from the value's runtime class, while reading always goes
 * straight to the delegate built for the declared type. Writing may look up a second adapter from
 * the shared Gson instance, but it keeps the delegate when the runtime lookup only yields a
 * reflective adapter and the delegate is not one.
 */
package root.adapters;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import root.ia.Gson;
import root.ia.TypeAdapter;
import root.typeref.TypeToken;
import root.pa.JsonReader;
import root.pa.JsonWriter;

public final class TypeAdapterRuntimeWrapper<T> extends TypeAdapter<T> {
    public final Type declaredType;
    public final Gson gson;
    public final TypeAdapter<T> delegate;

    public TypeAdapterRuntimeWrapper(Gson gson, TypeAdapter<T> delegate, Type type) {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = type;
    }

    @Override
    public T read(JsonReader reader) {
        return this.delegate.read(reader);
    }

    @Override
    public void write(JsonWriter writer, T t) {
        TypeAdapter typeAdapter = this.delegate;
        Type type = this.declaredType;
        // Use the runtime type when the declared type is too general
        if (t != null && (type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) {
            type = t.getClass();
        }
        // When the runtime class is the declared Class object itself, no second lookup happens and
        // the delegate writes the value.
        if (type != this.declaredType) {
            typeAdapter = this.gson.getAdapter(new TypeToken(type));
            // Prefer the declared adapter over a reflective runtime adapter
            if ((typeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter) && !(this.delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                typeAdapter = this.delegate;
            }
        }
        typeAdapter.write(writer, t);
    }
}
