// Stand-in for the outside game-logic library's stat block: stats by name.
package gamelogic;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatBlock {
    private final Map<String, Stat> stats = new LinkedHashMap<String, Stat>();

    /** False if a stat of that name is already there. */
    public boolean addStat(Stat stat) {
        if (stats.containsKey(stat.name)) return false;
        stats.put(stat.name, stat);
        return true;
    }

    public Stat getStat(String name) {
        return stats.get(name);
    }

    /** Adds each modifier to the stat it names; false if any stat is missing. */
    public boolean addModifiers(ModifierList modifiers) {
        boolean all = true;
        for (Modifier m : modifiers) {
            Stat stat = m.targetStat == null ? null : stats.get(m.targetStat);
            all &= stat != null && stat.addModifier(m);
        }
        return all;
    }
}
