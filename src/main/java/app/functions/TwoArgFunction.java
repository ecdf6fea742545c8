/*
 * Kotlin function interface with a two-argument, Object-typed invoke method.
 */
package app.functions;

public interface TwoArgFunction extends kotlin.Function {

    Object invoke(Object t1, Object t2);
}
