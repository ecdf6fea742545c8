/*
 * Holds a single int identifier, fixed when the class is first initialized.
 */
package app.resources;

public abstract class ResourceIdGroupK
{
  public static final int resourceLowerA;
  
  static
  {
    resourceLowerA = 2131689475;
  }
}
