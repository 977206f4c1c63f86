// Stand-in for the outside game-logic library's modifier list.
package gamelogic;

import java.util.ArrayList;

public class ModifierList extends ArrayList<Modifier> {
}
