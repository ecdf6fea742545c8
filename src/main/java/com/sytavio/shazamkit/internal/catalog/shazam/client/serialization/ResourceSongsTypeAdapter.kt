/*
 * Gson deserializer that builds ResourcesSongs from a single JSON object, keyed by member name.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSong
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSongs
import java.lang.reflect.Type

// Reads a JSON object whose members map keys to ResourcesSong values.
internal class ResourceSongsTypeAdapter : JsonDeserializer<ResourcesSongs> {
    /**
     * Each value goes back through the context, so adapters registered for ResourcesSong apply;
     * {"x":{…}} yields a one-entry map keyed "x", and a non-object element makes asJsonObject
     * throw.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ) = json.asJsonObject.entrySet().associate { entry ->
        entry.key to (context.deserialize<ResourcesSong>(
            entry.value,
            ResourcesSong::class.java
        ))
    }.let { ResourcesSongs(it) }
}
