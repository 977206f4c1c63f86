/*
 * Callback that receives location updates and a direction value.
 */
package com.evvivan.ruc.fif.utility;

import android.location.Location;

public interface LocationListener2 {


  void onLocationUpdated(Location nLocation);
  void setDirection(double d);
}
