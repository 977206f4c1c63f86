// Stand-in for Fabric (io.fabric.sdk.android): KitGroup, a kit that brings other kits along.
package io.fabric.sdk.android;

import java.util.Collection;

public interface KitGroup {
    Collection<? extends Kit> getKits();
}
