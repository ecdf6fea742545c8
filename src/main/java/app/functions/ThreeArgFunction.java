/*
 * Kotlin function interface with a three-argument, Object-typed invoke method.
 */
package app.functions;

public interface ThreeArgFunction extends kotlin.Function {

    Object invoke(Object t1, Object t2, Object t3);
}
