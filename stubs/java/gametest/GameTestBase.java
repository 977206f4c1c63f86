// Stand-in for the AR framework's game-logic test base: runTest plus simple assertions.
package gametest;

public abstract class GameTestBase {
    public abstract void runTest() throws Exception;

    protected void assertTrue(boolean condition) {
        if (!condition) throw new AssertionError("expected true");
    }

    protected void assertFalse(boolean condition) {
        if (condition) throw new AssertionError("expected false");
    }

    protected void assertNotNull(Object value) {
        if (value == null) throw new AssertionError("expected a value");
    }
}
