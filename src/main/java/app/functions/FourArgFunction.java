/*
 * Kotlin function interface with a four-argument, Object-typed invoke.
 */
package app.functions;

public interface FourArgFunction extends kotlin.Function {

    Object invoke(Object t1, Object t2, Object t3, Object t4);
}
