// Stand-in for the outside game-logic library's stat modifier: a value added to a stat (optionally naming the stat).
package gamelogic;

public class Modifier {
    final String name;
    final String targetStat;
    final int iconId;
    final float value;

    public Modifier(String name, int iconId, float value) {
        this(name, null, iconId, value);
    }

    public Modifier(String name, String targetStat, int iconId, float value) {
        this.name = name;
        this.targetStat = targetStat;
        this.iconId = iconId;
        this.value = value;
    }
}
