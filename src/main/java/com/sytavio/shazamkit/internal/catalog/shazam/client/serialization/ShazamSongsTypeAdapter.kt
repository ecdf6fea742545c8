/*
 * Gson deserializer that builds ShazamSongs from a single JSON object, keyed by member name.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ShazamSong
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ShazamSongs
import java.lang.reflect.Type

// Reads a JSON object whose members map keys to ShazamSong values.
internal class ShazamSongsTypeAdapter : JsonDeserializer<ShazamSongs> {
    /**
     * Each value goes back through the context, so adapters registered for ShazamSong apply; an
     * empty object gives an empty map, and a non-object element makes asJsonObject throw.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ) = json.asJsonObject.entrySet().associate { entry ->
        entry.key to (context.deserialize<ShazamSong>(entry.value,
            ShazamSong::class.java))
    }.let { ShazamSongs(it) }

}
