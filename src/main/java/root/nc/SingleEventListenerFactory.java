package root.nc;

import root.cc.Intrinsics;
import root.certificates.f;
import root.certificates.s;

public final class SingleClientFactory implements s.b {
    public final s client;

    public SingleClientFactory(s client) {
        super();
        this.client = client;
    }

    /**
     * Every call gets the one client given to the constructor.
     */
    @Override
    public s a(f call) {
        Intrinsics.f(call, "call");
        return client;
    }
}
