/*
 * Holds three int identifiers that are assigned once, when the class is first initialized.
 */
package app.resources;

public abstract class ResourceIdGroupC
{
  public static final int resourceLowerA;
  public static final int resourceLowerB;
  public static final int resourceLowerC;
  
  static
  {
    resourceLowerA = 2130968664;
    resourceLowerB = 2130968665;
    resourceLowerC = 2130968667;
  }
}
