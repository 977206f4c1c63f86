// Stand-in for the AR framework's renderable transform handed to animations while drawing.
package gl;

public interface p {
}
