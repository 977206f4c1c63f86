// Stand-in for the outside game-logic library's entity: stats and skills; a skill succeeds when the entity has it and there is a target.
package gamelogic;

import java.util.ArrayList;
import java.util.List;

public class Entity {
    private final String type;
    private final String name;
    private final int level;
    private final StatBlock stats = new StatBlock();
    private final List<Skill> skills = new ArrayList<Skill>();

    public Entity(String type, String name, int level) {
        this.type = type;
        this.name = name;
        this.level = level;
    }

    public StatBlock getStats() {
        return stats;
    }

    public List<Skill> getSkills() {
        return skills;
    }

    public SkillResult useSkill(String skillName, Entity target) {
        for (Skill s : skills) {
            if (s.name.equals(skillName)) return new SkillResult(target != null);
        }
        return new SkillResult(false);
    }
}
