// Stand-in for the outside game-logic library's result of using a skill.
package gamelogic;

public class SkillResult {
    private final boolean succeeded;

    SkillResult(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public boolean succeeded() {
        return succeeded;
    }
}
