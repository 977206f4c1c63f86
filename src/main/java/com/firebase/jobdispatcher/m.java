/*
 * Holds a job's description as a JobParameters value whose fields are fixed once built. The nested
 * builder is filled from any JobParameters source and may have its replace-current flag set
 * through a(boolean). Its h() then runs the validator on the builder and hands it to the private
 * constructor, which copies each value across.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

// Immutable snapshot of the values held by a validated b_2 builder.
public final class m
  implements JobParameters
{
  private final String a;
  private final Bundle i;
  private final String b;
  private final JobTrigger c;
  private final RetryStrategy d;
  private final int e;
  private final boolean f;
  private final int[] g;
  private final boolean h;
  
  @Override
  public String getService()
  {
    return a;
  }
  
  @Override
  public JobTrigger getTrigger()
  {
    return c;
  }
  
  @Override
  public int[] getConstraints()
  {
    return g;
  }
  
  @Override
  public int getLifetime()
  {
    return e;
  }
  
  @Override
  public RetryStrategy getRetryStrategy()
  {
    return d;
  }
  
  @Override
  public boolean isRecurring()
  {
    return f;
  }
  
  @Override
  public boolean shouldReplaceCurrent()
  {
    return h;
  }
  
  @Override
  public Bundle getExtras()
  {
    return i;
  }
  
  @Override
  public String getTag()
  {
    return b;
  }
  
  /**
   * Private, so h() is the only path that creates an m.
   */
  private m(b_2 builder)
  {
    a = builder.b;
    // The extras are copied into a new Bundle, so entries later added to the builder's Bundle do
    // not appear here; a null stays null.
    i = (builder.c == null ? null : new Bundle(builder.c));
    b = builder.d;
    c = builder.e;
    d = builder.h;
    e = builder.f;
    f = builder.j;
    // A null array becomes an empty one, so getConstraints() never returns null; a non-null array is shared
    // with the builder, not copied.
    g = (builder.g != null ? builder.g : new int[0]);
    h = builder.i;
  }
  
  public static final class b_2
    implements JobParameters
  {
    /**
     * These starting values are all replaced by the source in the constructor except i, the
     * replace-current flag, which stays false until a(true) is called.
     */
    private JobTrigger e = Trigger.NOW;
    private int f = 1;
    private RetryStrategy h = RetryStrategy.DEFAULT_EXPONENTIAL;
    private boolean i = false;
    private boolean j = false;
    private final ValidationEnforcer a;
    private String d;
    private String b;
    private int[] g;
    private Bundle c;
    
    /**
     * The source's constraint array and extras Bundle are taken by reference, not copied.
     */
    b_2(ValidationEnforcer validator, JobParameters source)
    {
      a = validator;
      d = source.getTag();
      b = source.getService();
      e = source.getTrigger();
      j = source.isRecurring();
      f = source.getLifetime();
      g = source.getConstraints();
      c = source.getExtras();
      h = source.getRetryStrategy();
    }
    
    @Override
    public Bundle getExtras()
    {
      return c;
    }
    
    @Override
    public String getTag()
    {
      return d;
    }
    
    public b_2 a(boolean value)
    {
      i = value;
      return this;
    }
    
    @Override
    public JobTrigger getTrigger()
    {
      return e;
    }
    
    // Never returns null.
    @Override
    public int[] getConstraints()
    {
      int[] values = g;
      return values == null ? new int[0] : values;
    }
    
    @Override
    public int getLifetime()
    {
      return f;
    }
    
    @Override
    public RetryStrategy getRetryStrategy()
    {
      return h;
    }
    
    @Override
    public boolean isRecurring()
    {
      return j;
    }
    
    @Override
    public boolean shouldReplaceCurrent()
    {
      return i;
    }
    
    /**
     * Validation runs first against the builder's current values, so the enforcer judges exactly
     * the state that the constructor then copies.
     */
    public m h()
    {
      a.ensureValid(this);
      return new m(this);
    }
    
    @Override
    public String getService()
    {
      return b;
    }
  }
}
