// Stand-in for the AR framework's GL1 renderer: keeps the worlds added to it (plain: draws nothing).
package gl;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final List<j.o> worlds = new ArrayList<j.o>();

    public void a(j.o world) {
        worlds.add(world);
    }
}
