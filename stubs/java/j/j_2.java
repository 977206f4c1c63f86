// Stand-in for the AR framework's update loop: keeps the elements handed to it (plain: no thread).
package j;

import java.util.ArrayList;
import java.util.List;

public class j_2 {
    private final List<m> elements = new ArrayList<m>();

    public void a(m element) {
        elements.add(element);
    }
}
