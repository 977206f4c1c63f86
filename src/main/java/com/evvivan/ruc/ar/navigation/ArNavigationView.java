/*
 * Shows the destination as a marker in an AR scene and, once the user adds an arrow, turns that
 * arrow toward the destination as location fixes arrive. a() builds the marker scene, and the
 * overloads that hand navRoot and anchorRoot to the universe depend on it having run, since both
 * fields stay null until then. onLocationChanged uses the first fix to set bearing and
 * lockedHeading and to rotate arNode. Each later fix goes to updateArrowRotation, which compares
 * the new bearing with lockedHeading. The arrow only exists after the button added in the gui.b_2
 * overload is pressed, so fixes before that move nothing.
 */
package com.evvivan.ruc.ar.navigation;

import android.app.Activity;
import android.location.Location;
import android.widget.Toast;

import com.evvivan.ruc.R;

import gl.CustomGLSurfaceView;

import j.g_2;
import j.j_2;
import j.m;
import j.o;

import system.f_2;

import util.i_2;

public class ArNavigationView extends f_2 implements g.e.b_2
{

	private gl.e_2 navScene;
	private o navRoot;
	private Location destination;
	private f.f_2 destinationGeo = null;
	private o anchorRoot = null;
	private gl.e_2 anchorScene = null;
	private g_2 arNode = null;
	private boolean orientationLocked = false;
	SpinningArrow arrow = null;
	int anchorX = 0, anchorY = 10, anchorZ = 0;
	private Activity activity;
	int heading;
	/**
	 * Reference angle for the next turn: taken from heading at the first fix and on the first
	 * button press, then set to each bearing the arrow is actually turned to.
	 */
	float lockedHeading;
	float bearing = 0;
	/**
	 * True until the first location fix, which sets the starting bearing instead of turning the
	 * arrow.
	 */
	boolean firstFix = true;

	public ArNavigationView(Location destination, Activity activity)
	{
		this.destination = destination;
		this.activity = activity;
	}

	private o buildAnchorScene()
	{
		// separate anchor scene graph with its own mover
		anchorScene = new gl.e_2(new i_2(0f, 0f, 4f));
		anchorRoot = new o(anchorScene);

		e.d_2 simpleMover;
		simpleMover = new e.d_2(anchorScene, 10, 0.1f)
		{
			@Override
			public void a(m e, i_2 targetLocation)
			{
				if (e instanceof g_2)
				{
					g_2 n = (g_2) e;
					j.f_2 pc = n.a(j.f_2.class);
					gl.r.a_2 pos = n.a(gl.r.a_2.class);
					if (pc != null)
					{
						pc.a = targetLocation;
					}

				}
			}
		};

		return anchorRoot;
	}

	@Override
	public boolean onLocationChanged(Location location)
	{
		if (firstFix)
		{
			updateInitialBearing(location, destination);
			firstFix = false;
			Toast.makeText(activity, "Location locked!", Toast.LENGTH_LONG).show();
		} else
		{
			updateArrowRotation(location, destination);
		}
		return true;
	}

	/**
	 * Location.bearingTo gives degrees east of true north from -180 to 180; the mapping below
	 * turns it into 0 to 360 counted the other way round: 90 (east) becomes 360 - 90 = 270 and -90
	 * (west) becomes 90, while exactly 0 becomes 360.
	 */
	private void updateInitialBearing(Location l1, Location l2)
	{
		// Get the bearing, watch out for negative values!
		this.bearing = l1.bearingTo(l2);

		// Negative bearings become their absolute value, the others become
		// 360 minus the bearing.
		if (bearing < 0)
		{
			this.bearing = Math.abs(bearing);
		} else
		{
			this.bearing = 180 - bearing + 180;
		}

		// lock the current heading
		lockedHeading = heading;

		// rotate the nav system by the bearing
		if (arNode != null)
			arNode.k().c(new i_2(0f, 0f, bearing));
	}

	@Override
	public void a()
	{
		system.g_2.a(false);
		system.e_2.i().a(2);
		system.e_2.i().a(this);
		// Build the AR world
		navScene = new gl.e_2(new i_2(0f, 0f, 3f));
		navRoot = new o(navScene);

		e.d_2 simpleMover;
		simpleMover = new e.d_2(navScene, 10, 0.1f)
		{
			@Override
			public void a(m e, i_2 targetLocation)
			{
				if (e instanceof g_2)
				{
					g_2 n = (g_2) e;
					j.f_2 pc = n.a(j.f_2.class);
					gl.r.a_2 pos = n.a(gl.r.a_2.class);
					if (pc != null)
					{
						pc.a = targetLocation;
					}

				}
			}
		};

		new j.f_2(4f);

		new a.c_2(navRoot, navScene);

		// destination must be non-null by now; its latitude and longitude place the marker.
		destinationGeo = new f.f_2(destination.getLatitude(), destination.getLongitude());

		gl.r.a_2 model = gl.f_2.c().a("elefantId", util.e_2.a(d(), R.drawable.ic_marker));
		model.d(new i_2(10.0f, 10.0f, 10.0f));
		model.a((j.i_2) new gl.q.d_2(navScene, 0.5f));
		destinationGeo.b(model);
		// arNode is what updateInitialBearing rotates and what the button handler reaches through
		// to add and restart the arrow.
		arNode = destinationGeo;

		navRoot.a(destinationGeo);
		anchorRoot = buildAnchorScene();
	}

	@Override
	public void a(gl.c_2 customMode, gl.f_2 objectFactory, f.f_2 nodeToAugment)
	{
		customMode.a(navRoot);
	}

	@Override
	public void a(system.e_2 sensor, CustomGLSurfaceView viewer, j_2 universe)
	{
		ArOrientationScene os = new ArOrientationScene(navScene);
		universe.a(os);
		sensor.a((g.e.c_2) os);

		sensor.a((g.e.b_2) new a.c_2(navRoot, navScene));

	}

	@Override
	public void a(j_2 universe)
	{
		universe.a(navRoot);
		universe.a(anchorRoot);
	}

	@Override
	public void a(gui.b_2 zat, Activity parent)
	{
		// Toasts raised after this point use parent rather than the activity given to the
		// constructor.
		activity = parent;
		zat.c(new d.a_2()
		{

			@Override
			public boolean e()
			{
				anchorX = 0;
				anchorY = 0;
				anchorZ = 1;

				// The first press locks the heading and creates the arrow; each later press only
				// moves it and restarts its animation.
				if (arrow == null)
				{
					// stop tracking orientation changes and lock the current heading
					orientationLocked = true;
					lockedHeading = heading;
					Toast.makeText(activity, "stop tracking orientation change\n stop is " + orientationLocked, Toast.LENGTH_LONG).show();
					// add rotational pointer
					arrow = new SpinningArrow(75.0f, new i_2(anchorX, anchorY, anchorZ));
					arNode.a(gl.r.a_2.class).a(arrow);

				} else
				{
					// reposition the arrows
					gl.r.a_2 ap = arNode.a(gl.r.a_2.class);
					i_2 loc = arNode.getPosition();
					loc.a(new i_2(0f, 0f, 1f));
					ap.b(loc);

					// restart the animation
					arNode.a(gl.r.a_2.class).a(gl.a_2.e());

				}

				return true;
			}
		}, "Anchor Arrow");
		zat.f();
	}

	/**
	 * Uses the same bearing mapping as updateInitialBearing, then turns the arrow by the
	 * difference from lockedHeading.
	 */
	private void updateArrowRotation(Location l1, Location l2)
	{
		// Get the bearing, watch out for negative values!
		float bearing1 = l1.bearingTo(l2);

		// Negative bearings become their absolute value, the others become
		// 360 minus the bearing.
		if (bearing1 < 0)
		{
			bearing1 = Math.abs(bearing1);
		} else
		{
			bearing1 = 180 - bearing1 + 180;
		}

		float degreeDelta = bearing1 - lockedHeading;

		// Turns under 5 degrees either way are dropped and lockedHeading stays where it was, so
		// small drifts add up until one fix differs by 5 or more.
		if (degreeDelta > -5 && degreeDelta < 5)
		{
			// ignore these minor changes (keep arrow from jumping around)
			return;
		} else
		{
			// turn the shorter way round
			if (Math.abs(degreeDelta) > 180)
			{
				// Example: bearing 350 with lockedHeading 10 gives 340, which becomes -(360 - 340)
				// = -20; bearing 10 with lockedHeading 350 gives -340, which becomes 20.
				if (degreeDelta > 0)
				{
					degreeDelta = -(360 - degreeDelta);
				} else
				{
					degreeDelta = (360 + degreeDelta);
				}

			}
		}

		if (arrow != null)
		{
			// The cast drops the fraction, so a turn of 20.7 advances the arrow by 20 while
			// lockedHeading takes the full new bearing.
			arrow.advance((int) degreeDelta);
			lockedHeading = bearing1;
		}
	}

}
