/*
 * Declares an abstract class with no fields or methods, so it carries no behavior.
 */
package com.torlabex.whatsapp.sticker.util;

public abstract class SpareUtilityP {}
