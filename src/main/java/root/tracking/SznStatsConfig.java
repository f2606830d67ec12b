/*
 * Immutable holder for a single flag, aaidEnabled, fixed at construction.
 */
package root.tracking;

public final class SznStatsConfig {
    public final boolean aaidEnabled;

    public SznStatsConfig(boolean aaidEnabled) {
        this.aaidEnabled = aaidEnabled;
    }
}
