/*
 * Empty abstract class with no members of its own.
 */
package app.player.fragment;

public abstract class AbstractFragmentBase {
}
