package root.events;

import root.core.Params;

/**
 * Base of the stats events: the event's data map, sent as text unless useArrays is set.
 */
public abstract class StatsEvent {
    public final Params params = new Params();
    public boolean useArrays;

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public void addParam(String key, String value) {
        put(key, value);
    }
}
