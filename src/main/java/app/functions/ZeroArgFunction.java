/*
 * Kotlin function interface whose invoke takes no arguments and returns Object.
 */
package app.functions;

public interface ZeroArgFunction extends kotlin.Function {

    Object invoke();
}
