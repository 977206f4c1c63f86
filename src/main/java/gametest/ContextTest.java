/*
 * Runs one check: runTest passes the Context given to the constructor and the expression "7+7" to
 * util.ArRenderer.evaluate, along with a callback.
 */
package gametest;

import android.content.Context;

/**
 * Tests the evaluation of an arithmetic expression.
 *
 */
public class ContextTest extends GameTestBase {
    
    private Context context = null;
    
    public ContextTest(Context context) {
        this.context = context;
    }

    private void verifyAddition() {
        
        util.ArRenderer.evaluate(context, "7+7", new util.ArRenderer.Callback() {

        });
    }
    
    @Override
    public void runTest() {
        verifyAddition();
    }
}
