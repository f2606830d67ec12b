package root.core;

import java.util.HashMap;

/**
 * Event data by name.
 */
public class Params extends HashMap<String, Object> {
}
