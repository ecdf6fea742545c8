/*
 * Retrofit suspending POST of a request body to the store front's match path, with authorization,
 * content type and user agent passed as headers.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client;

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.RequestBody;
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RecognitionEndpoint {

    /**
     * storeFront is substituted into the path, while the fixed query asks for match offset and
     * frequency skew metadata in map format.
     */
    @POST("v1/catalog/{storeFront}/match?types=shazam-songs&include[shazam-songs]=songs&include[songs]=music-videos&meta=matchOffset,frequencySkew&format[resources]=map")
    Object recognize(
            @Header("Authorization") String token,
            @Header("Content-Type") String contentType,
            @Header("User-Agent") String userAgent,
            @Path("storeFront") String storeFront,
            @Body RequestBody requestBody,
            Continuation<? super ResponseBody> continuation
    );
}
