// Stand-in for the outside sensor library's sensor reading.
package data;

public class SensorReading {
}
