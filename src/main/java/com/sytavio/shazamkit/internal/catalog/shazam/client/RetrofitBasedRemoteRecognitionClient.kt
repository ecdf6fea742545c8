/*
 * Sends an audio signature to a remote recognition service over Retrofit and OkHttp and wraps the
 * outcome in SessionCreateResult. recognize base64-encodes the signature bytes into a data URI,
 * fetches a developer token and storefront, and calls RecognitionEndpoint on the IO dispatcher. A
 * response body that lists exceptions is turned into an error by an injected mapper. A thrown
 * failure is mapped to an error category from its HTTP status. The gson instance is built first
 * and feeds the Retrofit converter, so the two properties depend on their declaration order.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.shazam.client.serialization.ResourceMusicVideosTypeAdapter
import com.sytavio.shazamkit.internal.catalog.shazam.client.serialization.ResourceSongsTypeAdapter
import com.sytavio.shazamkit.internal.catalog.shazam.client.serialization.ShazamSongsTypeAdapter
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.StoreFrontProvider
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.RequestBody
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesMusicVideos
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSongs
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ShazamSongs
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Exceptions
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Signature as SignatureUri
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.MalformedURLException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.DeveloperTokenProvider
import com.sytavio.shazamkit.internal.catalog.SessionCreateResult

internal class RetrofitBasedRemoteRecognitionClient @Throws(MalformedURLException::class) constructor(
    baseUrlProvider: BaseUrlProvider,
    private val developerTokenProvider: DeveloperTokenProvider,
    private val storeFrontProvider: StoreFrontProvider,
    private val mapNoMatchErrorsToRecognitionClientError: (List<Exceptions>) -> RecognitionClientError,
) : RemoteRecognitionClient {

    /**
     * Registers type-hierarchy adapters for ShazamSongs, ResourcesSongs and ResourcesMusicVideos,
     * so those types and their subclasses are converted by the custom adapters. It must stay
     * declared above retrofit, because property initializers run in order and the converter
     * factory below reads this value.
     */
    var gson: Gson =
        GsonBuilder()
            .registerTypeHierarchyAdapter(ShazamSongs::class.java, ShazamSongsTypeAdapter())
            .registerTypeHierarchyAdapter(ResourcesSongs::class.java, ResourceSongsTypeAdapter())
            .registerTypeHierarchyAdapter(ResourcesMusicVideos::class.java, ResourceMusicVideosTypeAdapter())
            .create()

    /**
     * Built once per instance from the provided base URL. Bodies are converted with the gson above
     * and sent through the OkHttp client from createClient.
     */
    private val retrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrlProvider.provideBaseUrl())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(createClient())
            .build()

    /**
     * All timeouts are in seconds: 30 to connect, and 40 each for reads and writes.
     */
    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
            .build()
    }

    /**
     * An HTTP success does not always mean a match. If the body lists any exceptions, they become
     * a client error through the injected mapper. A missing results object or a null exceptions
     * list counts as empty and gives Success.
     */
    private fun mapSuccess(responseBody: ResponseBody): SessionCreateResult<ResponseBody, RecognitionClientError> {
        val noMatchErrors = responseBody.results?.exceptions ?: emptyList()
        if (noMatchErrors.isEmpty()) {
            return SessionCreateResult.Success(responseBody)
        } else {
            return SessionCreateResult.Error(mapNoMatchErrorsToRecognitionClientError(noMatchErrors))
        }
    }

    /**
     * Maps an HTTP status to an error category. For example, 401 gives UNAUTHORIZED and 503 gives
     * SERVER_ERROR. Both 404 and 600 give UNKNOWN, because the range stops before 600.
     */
    private fun errorType(httpResponseCode: Int) = when (httpResponseCode) {
        401 -> RecognitionClientErrorType.UNAUTHORIZED
        in 500 until 600 -> RecognitionClientErrorType.SERVER_ERROR
        else -> RecognitionClientErrorType.UNKNOWN
    }

    /**
     * Only a Retrofit HttpException carries a status code. Any other throwable becomes UNKNOWN.
     * The throwable is kept as the cause in both cases.
     */
    private fun mapToClientError(throwable: Throwable) = when (throwable) {
        is HttpException -> RecognitionClientError(errorType(throwable.code()), throwable)
        else -> RecognitionClientError(RecognitionClientErrorType.UNKNOWN, throwable)
    }

    override suspend fun recognize(
        signature: Signature,
        id: TagId,
    ): SessionCreateResult<ResponseBody, RecognitionClientError> {
        // Runs the encoding and the blocking network call on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val service: RecognitionEndpoint =
                retrofit.create(RecognitionEndpoint::class.java)
            // Base64.DEFAULT wraps its output with line breaks. They are removed so the whole
            // signature sits on one line inside the data URI.
            val encodedSignature =
                Base64.encodeToString(signature.bytes(), Base64.DEFAULT).replace("\n", "")
            // Prefixes the encoded bytes with a data URI scheme that names the signature's MIME
            // type and base64 encoding.
            val recognizedSignature = SignatureUri("data:audio/vnd.shazam.sig;base64," + encodedSignature)
            // The token and storefront are fetched inside runCatching. Failures from those
            // providers therefore become client errors through mapToClientError, just like
            // failures of the request itself.
            val result = runCatching {
                val token = developerTokenProvider.provideDeveloperToken().value
                val storeFront = storeFrontProvider.provideStoreFront()
                service.recognize(
                    authorization = "Bearer $token",
                    contentType = "application/json; charset=utf-8",
                    userAgent = "ShazamKit/2.1.1 Android",
                    storeFrontId = storeFront.id,
                    requestObject = RequestBody(
                        signature = recognizedSignature,
                    ),
                )
            }
            // runCatching catches every throwable, coroutine cancellation included. The captured
            // failure goes through throwIfCancellationException before any mapping happens.
            result.exceptionOrNull()?.throwIfCancellationException()
            // A received body goes through mapSuccess, and any caught failure becomes an Error
            // holding the mapped client error.
            result.fold(
                onSuccess = { mapSuccess(it) },
                onFailure = { SessionCreateResult.Error(mapToClientError(it)) },
            )
        }
    }

    private companion object {
        @Deprecated(
            message = "This is internal. Kindly refrain from" +
                " using it.",
        )
        const val TIMEOUT_CONNECT: Long = 30

        @Deprecated(
            message = "This is internal. Kindly refrain from" +
                " using it.",
        )
        const val TIMEOUT_READ: Long = 40

        @Deprecated(
            message = "This is internal. Kindly refrain from" +
                " using it.",
        )
        const val TIMEOUT_WRITE: Long = 40
    }
}
