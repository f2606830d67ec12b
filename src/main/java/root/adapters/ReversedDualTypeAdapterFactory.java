/*
 * Hands one shared adapter to a Gson-style lookup for either of two exact raw classes and returns
 * null for every other type, the same as the dual factory with both classes. Only the order of the
 * tests and of the names in the description differs.
 */
package root.adapters;

import root.ia.Gson;
import root.ia.TypeAdapter;
import root.ia.TypeAdapterFactory;
import root.typeref.TypeToken;
import root.y1.StringUtils;

public class ReversedDualTypeAdapterFactory implements TypeAdapterFactory {

    public final Class firstType;
    public final Class secondType;
    public final TypeAdapter typeAdapter;

    public ReversedDualTypeAdapterFactory(Class firstType, Class secondType, TypeAdapter typeAdapter) {
        this.firstType = firstType;
        this.secondType = secondType;
        this.typeAdapter = typeAdapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Reference equality on the raw class means a subclass of either type gets null here.
        if (typeToken.rawType == secondType || typeToken.rawType == firstType) {
            return typeAdapter;
        }
        return null;
    }

    @Override
    public String toString() {
        // The second type is printed before the first, so constructing with (A, B) describes
        // itself as "A's name" after "B's name".
        return StringUtils.newBuilder("Factory[type=").append(secondType.getName()).append("+").append(firstType.getName()).append(",adapter=")
                .append(typeAdapter).append("]").toString();
    }
}
