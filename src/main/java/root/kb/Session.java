package root.kb;

import root.stats.SznStats;

/**
 * Holds the one SznStats of the process; SznStats sets it when it is built.
 */
public final class Session {
    public static SznStats stats;
}
