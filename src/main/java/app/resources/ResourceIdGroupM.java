/*
 * Holds four int identifiers, each assigned exactly once in the static initializer below.
 */
package app.resources;

public abstract class ResourceIdGroupM
{
  public static final int resourceLowerA;
  public static final int resourceLowerB;
  public static final int resourceLowerC;
  public static final int resourceLowerD;
  
  static
  {
    resourceLowerA = 2131951923;
    resourceLowerB = 2131951924;
    resourceLowerC = 2131951938;
    resourceLowerD = 2131951960;
  }
}
