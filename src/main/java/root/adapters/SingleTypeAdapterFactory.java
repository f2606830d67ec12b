/*
 * Returns its fixed adapter only when the requested raw class is exactly the configured class, and
 * null for everything else. Subtypes, supertypes and other types fall through to other factories.
 */
package root.adapters;

import root.ia.Gson;
import root.ia.TypeAdapter;
import root.ia.TypeAdapterFactory;
import root.typeref.TypeToken;
import root.y1.StringUtils;

public class SingleTypeAdapterFactory implements TypeAdapterFactory {

    public final Class exactType;
    public final TypeAdapter typeAdapter;

    public SingleTypeAdapterFactory(Class exactType, TypeAdapter typeAdapter) {
        this.exactType = exactType;
        this.typeAdapter = typeAdapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Comparison is by identity of the Class object, so a subclass of the configured type does
        // not match.
        if (typeToken.rawType == exactType) {
            return typeAdapter;
        }
        return null;
    }

    @Override
    public String toString() {
        return StringUtils.newBuilder("Factory[type=").append(exactType.getName()).append(",adapter=").append(typeAdapter).append("]").toString();
    }
}
