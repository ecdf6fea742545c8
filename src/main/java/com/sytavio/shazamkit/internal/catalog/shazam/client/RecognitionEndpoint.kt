package com.sytavio.shazamkit.internal.catalog.shazam.client

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.RequestBody
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

internal interface RecognitionEndpoint {
    /**
     * storeFront fills the path segment. The fixed query picks the types, included relations and
     * meta fields, so editing it changes the response shape. All headers come from each call.
     */
    @POST("v1/catalog/{storeFront}/match?types=shazam-songs&include[shazam-songs]=songs&include[songs]=music-videos&meta=matchOffset,frequencySkew&format[resources]=map")
    suspend fun recognize(
        @Header("Authorization") authorization: String,
        @Header("Content-Type") contentType: String,
        @Header("User-Agent") userAgent: String,
        @Path("storeFront") storeFrontId: String,
        @Body requestObject: RequestBody,
    ): ResponseBody
}
