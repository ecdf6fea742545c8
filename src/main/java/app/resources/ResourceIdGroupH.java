/*
 * Holds two int identifiers that other code reads without creating an instance.
 */
package app.resources;

public abstract class ResourceIdGroupH
{
  public static final int resourceLowerA;
  public static final int resourceLowerB;
  
  /**
   * Assigning in this block makes them not compile-time constants, so readers fetch them at
   * runtime.
   */
  static
  {
    resourceLowerA = 2131361818;
    resourceLowerB = 2131361824;
  }
}
