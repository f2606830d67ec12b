/*
 * Holds two values, a c0 and an f0, together as one immutable pair.
 */
package root.bundle;

import root.certificates.c0;
import root.certificates.f0;

public final class ServicePair {
    public final c0 first;
    public final f0 second;

    public ServicePair(c0 first, f0 second) {
        this.first = first;
        this.second = second;
    }


}
