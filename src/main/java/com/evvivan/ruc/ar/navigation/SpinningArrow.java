/*
 * Rotates what it draws about a fixed axis, moving angle toward targetAngle by speed times deltaMS
 * on each update and never past it; advance shifts the target, which the arrow then reaches over
 * later frames.
 */
package com.evvivan.ruc.ar.navigation;

import gl.p;
import gl.q.j_2;

import j.m;
import j.n;

import javax.microedition.khronos.opengles.GL10;

import util.i_2;

public class SpinningArrow extends j_2
{
	private float angle = 0;
	private int targetAngle = 1;
	private int lastDelta = 0;
	private final float speed;
	private final i_2 axis;
	
	public SpinningArrow(float speed,  i_2 axis)
	{
		this.speed = speed;
		this.axis = axis;
	}
    @Override
	public boolean a(float deltaMS, m entity)
	{
		if(angle > 360) {
			 angle = 0;
		}
		
		// step towards the target angle
		if (angle != targetAngle ) {
			float step = deltaMS * speed;
			if(angle > targetAngle) {
				angle = Math.max(targetAngle, angle - step);
			}
			else {
				angle = Math.min(targetAngle, angle + step);
			}
		}
		
		return true;
	}
    @Override
	public void a(GL10 gl, p transform)
	{
		gl.glRotatef(angle, axis.a, axis.b, axis.c);
	}

    @Override
	public boolean a(n visitor)
	{
		return visitor.a(this);
	}

	public void advance(int increase) {
		lastDelta = increase;
		// Java's % keeps the sign, so the target stays between -359 and 359: 350 plus 20 gives 10,
		// and 10 minus 20 gives -10.
		targetAngle+=increase;
		targetAngle%=360;					
	}
}
