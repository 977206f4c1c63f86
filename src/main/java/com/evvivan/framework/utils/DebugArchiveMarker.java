/*
 * Empty marker interface declaring no methods or constants.
 */
package com.evvivan.framework.utils;

public interface DebugArchiveMarker {

}
