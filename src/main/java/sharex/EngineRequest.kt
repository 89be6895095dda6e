/*
 * Holds one network load. The constructor copies the builder's settings into read-only fields,
 * builds the HTTP client once from the builder's client builder, and then adds the request to the
 * parent's children. The vars that follow are not taken from the builder; they start at the values
 * shown and are changed on the instance. Nested sealed classes name the HTTP method, how a
 * response is handled, where a result came from, the kind of request body and the URI scheme,
 * which Scheme.parse picks by prefix.
 */
package sharex

import android.graphics.Bitmap
import java.io.File
import java.net.Proxy
import java.util.Locale
import java.util.regex.Pattern
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Dns
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 网络请求
 */
open class EngineRequest(builder: Builder) {

    /**
     * method is abstract in Builder, so each concrete builder fixes it.
     */
    val method = builder.method
    /**
     * Construction throws NullPointerException when the builder's url was never set, so url must
     * be assigned before build().
     */
    val url = builder.url!!
    /**
     * Holds the User-Agent header the builder starts with, unless the builder's headers were
     * replaced as a whole.
     */
    val headers = builder.headers
    val retryOnError = builder.retryOnError
    val responseMode = builder.responseMode

    val connectTimeout = builder.connectTimeout
    val writeTimeout = builder.readTimeout
    val bufferSize = builder.bufferSize
    val proxy = builder.proxy
    val sslSocketFactory = builder.sslSocketFactory
    val trustManager = builder.trustManager
    val hostnameVerifier = builder.hostnameVerifier
    val followSslRedirects = builder.followSslRedirects
    val dns = builder.dns
    /**
     * The client is built once, here, so builder client settings must be in place before this
     * constructor runs.
     */
    val httpClient = builder.httpClientBuilder.build()

    val errorListener = builder.errorListener
    val progressHandler = builder.progressHandler
    /**
     * This is the builder's body Action as it was at construction; CompletionListener later sets
     * the builder's body to null, which leaves this copy as it was.
     */
    val bodyFactory = builder.body
    val requestFilter = builder.requestFilter
    val responseCallback = builder.responseCallback

    /**
     * Filled by the init blocks of requests that name this one as parent; it starts empty.
     */
    val children: MutableList<EngineRequest> = mutableListOf()

    var tag: String? = builder.tag
    var shouldCache = false
    var cacheTtl = -1
    var priority = -1
    var maxRetries = -1
    var retries = 0
    var readTimeout = 0
    var immediate = false
    var logging = false
    var decodeConfig: Bitmap.Config? = null
    var streaming = false
    var params: Map<String, Any>? = null
    var formFields: Map<String, String>? = null
    var requestBodies: List<RequestBody>? = null
    var files: List<File>? = null
    var pattern: Pattern? = null
    var enabled = true
    var extra: Any? = null
    var transform: ((String, DataSource?, Headers?) -> Unit)? = null
    var sequence = -1
    var call: Call? = null
    var attempt = 0
    var requestId = 0
    var useMemoryCache = true
    var diskCacheTime = 0L
    var allowAnimated = false
    var isExifEnabled = true
    var maker: ((Any) -> Any?)? = null
    var makerParam: Any? = null
    var maxStale = -1
    var useCookieJar = false
    /**
     * Kotlin runs initializers in the order they are written, so this is set after the vars above
     * but before the init block below adds the request to its parent.
     */
    val completionListener = builder.completionListener

    // Ignored and Raw responses are always cacheable; otherwise the per-request flag decides
    val isCacheable: Boolean
        get() = when (responseMode) {
            is ResponseMode.Ignored, is ResponseMode.Raw -> true
            else -> shouldCache
        }

    init {
        // Runs during construction, before any subclass initializers, so the parent's children
        // list holds this request before subclass fields are set.
        builder.parent?.children?.add(this)
    }

    /**
     * Concrete builders supply body, method and build; the rest are plain settings that
     * EngineRequest copies when it is built, so assigning a builder property later does not change
     * requests built before.
     */
    abstract class Builder {

        abstract var body: Action?

        abstract val method: HttpMethod

        /**
         * Must be set by build time; setting tag while this is still null copies the tag here.
         */
        var url: String? = null
        /**
         * Every new Builder starts with a User-Agent header; set() replaces any existing value for
         * that name.
         */
        var headers: Headers = Headers.Builder().set("User-Agent", BitmapDecoder.userAgent).build()
        var responseMode: ResponseMode = ResponseMode.Buffered
        var retryOnError: Boolean = false

        var connectTimeout: Int = 0
        var readTimeout: Int = 0
        var bufferSize: Int = 0
        var proxy: Proxy? = null
        var sslSocketFactory: SSLSocketFactory? = null
        var trustManager: X509TrustManager? = null
        var hostnameVerifier: HostnameVerifier? = null
        var followSslRedirects: Boolean = false
        var dns: Dns? = null

        var httpClientBuilder: Task.Builder = Task.Builder()

        var errorListener: ErrorListener? = null
        var progressHandler: ProgressHandler? = null

        var requestFilter: ((EngineRequest) -> EngineRequest?)? = null
        var responseCallback: ((String, BodyKind, Headers) -> Unit)? = null

        /**
         * When set, the new request adds itself to this parent's children while it is being
         * constructed.
         */
        var parent: EngineRequest? = null

        /** A tag names the entry the request is cached under, and is its URL when none is set. */
        var tag: String? = null
            set(value) {
                field = value
                // Only an unset url is filled: with url null, tag "k" makes url "k"; with url "u"
                // already set, tag "k" leaves "u".
                if (url == null) url = value
            }

        var completionListener: Runnable? = null

        abstract fun build(): EngineRequest

    }

    /**
     * Each object carries its upper-case HTTP verb in name.
     */
    sealed class HttpMethod(val name: String) {
        object Get : HttpMethod("GET")
        object Head : HttpMethod("HEAD")
        object Put : HttpMethod("PUT")
        object Delete : HttpMethod("DELETE")
        object Post : HttpMethod("POST")
        object Patch : HttpMethod("PATCH")
    }

    sealed class ResponseMode {

        /**
         * Buffered is the builder's default mode.
         */
        object Buffered : ResponseMode()

        object Streamed : ResponseMode()

        object Discarded : ResponseMode()

        object Ignored : ResponseMode()

        object Raw : ResponseMode()
    }

    /** Where a result came from. */
    sealed class DataSource {
        object Memory : DataSource()
        object Disk : DataSource()
        object Network : DataSource()
    }

    sealed class BodyKind {
        object Form : BodyKind()
        object Multipart : BodyKind()
        object Json : BodyKind()
    }

    sealed class Scheme(private val scheme: String) {

        val prefix: String = "$scheme://"

        open class HierarchicalScheme(scheme: String) : Scheme(scheme) {
            fun withPath(path: String): String {
                return prefix + path
            }
        }

        object HttpScheme : HierarchicalScheme("http")

        object HttpsScheme : HierarchicalScheme("https")

        object FileScheme : HierarchicalScheme("file")

        object ContentScheme : HierarchicalScheme("content")

        object AssetsScheme : HierarchicalScheme("assets")

        object MakeScheme : HierarchicalScheme("make")

        /**
         * ResScheme is not hierarchical, so it has no withPath.
         */
        object ResScheme : Scheme("res")

        object EmptyScheme : Scheme("")

        fun matchesScheme(uri: String): Boolean {
            return uri.lowercase(Locale.US).startsWith(prefix)
        }

        fun stripScheme(uri: String): String {
            if (matchesScheme(uri)) {
                return uri.substring(prefix.length)
            }
            // A uri without this prefix is rejected rather than returned unchanged.
            throw IllegalArgumentException(String.format("URI [%1\$s] doesn't have expected scheme [%2\$s]",
                uri, scheme))
        }

        companion object {

            fun parse(uri: String?): Scheme {
                return when {
                    uri != null -> when {
                        HttpScheme.matchesScheme(uri) -> HttpScheme
                        HttpsScheme.matchesScheme(uri) -> HttpsScheme
                        FileScheme.matchesScheme(uri) -> FileScheme
                        ContentScheme.matchesScheme(uri) -> ContentScheme
                        AssetsScheme.matchesScheme(uri) -> AssetsScheme
                        MakeScheme.matchesScheme(uri) -> MakeScheme
                        ResScheme.matchesScheme(uri) -> ResScheme
                        else -> EmptyScheme
                    }
                    else -> EmptyScheme
                }
            }
        }
    }

    companion object {

        /**
         * The content URI prefix of Android's contacts provider; it is a var, so it can be
         * replaced at run time.
         */
        var contactsUriPrefix = "content://com.android.contacts/"

        /**
         * okhttp3 MediaType.parse returns null for a string it cannot parse; each of these is
         * parsed once, when the companion is first used.
         */
        private val formMediaType = MediaType.parse("application/x-www-form-urlencoded")
        private val jsonMediaType = MediaType.parse("application/json; charset=utf-8")
        private val markdownMediaType = MediaType.parse("text/x-markdown; charset=utf-8")

    }
}
