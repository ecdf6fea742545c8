/*
 * Empty marker extending kotlin.Function that has no methods of its own.
 */
package app.functions;

public interface FunctionTypeK extends kotlin.Function {
}
