/*
 * Kotlin function interface with a five-argument, Object-typed invoke.
 */
package app.functions;

public interface FiveArgFunction extends kotlin.Function {

    Object invoke(Object t1, Object t2, Object t3, Object t4, Object t5);
}
