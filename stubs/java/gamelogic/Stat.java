// Stand-in for the outside game-logic library's stat: a base value plus its modifiers.
package gamelogic;

import java.util.ArrayList;
import java.util.List;

public class Stat {
    final String name;
    private final int iconId;
    private final float baseValue;
    private final List<Modifier> modifiers = new ArrayList<Modifier>();

    public Stat(String name, int iconId, float baseValue) {
        this.name = name;
        this.iconId = iconId;
        this.baseValue = baseValue;
    }

    public boolean addModifier(Modifier modifier) {
        if (modifier == null || modifiers.contains(modifier)) return false;
        return modifiers.add(modifier);
    }

    public float getTotalValue() {
        float total = baseValue;
        for (Modifier m : modifiers) total += m.value;
        return total;
    }
}
