// Stand-in for the outside sensor library's source result (a typed result holder).
package util;

public class SourceResult<T> {
}
