/*
 * Hands one shared adapter to a Gson-style lookup when the requested raw type is either of two
 * exact classes, and returns null for any other type, the usual sign that this factory does not
 * handle it. Matching uses reference equality on the raw class, so subclasses and implementations
 * of either class are not matched.
 */
package root.adapters;

import root.ia.Gson;
import root.ia.TypeAdapter;
import root.ia.TypeAdapterFactory;
import root.typeref.TypeToken;
import root.y1.StringUtils;

public class DualTypeAdapterFactory implements TypeAdapterFactory {

    public final Class firstType, secondType;
    public final TypeAdapter typeAdapter;

    public DualTypeAdapterFactory(Class firstType, Class secondType, TypeAdapter typeAdapter) {
        this.firstType = firstType;
        this.secondType = secondType;
        this.typeAdapter = typeAdapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.rawType == firstType || type.rawType == secondType) {
            return typeAdapter;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // The description names both classes in constructor order, for example
        // "Factory[type=java.lang.Integer+java.lang.Long,adapter=...]".
        return StringUtils.newBuilder("Factory[type=").append(firstType.getName()).append("+").append(secondType.getName()).append(",adapter=")
                .append(typeAdapter).append("]").toString();
    }
}
