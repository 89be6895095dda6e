/*
 * Loads images and other data for EngineRequest objects, either through OkHttp or from local file,
 * content, asset and resource URIs, and delivers each result to the request's listeners. Requests
 * sit in one shared id-keyed table. registerTask stores a request and submits a FinishAction task.
 * loadBitmapSync and executeRequest look the request up again after each slow step and treat a
 * missing entry as cancellation. cancelRequestInternal removes the entry and cancels the call.
 * Bitmaps are looked up in DiskCache entries (reported as Memory), then in the DiskCache file, and
 * only then fetched and decoded, and are written back under keys from buildParams. The client,
 * cache wrapper, DiskCache and cookie store are created lazily from config, so config must be set
 * before first use.
 */
package sharex

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.SparseArray
import com.qihoo360.replugin.RePlugin
import com.qihoo360.replugin.loader.p.PluginProviderClient
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.properties.Delegates
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.Util
import okhttp3.internal.cache.CacheRequest
import okhttp3.internal.cache.CacheStrategy
import okhttp3.internal.cache.InternalCache
import okhttp3.internal.http.HttpDate
import okhttp3.internal.http.RealResponseBody
import okio.Okio
import org.json.JSONException
import org.json.JSONObject
import sharex.EngineRequest.DataSource
import sharex.EngineRequest.HttpMethod
import sharex.EngineRequest.ResponseMode
import sharex.EngineRequest.Scheme

object BitmapLoader {

    /**
     * Only Debug.getDebugMode reads this flag; nothing else in this object changes behaviour on
     * it.
     */
    var debugMode = false

    /**
     * buildParams uses this as the bound when a request gives a zero width or height (and neither
     * is negative); left at 0 it is passed on as a maxWidth of 0.
     */
    @JvmField
    var defaultWidth = 0

    @JvmField
    var defaultHeight = 0

    /**
     * Built once by getOkHttpClient; later changes to config do not reach an existing client.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * Created by getDiskCache. removeFromDiskCache and loadFromMemory test this field directly so
     * that they never create the cache.
     */
    private var diskCache: DiskCache? = null

    /**
     * Set by createCache to the TaggedCache wrapper that is installed inside the OkHttp Cache.
     */
    private var internalCache: InternalCache? = null

    private var cookieStore: CookieStore? = null

    /**
     * Read when the client and DiskCache are first built, and read again on every local load
     * through sContext.
     */
    var config = CacheConfig(null, true)

    /**
     * Maps request id to request. Presence means the request is still live. All access
     * synchronizes on the array itself.
     */
    private val requests = SparseArray<EngineRequest>()

    private val networkInterceptor = CacheControlInterceptor.INSTANCE

    private val headerInterceptor = HeaderInterceptor.interceptor

    private val retryInterceptor = RetryInterceptor.retryInterceptor

    private val progressInterceptor = ProgressInterceptor.interceptor

    val listener = LoaderListener()

    /**
     * Exposes debugMode as a JVM static method for Java callers.
     */
    object Debug {
        @JvmStatic
        fun getDebugMode() = debugMode
    }

    /**
     * Double-checked lazy creation. The value is assigned on both branches before the non-null
     * assertion.
     */
    fun getCookieStore(): CookieStore {
        var store: CookieStore? = cookieStore
        if (store == null) {
            synchronized(BitmapLoader::class.java) {
                // Another thread may have created the store while this one waited.
                store = cookieStore ?: CookieStore()
                cookieStore = store
            }
        }
        return store!!
    }

    /**
     * Fast path without a lock, then a second check under the class lock, so concurrent first
     * callers build only one client.
     */
    fun getOkHttpClient(): OkHttpClient {
        var client: OkHttpClient? = okHttpClient

        if (client != null) {
            return client
        }

        synchronized(BitmapLoader::class.java) {
            client = okHttpClient
            if (client == null) {
                // Application interceptors run in the order added (progress, retry, header) and
                // see cache hits. The network interceptor runs only when a request actually goes
                // to the network. The cache directory is cacheRoot and imageSubdir joined by plain
                // concatenation, so any path separator must be inside one of those strings.
                client = OkHttpClient.Builder()
                        .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                        .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                        .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                        .addInterceptor(progressInterceptor)
                        .addInterceptor(retryInterceptor)
                        .addInterceptor(headerInterceptor)
                        .addNetworkInterceptor(networkInterceptor)
                        .cache(createCache(
                                File(config.cacheRoot + config.imageSubdir),
                                config.maxDisk))
                        .build()
                okHttpClient = client
            } else {
                return client!!
            }
        }

        return client!!
    }

    /**
     * Returns the wrapper installed by createCache when there is one; otherwise asks
     * InternalCacheFactory for one while holding the class lock.
     */
    fun getInternalCache(): InternalCache {
        var cache: InternalCache? = internalCache

        if (cache != null) {
            return cache
        }

        synchronized(BitmapLoader::class.java) {
            cache = internalCache
            if (cache == null) {
                cache = InternalCacheFactory.invoke() as InternalCache
            }
        }

        return cache!!
    }

    /**
     * Uses cacheRoot plus cacheSubdir, again joined by plain concatenation, and config.maxMemory
     * as the size limit.
     */
    fun getDiskCache(): DiskCache {
        if (diskCache == null) {
            synchronized(BitmapLoader::class.java) {
                if (diskCache == null) {
                    diskCache = DiskCache(
                            File(config.cacheRoot + config.cacheSubdir),
                            config.maxMemory)
                }
            }
        }

        return diskCache!!
    }

    /**
     * Replaces the OkHttp Cache's private internalCache field with a TaggedCache through
     * reflection, so that tagged requests share entries. If the field is missing or cannot be set,
     * the stack trace is printed and the plain Cache is returned with no tag mapping.
     */
    fun createCache(directory: File, maxSize: Long): Cache {
        val cache = Cache(directory, maxSize)
        try {
            @Suppress("DiscouragedPrivateApi")
            val internalCacheField = Cache::class.java.getDeclaredField("internalCache")
            internalCacheField.isAccessible = true

            (internalCacheField.get(cache) as? InternalCache)?.let {
                internalCache = TaggedCache(it)
                internalCacheField.set(cache, internalCache)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cache
    }

    // Responses of tagged requests are stored under the tag's cache URL instead of the request URL.
    private class TaggedCache(private val original: InternalCache) : InternalCache {
        /**
         * A request whose tag is an EngineRequest with a non-empty tag is looked up under a
         * synthetic URL built from that tag. A hit is then rebuilt with the caller's real request
         * so that OkHttp matches it against its own URL. For example, two different image URLs
         * that both carry tag "a" read the same entry. Any other request goes straight to the
         * wrapped cache.
         */
        override fun get(request: Request): Response? {
            (request.tag() as? EngineRequest)?.let {
                if (TextUtils.isEmpty(it.tag)) {
                    return original.get(request)
                }

                return original.get(
                        request.newBuilder()
                        .url("http://tag.cache.url/tag?tag_cache=" + it.tag)
                        .build()
                )?.newBuilder()?.request(request)?.build()
            }

            return original.get(request)
        }

        /**
         * Uses the same tag-to-URL mapping as put, so a removal reaches the entry that was
         * actually stored.
         */
        override fun remove(request: Request) {
            (request.tag() as? EngineRequest)?.let {
                if (TextUtils.isEmpty(it.tag)) {
                    original.remove(request)
                    return
                }

                original.remove(
                        request.newBuilder()
                        .url("http://tag.cache.url/tag?tag_cache=" + it.tag)
                        .build()
                )

                return
            }

            original.remove(request)
        }

        /**
         * Rewrites the stored response's request URL to the tag key before passing it on. This is
         * the key that get and remove later look up.
         */
        override fun put(response: Response): CacheRequest? {
            response.request()?.let {
                (it.tag() as? EngineRequest)?.let {
                    tagged ->
                        if (TextUtils.isEmpty(tagged.tag)) {
                            return original.put(response)
                        }

                        return original.put(
                                response.newBuilder()
                                .request(
                                        response.request().newBuilder()
                                        .url("http://tag.cache.url/tag?tag_cache=" + tagged.tag)
                                        .build()
                                )
                                .build()
                        )
                }
            }

            return original.put(response)
        }

        /**
         * Both responses are rewritten to the same tag key so the wrapped cache updates the entry
         * stored by put. If the network response has no request, or the tag is empty, both are
         * passed through unchanged.
         */
        override fun update(cached: Response, network: Response) {
            cached.request()?.let {
                (it.tag() as? EngineRequest)?.let {
                    tagged ->
                        if (network.request() == null || TextUtils.isEmpty(tagged.tag)) {
                            original.update(cached, network)
                            return
                        } else {
                            val urlKey = "http://tag.cache.url/tag?tag_cache=" + tagged.tag
                            original.update(
                                    cached
                                        .newBuilder()
                                        .request(
                                                cached
                                                    .request()
                                                    .newBuilder()
                                                    .url(urlKey)
                                                    .build()
                                        )
                                        .build(),
                                    network
                                        .newBuilder()
                                        .request(
                                                network
                                                    .request()
                                                    .newBuilder()
                                                    .url(urlKey)
                                                    .build()
                                        )
                                        .build()
                            )
                            return
                        }
                }
            }

            original.update(cached, network)
        }

        /**
         * Statistics calls go straight to the wrapped cache, with no key mapping.
         */
        override fun trackConditionalCacheHit() {
            original.trackConditionalCacheHit()
        }

        override fun trackResponse(cacheStrategy: CacheStrategy) {
            original.trackResponse(cacheStrategy)
        }
    }

    /**
     * Returns null when the id was never registered or has been removed or canceled. Callers in
     * this object then throw "Canceled" or skip delivery.
     */
    fun getRequest(requestId: Int): EngineRequest? {
        synchronized(requests) {
            return requests.get(requestId)
        }
    }

    /**
     * Replaces any request already under the id. rewriteRequest relies on this to swap a filtered
     * request in under the original id.
     */
    fun putRequest(request: EngineRequest, requestId: Int): Int {
        synchronized(requests) {
            requests.put(requestId, request)
        }

        return requestId
    }

    fun removeRequest(requestId: Int) {
        synchronized(requests) {
            requests.remove(requestId)
        }
    }

    /**
     * Uses request.requestId, so the id must already be set; handleResultsCompletion sets it
     * before registerTask calls this.
     */
    fun registerRequest(request: EngineRequest): Int {
        return putRequest(request, request.requestId)
    }

    /**
     * Returns the result unchanged on the main thread. Off it, applies the body factory's
     * transform: only to a Bitmap for the two bitmap callbacks, and only to a HashMap for
     * ResultHandler. A null return from the transform keeps the original result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> transformResult(request: EngineRequest, url: String, result: T): T {
        if (TaskManager.isMainThread()) {
            return result
        }

        return when (val factory = request.bodyFactory) {
            is BitmapCallback -> if (result is Bitmap) (factory.transform?.invoke(url, result) ?: result) as T else result
            is ImageCallback -> if (result is Bitmap) (factory.transform?.invoke(url, result) ?: result) as T else result
            is ResultHandler -> if (result is HashMap<*, *>) (factory.mergeFunction?.invoke(url, result as HashMap<String, Bitmap>) ?: result) as T else result
            else -> result
        }
    }

    /**
     * The MIME type comes from the file; if OkHttp cannot parse it, MediaType.parse gives null and
     * the body has no content type.
     */
    fun fileBody(file: File): RequestBody {
        return RequestBody.create(MediaType.parse(BitmapDecoder.getMimeType(file)), file)
    }

    /**
     * Builds a URL-encoded form body in map iteration order. An empty map gives an empty form.
     */
    fun formBody(fields: Map<String, String>): RequestBody {
        return FormBody.Builder().apply {
            for ((k, v) in fields) {
                add(k, v)
            }
        }.build()
    }

    /**
     * String values become text parts. File values become file parts only if the file exists, so
     * missing files are dropped without error. Values of any other type are ignored. The
     * ready-made parts are appended after the fields, with no part headers.
     */
    fun multipartBody(fields: Map<String, Any>?, parts: List<RequestBody>?): RequestBody {
        return MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)

            if (!fields.isNullOrEmpty()) {
                for ((k, v) in fields) {
                    when (v) {
                        is String -> {
                            addFormDataPart(k, v)
                        }
                        is File -> {
                            if (v.exists()) {
                                addFormDataPart(k, v.name, RequestBody.create(MediaType.parse(BitmapDecoder.getMimeType(v)), v))
                            }
                        }
                    }
                }
            }
        }.apply {
            if (!parts.isNullOrEmpty()) {
                for (requestBody in parts) {
                    addPart(requestBody)
                }
            }
        }.build()
    }

    /**
     * Only body-carrying methods get a body; Get and Head return null. Parts are collected in this
     * order: requestBodies, existing files, then one form body. With params, everything goes into
     * one multipart body. Without params, two or more parts are wrapped in multipart, a single
     * part is sent as it is, and none gives an empty body. Example: one existing file plus
     * formFields and no params gives a two-part multipart body.
     */
    fun createRequestBody(request: EngineRequest): RequestBody? {
        when (request.method) {
            HttpMethod.Post, HttpMethod.Put, HttpMethod.Delete, HttpMethod.Patch ->
                    return request.run {
                        val files = mutableListOf<RequestBody>().apply {
                            requestBodies?.let { addAll(it) }
                        }

                        val fileList = this.files
                        if (!fileList.isNullOrEmpty()) {
                            fileList
                                    .filter { it.exists() }
                                    .forEach {
                                        files.add(fileBody(it))
                                    }
                        }

                        val fields = formFields
                        if (!fields.isNullOrEmpty()) {
                            files.add(formBody(fields))
                        }

                        val multipartParams = params
                        if (!multipartParams.isNullOrEmpty()) {
                            multipartBody(multipartParams, files)
                        } else {
                            if (files.size > 1) {
                                multipartBody(null, files)
                            } else if (files.size == 1) {
                                files[0]
                            } else {
                                Util.EMPTY_REQUEST
                            }
                        }
                    }
            else -> return null
        }
    }

    fun buildRequest(request: EngineRequest, cacheControl: CacheControl?): Request? {
        if (request.url.startsWith("local_url://")) {
            return null
        }

        val reqBuilder: Request.Builder
        try {
            reqBuilder = Request.Builder().url(request.url)
        } catch (e: Throwable) {
            return null
        }

        reqBuilder.headers(request.headers)
        cacheControl?.let {
            reqBuilder.cacheControl(it)
        }

        return reqBuilder.apply {
            // The body is built before the method switch. For Get and Head it is null and never
            // used.
            val requestBody = createRequestBody(request)

            when (request.method) {
                HttpMethod.Post -> {
                    post(requestBody)
                }
                HttpMethod.Put -> {
                    put(requestBody)
                }
                HttpMethod.Delete -> {
                    delete(requestBody)
                }
                HttpMethod.Patch -> {
                    patch(requestBody)
                }
                HttpMethod.Get -> {
                    get()
                }
                HttpMethod.Head -> {
                    head()
                }
            }
        }.tag(request).build()
    }

    /**
     * JsonRequest reads the whole body as a string. The JSONObject type is parsed directly, and a
     * JSONException propagates. Any other type goes through the converter; a null result records
     * the raw content in msg and ends with null. Neither JSON nor StreamRequest drains or closes
     * the body and returns an ErrorResult. StreamRequest returns the open byte stream, which its
     * caller must close.
     */
    @Throws(JSONException::class)
    fun parseResponse(request: EngineRequest, response: Response, isCache: Boolean, resultHolder: ResultHolder): BaseResult? {
        response.body()?.let {
            val bodyFactory = request.bodyFactory
            if (bodyFactory is JsonRequest) {
                val json = it.string()

                val typeClass = (request.bodyFactory as JsonRequest).type

                if (typeClass == JSONObject::class.java) {
                    return JsonRequest.Result(request.url, resultHolder.headers, resultHolder.from, resultHolder.code, JSONObject(json))
                }

                val result = (request.bodyFactory as JsonRequest).converter.fromJson(json, typeClass)

                if (null != result) {
                    return JsonRequest.Result(request.url, resultHolder.headers, resultHolder.from, resultHolder.code, result)
                }

                resultHolder.msg = "To json Error!content=" + json
            } else {
                if (bodyFactory !is StreamRequest) {
                    // isCache is true only for cacheable responses that came from the network.
                    // Reading such a body to the end lets OkHttp's cache finish writing the entry,
                    // which closing early would abandon.
                    if (isCache) {
                        it.source().readAll(BlackholeSink())
                    } else {
                        it.close()
                    }

                    return ErrorResult(request.url, resultHolder.headers, resultHolder.from, resultHolder.code, "SuccessCall can not found!")
                }

                val stream = it.byteStream()
                if (stream != null) {
                    return StreamRequest.Result(request.url, resultHolder.headers, resultHolder.from, resultHolder.code, stream)
                }
            }
        }

        return null
    }

    /**
     * Holds the decode bounds and three memory keys: the untagged or tagged base key, the
     * original-size key, and the key for this request's size.
     */
    data class BitmapRequestParams(
            val maxWidth: Int,
            val maxHeight: Int,
            val defaultCacheUrl: String,
            val originalCacheUrl: String,
            val curCacheUrl: String
    )

    /**
     * Example with url "u", no tag. Width 200 and height 100 give current key "u_200*100" with
     * bounds 200x100. Width 0 and height 0 give current key "u" with the default bounds. Width 200
     * and height 0 also fall into that second case. Any negative width or height gives current key
     * "u_originalSize" with bounds 0x0.
     */
    fun buildParams(request: ImageLoadRequest): BitmapRequestParams {
        val defaultCacheUrl = if (TextUtils.isEmpty(request.tag)) {
            request.url
        } else {
            "http://tag.cache.url/tag?tag_cache=" + request.tag
        }

        val originalCacheUrl = defaultCacheUrl + "_originalSize"

        val (curCacheUrl, maxWidth, maxHeight) = when {
            request.width >= 0 && request.height >= 0 -> {
                if (request.width != 0 && request.height != 0) {
                    Triple(defaultCacheUrl + "_" + request.width.toString() + "*" + request.height.toString(), request.width, request.height)
                } else {
                    Triple(defaultCacheUrl, defaultWidth, defaultHeight)
                }
            }
            else -> Triple(originalCacheUrl, 0, 0)
        }

        return BitmapRequestParams(maxWidth, maxHeight, defaultCacheUrl, originalCacheUrl, curCacheUrl)
    }

    /**
     * For a parseable URL, sets the task's message code to the host's hashCode and its thread
     * count to the client dispatcher's per-host request limit. An unparseable URL leaves the
     * builder unchanged.
     */
    fun applyHostLimits(url: String, taskBuilder: Task.Builder): Task.Builder {
        val parsed: Any? = try {
            HttpUrl.parse(url)
        } catch (e: Exception) {
            Unit
        }

        val httpUrl = parsed as HttpUrl?

        httpUrl?.host()?.let {
            taskBuilder.setMsgCode(it.hashCode())
            taskBuilder.setThreadCount(getOkHttpClient().dispatcher().maxRequestsPerHost)
        }

        return taskBuilder
    }

    /**
     * Gives the request a new id from its httpClient and uses it as the task serial, so
     * registerTask stores the request under that id. Host limits apply only when the flag is set,
     * the URL is http or https, and the client does not ignore host limits. The runnable is always
     * a FinishAction, which registerTask casts back.
     */
    fun handleResultsCompletion(request: EngineRequest, success: Boolean): Task.Builder {
        val requestId = request.httpClient.generateRequestId()

        val errorReporter = request.httpClient.errorReporter

        request.requestId = requestId

        val taskBuilder = request.httpClient.newTaskBuilder()

        taskBuilder.setSerial(requestId)

        if (success && isNetworkScheme(request) && !request.httpClient.ignoreHostLimit) {
            applyHostLimits(request.url, taskBuilder)
        }

        val res = FinishAction(success, request, requestId, errorReporter)

        taskBuilder.setRunnable(res)

        return taskBuilder
    }

    /**
     * First cancels the queued task. If the request is still registered, removes it so that later
     * lookups report cancellation, cancels any in-flight OkHttp call, and cancels each child id
     * the same way. For an unknown id, only the task cancel happens.
     */
    fun cancelRequestInternal(requestId: Int) {
        TaskManager.cancelTask(requestId)

        getRequest(requestId)?.let { request ->
            removeRequest(requestId)

            val call = request.call

            call?.cancel()

            for (req in request.children) {
                cancelRequestInternal(req)
            }
        }
    }

    /**
     * Delivers only while the request is still registered, so a canceled request gets no callback
     * at all.
     */
    fun dispatchResult(resultHolder: ResultHolder) {
        val request = getRequest(resultHolder.requestId)

        request?.let {
            deliverResult(it, resultHolder)
        }
    }

    /**
     * A null result goes to errorListener with the code, exception and message collected so far.
     * Otherwise the request's transform callback runs first with url, source and headers, then the
     * body factory's execute.
     */
    fun deliverResult(request: EngineRequest, resultHolder: ResultHolder) {
        val result = resultHolder.result

        if (result == null) {
            request.errorListener?.onEvent(ErrorListener.Event(request.url, resultHolder.headers, resultHolder.from, resultHolder.code, resultHolder.e, resultHolder.msg))
        } else {
            val url = request.url

            request.transform?.invoke(url, result.from, result.headers)

            request.bodyFactory?.execute(result)
        }
    }

    /**
     * Submits a DataTask under the name "get" and returns the id from TaskManager.submitTask.
     */
    fun loadByUrl(boxRequest: DataRequest): Int {
        return registerTask(boxRequest, DataTask(), "get")
    }

    /**
     * A memory hit is delivered at once on the calling thread and returns 0, with no request
     * registered or task submitted. A miss submits a DispatchTask carrying the computed params and
     * returns the TaskManager id.
     */
    fun loadBitmap(boxRequest: ImageLoadRequest): Int {
        val requestParams = buildParams(boxRequest)

        var loadResult: BitmapCallback.ImageResult? = loadFromMemory(boxRequest, requestParams)

        if (null != loadResult) {
            val resultHolder = ResultHolder()

            resultHolder.from = DataSource.Memory

            resultHolder.result = loadResult

            deliverResult(boxRequest, resultHolder)

            return 0
        } else {
            return registerTask(boxRequest, DispatchTask(requestParams), "loadBitmap")
        }
    }

    /**
     * Full bitmap load for a registered id. Looks in memory, then disk, then makes or fetches.
     * Stores bytes under the default key and the final bitmap under the current key, applies
     * transforms, and delivers through the request's listeners. Returns the delivered ImageResult,
     * or null on error or cancellation.
     */
    fun loadBitmapSync(requestId: Int, requestParams: BitmapRequestParams): BitmapCallback.ImageResult? {
        val original = getRequest(requestId) ?: return null

        val request = rewriteRequest(original)

        val resultHolder = ResultHolder(requestId)

        // This is the message errorListener sees when nothing loads and no exception occurs.
        resultHolder.msg = "error!"

        var cacheEntry: CacheEntry? = null

        // URL of a memory entry reused unchanged; it gets linked to the current cache URL
        var aliasUrl: String? = null

        // True when the entry is already stored under the key the final bitmap would go to, which
        // stops a second put.
        var inMemoryCache = false

        // Streamed and Discarded modes skip both memory and disk lookups and always load from the
        // source.
        if (request.responseMode != ResponseMode.Streamed && request.responseMode != ResponseMode.Discarded) {
            if (request.useMemoryCache) {
                // Tries the base key first, then the original-size key. The loop stops at the
                // first key with any entry, even one holding neither a bitmap nor bytes.
                for (url in arrayOf(requestParams.defaultCacheUrl, requestParams.originalCacheUrl)) {
                    val cached = getDiskCache().getEntry(url) ?: continue

                    val cachedBitmap = cached.bitmap
                    if (cachedBitmap != null) {
                        val bitmap = BitmapDecoder.scaleBitmap(cachedBitmap, requestParams.maxWidth, requestParams.maxHeight, request)

                        cacheEntry = CacheEntry.fromBitmap(bitmap, cached.extra)

                        // The same instance means scaling changed nothing. The stored bitmap is
                        // reused rather than stored again, and aliasUrl later links the current
                        // key to it.
                        if (cachedBitmap == bitmap) {
                            inMemoryCache = true
                            aliasUrl = url
                        }
                        break
                    }

                    val cachedBytes = cached.bytes
                    if (cachedBytes != null) {
                        cacheEntry = CacheEntry.fromBytes(cachedBytes, cached.extra)
                        // A byte entry counts as already stored only when it came from the base
                        // key, because bytes are always stored under the base key.
                        inMemoryCache = url == requestParams.defaultCacheUrl
                    }
                    break
                }
            }

            if (cacheEntry == null) {
                // Reads the file that fetchBitmapResponse writes under the base key.
                cacheEntry = loadFromDisk(requestParams.defaultCacheUrl, requestParams.maxWidth, requestParams.maxHeight, request)

                if (cacheEntry != null) {
                    resultHolder.from = DataSource.Disk
                }
            } else {
                resultHolder.from = DataSource.Memory
            }
        }

        var response: Response? = null

        try {
            if (cacheEntry == null) {
                // Maker URLs are built in-process by calling maker with makerParam. A null or
                // non-Bitmap result leaves the entry null, which ends in an error callback. A made
                // bitmap is stored under the base key when the request is cacheable.
                if (Scheme.MakeScheme.matchesScheme(request.url)) {
                    val maker = request.maker
                    val makerParam = request.makerParam

                    if (maker == null || makerParam == null) {
                        throw IOException("maker or makerParam can not be null")
                    }

                    val made = maker.invoke(makerParam) as? Bitmap

                    if (made != null) {
                        val bitmap = BitmapDecoder.scaleBitmap(made, requestParams.maxWidth, requestParams.maxHeight, request)

                        cacheEntry = CacheEntry.fromBitmap(bitmap)

                        if (cacheEntry != null && request.isCacheable) {
                            getDiskCache().putBitmap(requestParams.defaultCacheUrl, bitmap)
                        }
                    }
                } else if (request.responseMode != ResponseMode.Ignored) {
                    // The fetched body is copied into DiskCache under the base key while
                    // loadFromDiskCache decodes it.
                    response = fetchBitmapResponse(requestParams.defaultCacheUrl, requestId)

                    cacheEntry = loadFromDiskCache(requestId, requestParams, response, resultHolder)
                }
            }

            if (cacheEntry != null) {
                // Re-checks registration after slow I/O. A request canceled meanwhile is neither
                // cached nor delivered, and null is returned with no callback.
                val current = getRequest(requestId)

                if (current != null) {
                    val bytes = cacheEntry.bytes

                    if (bytes != null) {
                        // Bytes go under the base key for every size. inMemoryCache becomes true
                        // only when the current key equals the base key; otherwise the decoded
                        // bitmap still has to be stored under its own key.
                        if (!inMemoryCache && current.useMemoryCache) {
                            getDiskCache().put(requestParams.defaultCacheUrl, current.httpClient.cacheSettings?.cacheTime ?: 0, cacheEntry)

                            inMemoryCache = requestParams.curCacheUrl == requestParams.defaultCacheUrl
                        }

                        // When animation is not allowed, the bytes are decoded to a single bitmap
                        // so later steps see a bitmap.
                        if (!request.allowAnimated) {
                            cacheEntry = CacheEntry.fromBitmap(BitmapDecoder.decodeAnimatedBytes(bytes, requestParams.maxWidth, requestParams.maxHeight, request), cacheEntry.extra)
                        }
                    }

                    val bitmap = cacheEntry.bitmap

                    if (bitmap != null) {
                        // transformResult does nothing on the main thread. A new instance replaces
                        // the entry and keeps its extra data.
                        val transformed = transformResult(current, current.url, bitmap)

                        if (bitmap != transformed) {
                            cacheEntry = CacheEntry.fromBitmap(transformed, cacheEntry.extra)
                        }
                    }
                }
            }

            if (cacheEntry != null) {
                val current = getRequest(requestId)

                if (current != null) {
                    // Storing under the current key is what lets loadFromMemory answer the next
                    // identical request without a task.
                    if (cacheEntry.bitmap != null && !inMemoryCache && current.useMemoryCache) {
                        getDiskCache().put(requestParams.curCacheUrl, current.httpClient.cacheSettings?.cacheTime ?: 0, cacheEntry)
                    }

                    // Links the current key to the reused entry found under a different key.
                    if (aliasUrl != null) {
                        getDiskCache().putAlias(requestParams.curCacheUrl, aliasUrl)
                    }

                    // Null here means an animation-disallowed load whose decode gave no bitmap.
                    // deliverResult then sends it to errorListener.
                    val result = if (cacheEntry.bitmap == null && !current.allowAnimated) {
                        null
                    } else {
                        BitmapCallback.ImageResult(current.url, response?.headers(), resultHolder.from, resultHolder.code, cacheEntry.bitmap, cacheEntry.bytes, cacheEntry.extra)
                    }

                    resultHolder.result = result

                    deliverResult(current, resultHolder)

                    return result
                }

                return null
            }

            // Reached when nothing was loaded. With a null result, the request's errorListener
            // receives the code and message.
            dispatchResult(resultHolder)

            return null
        } catch (e: Throwable) {
            BitmapDecoder.closeQuietly(response)

            resultHolder.msg = response?.toString() ?: ""

            resultHolder.e = e

            resultHolder.result = null

            dispatchResult(resultHolder)
        }

        return null
    }

    /**
     * Always bypasses OkHttp's own cache through no-cache and no-store, because the bytes are kept
     * in DiskCache instead. For local schemes, each probe (bounds, MIME sniffing, EXIF) consumes
     * the stream, so the response is closed and rebuilt after each one. The final body is wrapped
     * in a CachingResponseBody that carries the bounds options and EXIF for loadFromDiskCache. For
     * network responses those stay null.
     */
    @Throws(IOException::class)
    fun fetchBitmapResponse(cacheUrl: String, requestId: Int): Response {
        val initial = getRequest(requestId) ?: throw IOException("Canceled")

        var response = fetchResponse(initial, CacheControl.Builder().noCache().noStore().build())

        // Closes the first response before throwing so a canceled load does not hold its stream.
        fun canceled(): Nothing {
            BitmapDecoder.closeQuietly(response)
            throw IOException("Canceled")
        }

        // A second lookup catches a cancellation that happened during the fetch.
        val request = getRequest(requestId) ?: canceled()

        var options: BitmapFactory.Options? = null

        var exifInfo: ExifInfo? = null

        if (response.isSuccessful) {
            val body = response.body() ?: throw IOException("response body is null!")

            if (isLocalScheme(request)) {
                val boundsOptions = BitmapFactory.Options()
                options = boundsOptions

                BitmapDecoder.readImageBounds(body.byteStream(), options = boundsOptions)

                BitmapDecoder.closeQuietly(response)

                response = buildLocalResponse(request)

                var localBody = response.body() ?: throw IOException("response body is null!")

                // When bounds decoding found no MIME type, the stream is sniffed instead; sniffing
                // consumes it, so the response is rebuilt.
                if (boundsOptions.outMimeType.isNullOrEmpty()) {
                    BitmapDecoder.detectStreamMimeType(localBody.byteStream())?.let {
                        boundsOptions.outMimeType = it
                    }

                    BitmapDecoder.closeQuietly(response)

                    response = buildLocalResponse(request)

                    localBody = response.body() ?: throw IOException("response body is null!")
                }

                // The response content type is the last fallback for the MIME type, which
                // loadFromDiskCache uses to tell GIF and WebP apart.
                if (boundsOptions.outMimeType.isNullOrEmpty() && localBody.contentType() != null) {
                    boundsOptions.outMimeType = localBody.contentType().toString()
                }

                val exif: ExifInterface?

                if (Scheme.FileScheme.matchesScheme(request.url)) {
                    exif = BitmapDecoder.readExifFromPath(Scheme.FileScheme.stripScheme(request.url))
                } else {
                    exif = BitmapDecoder.readExif(localBody.byteStream())

                    BitmapDecoder.closeQuietly(response)

                    response = buildLocalResponse(request)

                    if (response.body() == null) {
                        throw IOException("response body is null!")
                    }
                }

                exifInfo = if (exif != null) BitmapDecoder.getExifOrientation(exif) else null
            }
        }

        if (response.isSuccessful) {
            val body = response.body() ?: throw IOException("response body is null!")

            // The DiskCache editor is null for non-cacheable requests, so the body is then read
            // without being stored.
            val newBody = CachingResponseBody(body, if (request.isCacheable) getDiskCache().edit(cacheUrl, request.diskCacheTime) else null)

            newBody.options = options

            newBody.exif = exifInfo

            response = response.newBuilder().body(newBody).build()
        }

        return response
    }

    /**
     * Non-bitmap load for a registered id. The source is Disk when OkHttp served the response
     * without a network response. A non-2xx response is closed and gives a null result, so
     * errorListener receives the code. Returns the delivered result, or null on error or
     * cancellation.
     */
    fun executeRequest(requestId: Int): BaseResult? {
        getRequest(requestId)?.let { original ->
            val req = rewriteRequest(original)

            val networkResult = ResultHolder(requestId)

            var rawResponse: Response? = null

            try {
                val response = fetchResponse(req, buildCacheControl(req))

                rawResponse = response

                // Cancellation during the call is detected here and handled by the catch below,
                // which delivers nothing to a removed request.
                val current = getRequest(requestId) ?: throw IOException("Canceled")

                networkResult.from = if (response.networkResponse() == null) DataSource.Disk else DataSource.Network

                networkResult.headers = response.headers()

                networkResult.code = response.code()

                networkResult.msg = response.toString()

                var result: BaseResult? = if (response.isSuccessful) {
                    parseResponse(current, response, current.isCacheable && response.networkResponse() != null, networkResult)
                } else {
                    BitmapDecoder.closeQuietly(response)

                    null
                }

                if (result != null) {
                    result = transformResult(current, current.url, result)
                }

                networkResult.result = result

                dispatchResult(networkResult)

                return result
            } catch (e: Throwable) {
                BitmapDecoder.closeQuietly(rawResponse)

                networkResult.msg = rawResponse?.toString() ?: ""

                networkResult.e = e

                networkResult.result = null

                dispatchResult(networkResult)
            }
        }

        return null
    }

    /**
     * A filter may return a different request. That request takes over the original id and
     * replaces it in the table, so later lookups and cancellation reach it. A null from the filter
     * falls back to FallbackRequest. If that also yields null, or there is no filter, the original
     * is used.
     */
    fun rewriteRequest(request: EngineRequest): EngineRequest {
        request.requestFilter?.let { requestFilter ->
            val newRequest = requestFilter(request)?.let { new ->
                if (new != request) {
                    new.requestId = request.requestId

                    registerRequest(new)

                    new
                } else {
                    request
                }
            } ?: FallbackRequest(request).invoke()

            if (newRequest != null) {
                return newRequest
            }
        }

        return request
    }

    /**
     * Local schemes are answered by buildLocalResponse without OkHttp. Other URLs run a blocking
     * call on the calling thread with the per-request client.
     */
    @Throws(IOException::class)
    fun fetchResponse(request: EngineRequest, cacheControl: CacheControl?): Response {
        val response: Response

        if (isLocalScheme(request)) {
            response = buildLocalResponse(request)
        } else {
            val clientRequest = buildRequest(request, cacheControl) ?: throw IOException("params error")

            val call = buildClient(request).newCall(clientRequest)

            // Kept on the request so that cancelRequestInternal can cancel the call while it is
            // in flight. Local schemes never set it.
            request.call = call

            response = call.execute()
        }

        return response
    }

    fun cancelRequestInternal(request: EngineRequest) {
        cancelRequestInternal(request.requestId)
    }

    /**
     * Builds an OkHttp Response for local URIs so callers handle them like HTTP. The request URL
     * is rewritten through HttpScheme.withPath because OkHttp requests accept only http and https
     * URLs. Failures become a 504 with a message instead of an exception, so isSuccessful is
     * false. A non-null body from createRequestBody means a write to the target rather than a
     * read.
     */
    fun buildLocalResponse(request: EngineRequest): Response {
        val requestBody = createRequestBody(request)

        val builder = Request.Builder()

        val newRequest = builder
                .url(Scheme.HttpScheme.withPath(request.url))
                .method(request.method.name, requestBody)
                .build()

        val responseBuilder = Response.Builder()
                .request(newRequest)
                .protocol(Protocol.HTTP_1_1)
                .header("Date", HttpDate.format(Date()))
                .sentRequestAtMillis(System.currentTimeMillis())
                .receivedResponseAtMillis(System.currentTimeMillis())

        val scheme = Scheme.parse(request.url)

        if (scheme === Scheme.FileScheme) {
            val filePath: String = Scheme.FileScheme.stripScheme(request.url)

            val file = File(filePath)

            try {
                // The file is overwritten with the request body, and the response is a short
                // "success" text.
                if (requestBody != null) {
                    val sink = Okio.sink(file)

                    val buffer = Okio.buffer(sink)

                    // Closing the buffer also closes the file, on success or error.
                    buffer.use {
                        requestBody.writeTo(it)

                        it.flush()
                    }

                    responseBuilder.body(ResponseBody.create(MediaType.parse(BitmapDecoder.getMimeType(file)), "success")).code(200).message("success")
                } else {
                    if (file.exists()) {
                        val source = Okio.source(file)

                        val bufferedSource = Okio.buffer(source)

                        val body = ResponseBody.create(MediaType.parse(BitmapDecoder.getMimeType(file)), file.length(), bufferedSource)

                        val code = 200

                        responseBuilder.body(body).code(code).message("success")
                    } else {
                        // A missing file gives 504 instead of 404.
                        responseBuilder.body(Util.EMPTY_RESPONSE).code(504).message("file not exist!")
                    }
                }
            } catch (e: Exception) {
                responseBuilder.body(Util.EMPTY_RESPONSE).code(504).message("load file error!" + e.message)
            }

        } else if (scheme === Scheme.ContentScheme) {
            val contentContext = config.sContext

            if (contentContext != null) {
                try {
                    val contentUri = Uri.parse(request.url)

                    var `is`: InputStream?

                    if (requestBody == null) {
                        // Contact URIs go through ContactsContract's photo stream. All other
                        // content URIs are opened with PluginProviderClient using the RePlugin
                        // plugin context.
                        if (request.url.startsWith(EngineRequest.contactsUriPrefix)) {
                            `is` = ContactsContract.Contacts.openContactPhotoInputStream(contentContext.contentResolver, contentUri)
                        } else {
                            contentContext.contentResolver
                            `is` = PluginProviderClient.openInputStream(RePlugin.getPluginContext(), contentUri)
                        }

                        if (`is` != null) {
                            // available() is no length (a pipe may give 0), so the length is unknown.
                            val responseBody = RealResponseBody(null, -1L, Okio.buffer(Okio.source(`is`)))

                            responseBuilder.body(responseBody).code(200).message("success")
                        } else {
                            // A null stream is turned into an exception so that the catch below
                            // reports it as a 504.
                            throw NullPointerException("content inputStream is null")
                        }
                    } else {
                        contentContext.contentResolver
                        // Writing to a content URI also goes through PluginProviderClient. A null
                        // stream becomes an exception and then a 504.
                        val outputStream = PluginProviderClient.openOutputStream(RePlugin.getPluginContext(), contentUri)

                        if (outputStream != null) {
                            val buffer = Okio.buffer(Okio.sink(outputStream))

                            buffer.use {
                                requestBody.writeTo(it)

                                it.flush()
                            }

                            responseBuilder.body(ResponseBody.create(null, "success")).code(200).message("success")
                        } else {
                            throw NullPointerException()
                        }
                    }
                } catch (e: Exception) {
                    responseBuilder.body(Util.EMPTY_RESPONSE).code(504).message("load content error!" + e.message)
                }

            } else {
                responseBuilder.body(Util.EMPTY_RESPONSE).code(504).message("sContext is null!")
            }
        } else if (scheme === Scheme.AssetsScheme) {
            val context = config.sContext

            if (context != null) {
                try {
                    val assetPath = Scheme.AssetsScheme.stripScheme(request.url)

                    val `is` = context.assets.open(assetPath)

                    // The content type comes from the asset's file name.
                    val body = RealResponseBody(BitmapDecoder.getMimeTypeFromName(assetPath), `is`.available().toLong(), Okio.buffer(Okio.source(`is`)))

                    responseBuilder.body(body).code(200).message("success")
                } catch (e: Exception) {
                    responseBuilder.body(Util.EMPTY_RESPONSE).code(504).message("load file error!" + e.message)
                }

            } else {
                responseBuilder.body(Util.EMPTY_RESPONSE).code(504).message("sContext is null!")
            }
        } else if (scheme === Scheme.ResScheme) {
            val context = config.sContext

            if (context != null) {
                try {
                    // The path after the scheme must be a numeric resource id. Anything else
                    // throws NumberFormatException, which is reported as a 504.
                    val id = Integer.parseInt(Scheme.ResScheme.stripScheme(request.url))

                    val `is` = context.resources.openRawResource(id)

                    val body = RealResponseBody(null, `is`.available().toLong(), Okio.buffer(Okio.source(`is`)))

                    responseBuilder.body(body).code(200).message("success")
                } catch (e: Exception) {
                    responseBuilder.body(Util.EMPTY_RESPONSE).code(504).message("load file error!" + e.message)
                }

            } else {
                responseBuilder.body(Util.EMPTY_RESPONSE).code(504).message("sContext is null!")
            }
        } else {
            // Schemes other than file, content, assets and res are never read here.
            responseBuilder.body(Util.EMPTY_RESPONSE).code(504).message("Nonsupport Scheme!")
        }

        return responseBuilder.build()
    }

    /**
     * Maps request settings onto Cache-Control directives. Non-cacheable requests get no-store.
     * Streamed and Discarded get no-cache. A non-negative cacheTtl sets max-age. Ignored and Raw
     * get only-if-cached with unlimited staleness, so OkHttp answers from its cache or with a 504
     * and never goes to the network.
     */
    fun buildCacheControl(request: EngineRequest): CacheControl? {
        val cacheControlBuilder = CacheControl.Builder()

        if (!request.isCacheable) {
            cacheControlBuilder.noStore()
        }

        if (request.responseMode === ResponseMode.Streamed || request.responseMode === ResponseMode.Discarded) {
            cacheControlBuilder.noCache()
        }

        if (request.cacheTtl >= 0) {
            cacheControlBuilder.maxAge(request.cacheTtl, java.util.concurrent.TimeUnit.SECONDS)
        }

        if (request.responseMode === ResponseMode.Ignored || request.responseMode === ResponseMode.Raw) {
            cacheControlBuilder.onlyIfCached().maxStale(Integer.MAX_VALUE, java.util.concurrent.TimeUnit.SECONDS)
        }

        // Runs after the Ignored and Raw step, so a non-negative maxStale replaces their unlimited
        // staleness.
        if (request.maxStale >= 0) {
            cacheControlBuilder.maxStale(request.maxStale, java.util.concurrent.TimeUnit.SECONDS)
        }

        val cacheControl = cacheControlBuilder.build()

        // No directives gives an empty header string. Example: a cacheable request outside the
        // four modes above, with negative cacheTtl and maxStale, yields null, and buildRequest
        // then adds no Cache-Control.
        val hasCacheDecision = cacheControl.toString().isNotEmpty()

        return if (hasCacheDecision) cacheControl else null
    }

    /**
     * Derives a client from the shared one, which keeps the same connection pool, dispatcher and
     * cache. The timeouts here are milliseconds and apply only when positive. When no per-request
     * setting is present, the shared client is returned without building a new one.
     */
    fun buildClient(request: EngineRequest): OkHttpClient {
        val builder = getOkHttpClient().newBuilder()

        var hasSettings = false

        if (request.readTimeout > 0) {
            builder.readTimeout(request.readTimeout.toLong(), TimeUnit.MILLISECONDS)

            hasSettings = true;
        }

        if (request.writeTimeout > 0) {
            builder.writeTimeout(request.writeTimeout.toLong(), TimeUnit.MILLISECONDS)

            hasSettings = true;
        }

        if (request.connectTimeout > 0) {
            builder.connectTimeout(request.connectTimeout.toLong(), TimeUnit.MILLISECONDS)

            hasSettings = true;
        }

        if (request.proxy != null) {
            builder.proxy(request.proxy)

            hasSettings = true;
        }

        if (request.sslSocketFactory != null) {
            // With a trust manager, the two-argument overload is used; otherwise the
            // single-argument one.
            if (request.trustManager == null || builder.sslSocketFactory(request.sslSocketFactory!!, request.trustManager!!) == null) {
                builder.sslSocketFactory(request.sslSocketFactory!!)
            }

            hasSettings = true;
        }

        if (request.hostnameVerifier != null) {
            builder.hostnameVerifier(request.hostnameVerifier!!)

            hasSettings = true;
        }

        if (request.useCookieJar) {
            builder.cookieJar(getCookieStore())

            hasSettings = true
        }

        if (request.dns != null) {
            builder.dns(request.dns!!)

            hasSettings = true
        }

        return if (hasSettings) builder.build() else getOkHttpClient()
    }

    /**
     * These four schemes are served by buildLocalResponse rather than OkHttp.
     */
    fun isLocalScheme(request: EngineRequest): Boolean {
        val scheme = Scheme.parse(request.url)
        return scheme === Scheme.FileScheme || scheme === Scheme.ContentScheme || scheme === Scheme.AssetsScheme || scheme === Scheme.ResScheme
    }

    /**
     * Only these two schemes get per-host task limits in handleResultsCompletion.
     */
    fun isNetworkScheme(request: EngineRequest): Boolean {
        val scheme = Scheme.parse(request.url)
        return scheme === Scheme.HttpScheme || scheme === Scheme.HttpsScheme
    }

    /**
     * Does nothing when DiskCache was never created, so removal does not create it.
     */
    fun removeFromDiskCache(requestId: Int) {
        if (diskCache != null) {
            getDiskCache().remove(requestId)
        }
    }

    /**
     * handleResultsCompletion assigns the new request id first. Registration stores the request
     * under that id and hands the same id to the task, and only then is the task submitted. The
     * returned value is TaskManager's id.
     */
    fun registerTask(boxRequest: EngineRequest, runnable: RequestTask, method: String, isOrder: Boolean = true): Int {
        val taskBuilder = handleResultsCompletion(boxRequest, isOrder)
        (taskBuilder.getRunnable() as FinishAction).task = runnable
        runnable.requestId = registerRequest(boxRequest)
        return TaskManager.submitTask(taskBuilder.build())
    }

    /**
     * Decodes a response from fetchBitmapResponse and records its code and message in resultHolder
     * first. A body that is not a CachingResponseBody is treated as an error. With bounds options
     * (local schemes), decoding happens here; without them (network), BitmapDecodeAction fills
     * entryRef. An unsuccessful response is closed and gives null.
     */
    fun loadFromDiskCache(requestId: Int, requestParams: BitmapRequestParams, response: Response, resultHolder: ResultHolder): CacheEntry? {
        // An ObjectRef lets BitmapDecodeAction set the entry it decodes.
        val entryRef = Ref.ObjectRef<CacheEntry?>()

        entryRef.element = null

        val request = getRequest(requestId) ?: throw IOException("Canceled")

        resultHolder.code = response.code()

        resultHolder.msg = response.toString()

        if (response.isSuccessful) {
            val diskCacheResult = response.body() as? CachingResponseBody ?: throw IOException("response body is null!")

            val options = diskCacheResult.options

            if (options != null) {
                // GIF and WebP are kept as raw bytes rather than decoded bitmaps, unless the request
                // does not allow animation and takes the decoded frame.
                if (BitmapDecoder.isGifMimeType(options.outMimeType) || BitmapDecoder.isWebpMimeType(options.outMimeType)) {
                    if (!request.allowAnimated) {
                        entryRef.element = CacheEntry.fromBitmap(BitmapDecoder.decodeAnimatedStream(diskCacheResult.byteStream(), requestParams.maxWidth, requestParams.maxHeight, request))
                    } else {
                        // The raw bytes are kept undecoded so the caller can play the animation.
                        val bytesBody = diskCacheResult.bytes()

                        entryRef.element = CacheEntry.fromBytes(bytesBody)
                    }

                    Util.closeQuietly(diskCacheResult)
                } else {
                    // The target size comes from the bounds, the EXIF orientation and the max
                    // sizes together.
                    val decodeParams = BitmapDecoder.computeTargetSize(options, diskCacheResult.exif, requestParams.maxWidth, requestParams.maxHeight, request)

                    val diskCacheBody = diskCacheResult.byteStream()

                    val bitmapResult: Bitmap? = BitmapDecoder.decodeBitmap(diskCacheBody, targetSize = decodeParams, request = request, options = options, mimeType = diskCacheResult.contentType()?.toString(), exif = diskCacheResult.exif)

                    Util.closeQuietly(diskCacheResult)

                    if (bitmapResult != null) {
                        entryRef.element = CacheEntry.fromBitmap(bitmapResult)
                    }
                }
            } else {
                BitmapDecodeAction(request, diskCacheResult, resultHolder, response, entryRef, requestParams).invoke()
            }
        } else {
            BitmapDecoder.closeQuietly(response)
        }

        return entryRef.element
    }

    /**
     * Reads a DiskCache file for url. Each probe consumes the stream, so it is reopened after the
     * bounds read, after MIME sniffing and after the EXIF read. GIF and WebP give raw bytes when
     * animation is allowed and a decoded frame otherwise. Other types are decoded to the target
     * size. A missing or expired file (per diskCacheTime) returns null, and any exception is
     * printed and gives null.
     */
    fun loadFromDisk(url: String, maxWidth: Int, maxHeight: Int, request: EngineRequest): CacheEntry? {
        var inputStream: InputStream? = null

        try {
            inputStream = getDiskCache().getStream(url, request.diskCacheTime) ?: return null

            val options = BitmapFactory.Options()

            BitmapDecoder.readImageBounds(inputStream, options = options)

            Util.closeQuietly(inputStream)

            // The stored extra bytes for this key travel with the entry as its extra data.
            val exifDataModel = getDiskCache().getBytes(url, request.diskCacheTime)

            inputStream = getDiskCache().getStream(url, request.diskCacheTime)

            if (options.outMimeType.isNullOrEmpty()) {
                BitmapDecoder.detectStreamMimeType(inputStream)?.let {
                    options.outMimeType = it
                }

                Util.closeQuietly(inputStream)

                inputStream = getDiskCache().getStream(url, request.diskCacheTime)
            }

            if (BitmapDecoder.isGifMimeType(options.outMimeType) || BitmapDecoder.isWebpMimeType(options.outMimeType)) {
                if (request.allowAnimated) {
                    val bytesBody = Okio.buffer(Okio.source(inputStream!!))

                    val result = bytesBody.readByteArray()

                    Util.closeQuietly(bytesBody)

                    return CacheEntry.fromBytes(result, exifDataModel)
                } else {
                    return CacheEntry.fromBitmap(BitmapDecoder.decodeAnimatedStream(inputStream!!, maxWidth, maxHeight, request), exifDataModel)
                }
            } else {
                var exifData: ExifInterface? = null

                if (request.isExifEnabled && inputStream != null) {
                    // When the stream yields no EXIF, the cache file's path is tried.
                    exifData = BitmapDecoder.readExif(inputStream) ?: run {
                        getDiskCache().getPath(url)?.let {
                            BitmapDecoder.readExifFromPath(it)
                        }
                    }

                    Util.closeQuietly(inputStream)

                    inputStream = getDiskCache().getStream(url, request.diskCacheTime)
                }

                val exifOrientation = exifData?.let {
                    BitmapDecoder.getExifOrientation(it)
                }

                val decodeParams = BitmapDecoder.computeTargetSize(options, exifOrientation, maxWidth, maxHeight, request)

                // waterMark is simply the decoded bitmap, or null when decoding fails.
                val waterMark = BitmapDecoder.decodeBitmap(inputStream, targetSize = decodeParams, request = request, options = options, exif = exifOrientation)

                Util.closeQuietly(inputStream)

                return waterMark?.let {
                    CacheEntry.fromBitmap(it, exifDataModel)
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        } finally {
            // Closes whichever stream is open last, including after an exception.
            BitmapDecoder.closeQuietly(inputStream)
        }

        return null
    }

    /**
     * Checks only the current key and only bitmap entries. A byte-only entry, or a miss, returns
     * null so the load goes through a task. The hit is reported with code 200 and no headers.
     * DiskCache is not created here.
     */
    fun loadFromMemory(request: ImageLoadRequest, requestParams: BitmapRequestParams): BitmapCallback.ImageResult? {
        if (request.responseMode !== ResponseMode.Streamed && request.responseMode !== ResponseMode.Discarded && request.useMemoryCache && diskCache != null) {
            getDiskCache().getEntry(requestParams.curCacheUrl)?.let { cacheEntry ->
                cacheEntry.bitmap?.let {
                    return BitmapCallback.ImageResult(request.url, null, DataSource.Memory, 200, it, null, cacheEntry.extra)
                }
            }
        }

        return null
    }

    /**
     * registerTask sets requestId before submission. Reading it before that throws
     * IllegalStateException.
     */
    abstract class RequestTask : Runnable {
        var requestId: Int by Delegates.notNull()
    }

    /**
     * Collects source, headers, result, code, exception and message while a load runs. The
     * defaults are source Network, code -1 and an empty message. Holders built with requestId 0
     * are delivered directly rather than through dispatchResult.
     */
    data class ResultHolder(
            val requestId: Int = 0,
            var from: DataSource = DataSource.Network,
            var headers: Headers? = null,
            var result: BaseResult? = null,
            var code: Int = -1,
            var e: Throwable? = null,
            var msg: String = ""
    )

}
