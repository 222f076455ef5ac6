package com.bravato.apt.network

import android.content.Context
import androidx.startup.Initializer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import prefs.PreferenceHelper
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The Retrofit services behind SubtitleApi: OpenSubtitles' REST search, the SubSource API (whose
 * calls name their full URLs) and the subtitle upload service. When the "server_host" preference
 * names a server (e.g. "http://127.0.0.1:8000"), every request goes there instead, keeping its
 * path; unset, each request goes to the host in its URL.
 */
class NetworkClient private constructor() {

    companion object {
        const val SERVER_HOST_KEY = "server_host"
        private const val OPENSUBTITLES_HOST = "https://rest.opensubtitles.org/"
        private const val SUBSOURCE_HOST = "https://api.subsource.net/"
        // The upload service's host is not named in the code, like its app id and key.
        private const val UPLOAD_HOST = "https://your-upload-host.example/"

        /** The application context, handed over at start-up by NetworkClientInitializer. */
        var context: Context? = null

        val instance: NetworkClient by lazy { NetworkClient() }
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain -> chain.proceed(pointAtServer(chain.request())) }
        .build()

    private val subSource = service(SUBSOURCE_HOST)
    private val openSubtitles = service(OPENSUBTITLES_HOST)
    private val upload = service(UPLOAD_HOST)

    private fun service(host: String): SubtitleService = Retrofit.Builder()
        .baseUrl(host)
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(DeferredCallAdapterFactory)
        .build()
        .create(SubtitleService::class.java)

    private fun pointAtServer(request: Request): Request {
        val server = context?.let { PreferenceHelper.get(it, SERVER_HOST_KEY, "") as? String }
            ?.toHttpUrlOrNull() ?: return request
        val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        return request.newBuilder().url(url).build()
    }

    fun jsonService(): SubtitleService = subSource
    fun textService(): SubtitleService = subSource
    fun deferredService(): SubtitleService = subSource
    fun uploadService(): SubtitleService = subSource
    fun subtitleSearchService(): SubtitleService = openSubtitles
    fun subtitleUploadService(): SubtitleService = upload
}

/** Lets a service method return a Deferred body (fetchAsync): the call runs on the IO dispatcher. */
private object DeferredCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Deferred::class.java) return null
        val bodyType = getParameterUpperBound(0, returnType as ParameterizedType)
        return object : CallAdapter<Any, Deferred<Any>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Deferred<Any> = CoroutineScope(Dispatchers.IO).async { call.await() }
        }
    }
}

/** Hands NetworkClient the application context at start-up (androidx.startup, see the manifest). */
class NetworkClientInitializer : Initializer<NetworkClient> {
    override fun create(context: Context): NetworkClient {
        NetworkClient.context = context.applicationContext
        return NetworkClient.instance
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
