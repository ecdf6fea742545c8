/*
 * Gson deserializer that builds ResourcesMusicVideos from a single JSON object, keyed by member
 * name.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesMusicVideo
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesMusicVideos
import java.lang.reflect.Type

// Reads a JSON object whose members map keys to ResourcesMusicVideo values.
internal class ResourceMusicVideosTypeAdapter : JsonDeserializer<ResourcesMusicVideos> {
    /**
     * Each value goes back through the context, so adapters registered for ResourcesMusicVideo
     * apply; {"a":{…}} yields a one-entry map keyed "a", and a non-object element makes
     * asJsonObject throw.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ) = json.asJsonObject.entrySet().associate { entry ->
        entry.key to (context.deserialize<ResourcesMusicVideo>(
            entry.value,
            ResourcesMusicVideo::class.java
        ))
    }.let { ResourcesMusicVideos(it) }


}
