// Stand-in for the outside game-logic library's skill (a named action).
package gamelogic;

public class Skill {
    final String name;

    public Skill(String name) {
        this.name = name;
    }
}
