/*
 * Converts event params to JSON and converts Params to a map of string values. toJson keeps
 * collections and object arrays as JSON arrays when the event asks for arrays; otherwise every
 * value becomes its toString text. The overrides answer lookups and removals with non-String keys
 * directly: null, false or the given default, without reaching HashMap.
 */
package root.stats2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import root.events.StatsEvent;
import root.core.Params;

public final class StringParams extends HashMap<String, Object> {

  public static final JSONObject toJson(StatsEvent event) throws JSONException {
    Intrinsics.checkNotNullParameter(event, "action");
    HashMap<String, Object> data = event.params;
    JSONObject json;

    // Array mode needs both useArrays and a non-null params map. A null map falls through to the
    // else branch and yields an empty object.
    if (event.useArrays && data != null) {
      json = new JSONObject();
      for (Map.Entry<String, Object> entry : data.entrySet()) {
        String key = entry.getKey();
        Object value = entry.getValue();
        // For example, a list [1, 2] becomes the JSON array [1,2] with each item put as is, and
        // nested values are not converted further.
        if (value instanceof Collection) {
          JSONArray array = new JSONArray();
          for (Object item : (Collection<?>) value) {
            array.put(item);
          }
          json.put(key, array);
        } else if (value instanceof Object[]) {
          JSONArray array = new JSONArray();
          for (Object item : (Object[]) value) {
            array.put(item);
          }
          json.put(key, array);
        } else {
          // A null value becomes JSONObject.NULL so the key stays present; put with null would
          // drop it.
          json.put(key, value == null ? JSONObject.NULL : value);
        }
      }
    } else {
      json = new JSONObject();
      if (data != null) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
          Object value = entry.getValue();
          // In string mode a null value is written as the text null, and a list [1, 2] as the
          // string "[1, 2]".
          String text = value == null ? null : value.toString();
          json.put(entry.getKey(), text == null ? "null" : text);
        }
      }
    }
    return json;
  }

  @Override
  public final boolean containsKey(Object key) {
    if (key instanceof String) {
      return super.containsKey(key);
    }
    return false;
  }

  @Override
  public final Object get(Object key) {
    if (key instanceof String) {
      return super.get(key);
    }
    return null;
  }

  @Override
  public final Object getOrDefault(Object key, Object defaultValue) {
    if (key instanceof String) {
      return super.getOrDefault(key, defaultValue);
    }
    return defaultValue;
  }

  @Override
  public final Object remove(Object key) {
    if (key instanceof String) {
      return super.remove(key);
    }
    return null;
  }

  @Override
  public final boolean remove(Object key, Object value) {
    if (key instanceof String) {
      return super.remove(key, value);
    }
    return false;
  }

  public static final StringParams from(Params params) {
    StringParams result = new StringParams();
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      Intrinsics.checkNotNullExpressionValue(key, "key");
      // Null values stay null, and others become their toString text, so the integer 5 is stored
      // as "5".
      result.put(key, value != null ? value.toString() : null);
    }
    return result;
  }
}
