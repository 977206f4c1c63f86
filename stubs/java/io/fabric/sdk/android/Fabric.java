// Stand-in for Fabric (io.fabric.sdk.android): Fabric.with starts the given kits once; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

    private static volatile Fabric singleton;

    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    private Fabric(Context context) {
        this.context = context;
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                Fabric f = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                for (Kit kit : kits) {
                    f.add(kit);
                }
                singleton = f;
            }
            return singleton;
        }
    }

    private void add(Kit kit) {
        if (kits.containsKey(kit.getClass())) {
            return;
        }
        kits.put(kit.getClass(), kit);
        kit.start(context);
        if (kit instanceof KitGroup) {
            for (Kit child : ((KitGroup) kit).getKits()) {
                add(child);
            }
        }
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric f = singleton;
        // Before Fabric.with has run, this stub gives null, unlike Fabric, which throws an
        // IllegalStateException.
        return f == null ? null : type.cast(f.kits.get(type));
    }
}
