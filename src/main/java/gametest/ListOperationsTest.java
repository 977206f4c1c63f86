/*
 * Checks two list types, UniqueList and QuaternionUtils, by the identity of the elements they
 * store. Each test adds elements, inserts one at the front and one at the end, removes them all,
 * and expects the size to return to zero. Elements are compared with ==, so positions are checked
 * by reference, not content. runTest runs the plain list check first, then the float-ordered one,
 * which also covers addSorted.
 */
package gametest;

import util.QuaternionUtils;
import util.UniqueList;

/**
 * Tests the list utilities. In particular a plain list of strings and a list of strings
 * sorted by float values.
 *
 */
public class ListOperationsTest extends GameTestBase {
    
        /**
     * Tests the list of strings.
     */
    private void testStringList() throws Exception {
        String s1, s2, s3;
        UniqueList<String> testList = new UniqueList<String>();

        assertTrue(testList.size == 0);

        // Three separately created objects; the == checks below compare references, so equal
        // contents do not affect the result.
        s1 = new String();
        s2 = new String();
        s3 = new String();

        testList.add(s1);
        testList.add(s2);
        assertTrue(testList.size == 2);
        assertTrue(testList.toArray()[0] == s1);
        assertTrue(testList.toArray()[1] == s2);

        // Inserting at index 0 shifts s1 and s2 one place to the right, giving the order s3, s1,
        // s2.
        assertTrue(testList.insert(0, s3));
        assertTrue(testList.toArray()[0] == s3);
        assertTrue(testList.toArray()[1] == s1);
        assertTrue(testList.toArray()[2] == s2);
        assertTrue(testList.size == 3);

        assertTrue(testList.remove(s3));
        // After s3 is removed the size is 2, so index 2 places s3 at the end, giving s1, s2, s3.
        assertTrue(testList.insert(2, s3));
        assertTrue(testList.toArray()[0] == s1);
        assertTrue(testList.toArray()[1] == s2);
        assertTrue(testList.toArray()[2] == s3);
        assertTrue(testList.size == 3);

        assertTrue(testList.remove(s1));
        assertTrue(testList.remove(s2));
        assertTrue(testList.remove(s3));

        assertTrue(testList.size == 0);
    }
    
         /**
     * Tests the list sorted by float values.
     *
     */
    private void testFloatList() throws Exception{
        String s1, s2, s3;
        QuaternionUtils<String> testList = new QuaternionUtils<String>();

        assertTrue(testList.size == 0);

        s1 = new String();
        s2 = new String();
        s3 = new String();

        // Here the boolean result of add is asserted too.
        assertTrue(testList.add(s1));
        assertTrue(testList.add(s2));
        assertTrue(testList.size == 2);
        assertTrue(testList.toArray()[0] == s1);
        assertTrue(testList.toArray()[1] == s2);

        assertTrue(testList.insert(0, s3));
        assertTrue(testList.toArray()[0] == s3);
        assertTrue(testList.toArray()[1] == s1);
        assertTrue(testList.toArray()[2] == s2);
        assertTrue(testList.size == 3);

        assertTrue(testList.remove(s3));
        assertTrue(testList.insert(2, s3));
        assertTrue(testList.toArray()[0] == s1);
        assertTrue(testList.toArray()[1] == s2);
        assertTrue(testList.toArray()[2] == s3);
        assertTrue(testList.size == 3);

        assertTrue(testList.remove(s1));
        assertTrue(testList.remove(s2));
        assertTrue(testList.remove(s3));

        // The list must be empty again before addSorted reuses the same three strings.
        assertTrue(testList.size == 0);

        // Elements are kept in ascending order of their float value
        testList.addSorted(s1, 1);
        testList.addSorted(s2, 2);
        // 1.5 lies between 1 and 2, so s3 lands between s1 and s2, giving the order s1, s3, s2.
        testList.addSorted(s3, 1.5f);

        assertTrue(testList.size == 3);
        assertTrue(testList.toArray()[0] == s1);
        assertTrue(testList.toArray()[1] == s3);
        assertTrue(testList.toArray()[2] == s2);
    }
    
        /**
     * Runs the tests.
     * 
     * @throws java.lang.Exception if assertation fails.
     */
    @Override
    public void runTest() throws Exception{
       
        testStringList();
        testFloatList();
    
    }
}
