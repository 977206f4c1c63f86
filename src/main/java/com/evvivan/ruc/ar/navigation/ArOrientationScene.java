package com.evvivan.ruc.ar.navigation;

import a.s;

import com.evvivan.ruc.ArActivity;

/**
 * Orientation handler that stays inactive while ArActivity reports the sensor as available.
 */
public class ArOrientationScene extends s
{
    /**
     * Wraps the base orientation handling so it runs only while ArActivity reports no sensor; each
     * override checks this on every call.
     */
    public ArOrientationScene(gl.d_2 initialRotation)
    {
        super(initialRotation);
    }

    @Override
    public synchronized boolean a(float[] R)
    {
        if(ArActivity.isSensorAvailable())
        {
            // skip the custom handling when the sensor is available
            return false;
        }

        return super.a(R);
    }

    @Override
    public synchronized boolean b(float[] I)
    {
        if(ArActivity.isSensorAvailable())
        {
            // skip the custom handling when the sensor is available
            return false;
        }

        return super.b(I);
    }

    @Override
    protected void c()
    {
        if(ArActivity.isSensorAvailable())
        {
            // skip the custom handling when the sensor is available
            return;
        }

        // Reached only without the sensor; with it, these five fields are never set here.
        e = new a.t.e_2(0.1f);
        d = new a.t.e_2(1.4f);
        f = new a.t.e_2(0.005f);
        g = new a.t.b_2(0.1f, 4.0f);
        h = new a.t.b_2(0.1f, 4.0f);
    }
}
