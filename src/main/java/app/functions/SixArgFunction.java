/*
 * Kotlin function interface with a six-argument, Object-typed invoke method.
 */
package app.functions;

public interface SixArgFunction extends kotlin.Function {

    Object invoke(Object t1, Object t2, Object t3, Object t4, Object t5, Object t6);
}
