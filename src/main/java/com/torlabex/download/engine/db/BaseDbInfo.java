/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.torlabex.download.engine.db;

public abstract class BaseDbInfo {
}
