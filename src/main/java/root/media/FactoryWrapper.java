package root.media;

import root.f4.x0;

/**
 * Returns the same factory for every media item. The item is only checked, never used.
 */
public final class FactoryWrapper extends root.cc.k implements root.bc.l<x0, root.l4.w> {
    public final root.l4.w factory;

    @Override
    public Object a(Object o) {
        Intrinsics.checkNotNullParameter((x0) o, "it");
        return factory;
    }

    public FactoryWrapper(root.l4.w factory) {
        super(1);
        this.factory = factory;
    }
}
