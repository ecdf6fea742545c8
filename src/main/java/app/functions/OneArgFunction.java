/*
 * Kotlin function interface whose invoke takes one Object and returns Object.
 */
package app.functions;

public interface OneArgFunction extends kotlin.Function {

    Object invoke(Object o);
}
