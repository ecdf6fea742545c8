/*
 * Reads one string member from a JSON element that must be a JSON object.
 */
package com.sytavio.shazamkit.internal.extensions

import com.google.gson.JsonElement

internal fun JsonElement.getStringMember(memberName: String): String = asJsonObject[memberName].asString
