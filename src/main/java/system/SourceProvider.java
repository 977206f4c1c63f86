/*
 * Declares getSource, typed to return a SourceResult of SensorReading values.
 */
package system;

import data.SensorReading;
import util.SourceResult;

public class SourceProvider {

    public SourceResult<SensorReading> getSource() {
        throw null;
    }
}
