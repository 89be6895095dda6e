/*
 * Tests the sharex loading engine end to end against a local HttpServer. It covers BitmapLoader's
 * bitmap and data requests, ImageLoader with its builders, the decoder's format detection and the
 * file-URI helpers. Before each test, startServer installs a fresh CacheConfig and a server that
 * counts each request in hits. The server also records each request in received as "METHOD URI
 * Content-Type body". Tests therefore check caching by the hit count and request encoding by the
 * recorded line. Results arrive on other threads, so callbacks add to synchronized lists and the
 * tests poll with waitFor.
 */
package sharex

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.channels.Channels
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapLoaderTest {
    private lateinit var server: HttpServer
    private val hits = AtomicInteger()
    /**
     * The server handles requests on its own threads, so this list is synchronized.
     */
    private val received = Collections.synchronizedList(ArrayList<String>())
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Fills the bitmap with red, so decoded pixels can be checked against Color.RED. Quality 90
     * only matters for JPEG.
     */
    private fun png(width: Int, height: Int, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.RED)
        return ByteArrayOutputStream().also { bitmap.compress(format, 90, it) }.toByteArray()
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @Before
    fun startServer() {
        // A new CacheConfig is installed before any load, so each test starts from its own config.
        BitmapLoader.config = CacheConfig(app, true)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val image = png(200, 100)
        server.createContext("/") { exchange ->
            hits.incrementAndGet()
            val body = exchange.requestBody.readBytes()
            received.add(exchange.requestMethod + " " + exchange.requestURI + " " + exchange.requestHeaders.getFirst("Content-Type") + " " + String(body))
            // The request was recorded in received before this line runs, so on /flaky the first
            // POST counts 1 and gets 503, and its retry counts 2 and gets 200.
            val (code, reply, type) = when (exchange.requestURI.path) {
                "/img.png" -> Triple(200, image, "image/png")
                "/anim.gif" -> Triple(200, "GIF89a\u0001\u0000\u0001\u0000".toByteArray(), "image/gif")
                "/bad.png" -> Triple(200, "not an image".toByteArray(), "image/png")
                "/data.json" -> Triple(200, "{\"name\":\"share\",\"count\":3}".toByteArray(), "application/json")
                "/echo" -> Triple(200, ("echo " + exchange.requestURI.query + " " + String(body)).toByteArray(), "text/plain")
                "/flaky" -> Triple(if (received.count { it.startsWith("POST /flaky") } == 1) 503 else 200, body, "text/plain")
                "/slow" -> { Thread.sleep(1500); Triple(200, "late".toByteArray(), "text/plain") }
                else -> Triple(404, "no".toByteArray(), "text/plain")
            }
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(code, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * Width and height default to 0. The listener passes only the first delivered argument on, as
     * an Event.
     */
    private fun bitmapRequest(url: String, width: Int = 0, height: Int = 0, onEvent: (ErrorListener.Event) -> Unit = {}, onResult: (BitmapCallback.ImageResult) -> Unit) =
        ImageLoadRequest.Builder().apply {
            this.url = url
            this.width = width
            this.height = height
            body = BitmapCallback(onResult)
            errorListener = object : ErrorListener() {
                override fun deliver(vararg obj: Any) = onEvent(obj[0] as ErrorListener.Event)
            }
        }.build()

    @Test
    fun aBitmapIsFetchedDecodedAtItsSizeAndDelivered() {
        val results = Collections.synchronizedList(ArrayList<BitmapCallback.ImageResult>())
        // A load that has to go to the network returns a nonzero id, and the result arrives later.
        val id = BitmapLoader.loadBitmap(bitmapRequest(url("/img.png"), 50, 50) { results.add(it) })
        assertTrue(id != 0)
        waitFor { results.size == 1 }
        val bitmap = results[0].bitmap!!
        // The 200x100 source is decoded to fit within the requested 50x50.
        assertTrue("${bitmap.width}x${bitmap.height}", bitmap.width <= 50 && bitmap.height <= 50)
        assertEquals(EngineRequest.DataSource.Network, results[0].from)
        assertEquals(Color.RED, bitmap.getPixel(1, 1))

        // Served again from memory, at once.
        assertEquals(0, BitmapLoader.loadBitmap(bitmapRequest(url("/img.png"), 50, 50) { results.add(it) }))
        assertEquals(2, results.size)
        assertEquals(EngineRequest.DataSource.Memory, results[1].from)
        assertEquals(1, hits.get())
    }

    @Test
    fun bytesAreKeptOnDiskAndTaggedRequestsShareOneEntry() {
        val results = Collections.synchronizedList(ArrayList<BitmapCallback.ImageResult>())
        val first = bitmapRequest(url("/img.png?v=1")) { results.add(it) }
        first.tag = "logo"
        BitmapLoader.loadBitmap(first)
        waitFor { results.size == 1 }
        // The URL differs from the first request, but the shared tag "logo" makes them one cache
        // entry. With the memory cache off, the second is served from disk at a width of at most
        // 20, and the server still sees one hit.
        val second = bitmapRequest(url("/img.png?v=2"), 20, 20) { results.add(it) }
        second.tag = "logo"
        second.useMemoryCache = false
        BitmapLoader.loadBitmap(second)
        waitFor { results.size == 2 }
        assertEquals(EngineRequest.DataSource.Disk, results[1].from)
        assertTrue(results[1].bitmap!!.width <= 20)
        assertEquals(1, hits.get())

        val data = Collections.synchronizedList(ArrayList<JsonRequest.Result>())
        for (query in listOf("a", "b")) {
            val request = dataRequest(url("/data.json?q=$query"), body = JsonRequest(JSONObject::class.java) { data.add(it) })
            request.tag = "feed"
            request.shouldCache = true
            request.cacheTtl = 60
            BitmapLoader.loadByUrl(request)
            // Waits for 1 result after "a" and 2 after "b", so the second request is sent only
            // after the first is cached.
            waitFor { data.size == listOf("a", "b").indexOf(query) + 1 }
        }
        // The second query is served from the disk entry shared by the tag "feed" within its 60
        // TTL, so hits ends at 2: one image and one JSON.
        assertEquals(listOf(EngineRequest.DataSource.Network, EngineRequest.DataSource.Disk), data.map { it.from })
        assertEquals(2, hits.get())
    }

    @Test
    fun theShareFilesRouteDeliversToItsTarget() {
        val stored = Collections.synchronizedList(ArrayList<String>())
        class Target : sharex.BitmapBuilder() {
            override fun storeString(into: String?, value: String?) { stored.add("text $value") }
            // The expected string below shows that tag holds the data source when store is called.
            override fun store(into: String?, value: Bitmap?) { stored.add("bitmap ${value!!.width}x${value.height} from $tag") }
        }
        val builder = ImageLoaderRequest.BitmapBuilder()
        builder.setTag(url("/img.png"))
        builder.setConfig(Bitmap.Config.RGB_565)
        builder.disableMemoryCache()
        builder.into(Target())
        ImageLoader.load(builder.build())
        waitFor { stored.size == 1 }
        assertEquals("bitmap 200x100 from " + EngineRequest.DataSource.Network, stored[0])

        val failing = ImageLoaderRequest.BitmapBuilder()
        failing.setTag(url("/missing.png"))
        failing.into(Target())
        ImageLoader.load(failing.build())
        waitFor { stored.size == 2 }
        // A 404 arrives through storeString, with the status code leading the text.
        assertTrue(stored[1], stored[1].startsWith("text 404"))
    }

    @Test
    fun failuresReachTheErrorPath() {
        val events = Collections.synchronizedList(ArrayList<ErrorListener.Event>())
        BitmapLoader.loadBitmap(bitmapRequest(url("/missing.png"), onEvent = { events.add(it) }) { fail() })
        BitmapLoader.loadBitmap(bitmapRequest(url("/bad.png"), onEvent = { events.add(it) }) { fail() })
        BitmapLoader.loadBitmap(bitmapRequest("file:///no/such/file.png", onEvent = { events.add(it) }) { fail() })
        waitFor { events.size == 3 }
        val codes = events.map { it.code }.sorted()
        // Sorted because the three failures can arrive in any order. The undecodable body reports
        // its HTTP 200, and the missing file reports 504.
        assertEquals(listOf(200, 404, 504), codes)
        assertTrue(events.any { it.msg!!.contains("file not exist!") })
    }

    private fun fail(): Nothing = throw AssertionError("no result expected")

    @Test
    fun localFilesAreReadWithTheirExifOrientation() {
        val file = File(app.filesDir, "shot.jpg").apply { writeBytes(png(40, 20, Bitmap.CompressFormat.JPEG)) }
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        val results = Collections.synchronizedList(ArrayList<BitmapCallback.ImageResult>())
        BitmapLoader.loadBitmap(bitmapRequest("file://" + file.path) { results.add(it) })
        val content = FileUriProvider(app).getUriForFile(File(app.filesDir, "shot.jpg"))
        // Sizes of -1 are accepted as well as 0 for a load with no target size.
        BitmapLoader.loadBitmap(bitmapRequest(content.toString(), -1, -1) { results.add(it) })
        waitFor { results.size == 2 }
        for (result in results) {
            assertEquals("20x40", "${result.bitmap!!.width}x${result.bitmap!!.height}")
        }
        BitmapLoader.loadBitmap(bitmapRequest("res://" + android.R.drawable.ic_delete) { results.add(it) })
        val events = Collections.synchronizedList(ArrayList<ErrorListener.Event>())
        // A missing asset fails with 504, just as a missing file does.
        BitmapLoader.loadBitmap(bitmapRequest("assets://missing.png", onEvent = { events.add(it) }) { results.add(it) })
        waitFor { results.size == 3 && events.size == 1 }
        assertNotNull(results[2].bitmap)
        assertEquals(504, events[0].code)
    }

    @Test
    fun gifBodiesAreKeptAsBytesWhenAllowed() {
        val results = Collections.synchronizedList(ArrayList<BitmapCallback.ImageResult>())
        val request = bitmapRequest(url("/anim.gif")) { results.add(it) }
        request.allowAnimated = true
        BitmapLoader.loadBitmap(request)
        // A piped stream tells no length through available().
        val piped = Uri.parse("content://com.example.pipe/anim.gif")
        // The supplier returns a fresh stream each time the URI is opened.
        shadowOf(app.contentResolver).registerInputStreamSupplier(piped) { Channels.newInputStream(Channels.newChannel("GIF89a\u0001\u0000\u0001\u0000".byteInputStream())) }
        BitmapLoader.loadBitmap(bitmapRequest(piped.toString()) { results.add(it) }.apply { allowAnimated = true })
        waitFor { results.size == 2 }
        for (result in results) {
            // With allowAnimated set, a GIF body is delivered as raw bytes and no bitmap is
            // decoded.
            assertNull(result.bitmap)
            assertEquals("GIF89a", String(result.bytes!!, 0, 6))
        }
    }

    @Test
    fun schemesAndAnimatedSignaturesAreRecognised() {
        assertSame(EngineRequest.Scheme.MakeScheme, EngineRequest.Scheme.parse("make://cover"))
        // RIFF, four size bytes and then WEBP are detected as WebP. Changing index 3 turns RIFF
        // into RIFX, and detection returns null.
        val webp = "RIFF\u0000\u0000\u0000\u0000WEBPVP8 ".toByteArray()
        assertEquals("image/webp", BitmapDecoder.detectMimeType(webp))
        webp[3] = 'X'.code.toByte()
        assertNull(BitmapDecoder.detectMimeType(webp))
    }

    /**
     * GET by default. An error listener is attached only when an events list is given, which lets
     * failing tests collect their events.
     */
    private fun dataRequest(url: String, method: EngineRequest.HttpMethod = EngineRequest.HttpMethod.Get, body: Action, events: MutableList<ErrorListener.Event>? = null) =
        DataRequest.Builder(method).apply {
            this.url = url
            this.body = body
            events?.let { errorListener = object : ErrorListener() { override fun deliver(vararg obj: Any) { it.add(obj[0] as ErrorListener.Event) } } }
        }.build()

    data class Data(val name: String, val count: Int)

    @Test
    fun dataRequestsConvertJsonOrHandOnTheStream() {
        val results = Collections.synchronizedList(ArrayList<Any?>())
        // The data class gives structural equality, so the mapped result can be matched with
        // contains.
        BitmapLoader.loadByUrl(dataRequest(url("/data.json"), body = JsonRequest(Data::class.java) { results.add(it.data) }))
        BitmapLoader.loadByUrl(dataRequest(url("/data.json"), body = JsonRequest(JSONObject::class.java) { results.add((it.data as JSONObject).getInt("count")) }))
        BitmapLoader.loadByUrl(dataRequest(url("/echo"), body = StreamRequest { results.add(it.stream.readBytes().let(::String)) }))
        val events = Collections.synchronizedList(ArrayList<ErrorListener.Event>())
        BitmapLoader.loadByUrl(dataRequest(url("/nothing"), body = StreamRequest { results.add(it) }, events = events))
        waitFor { results.size == 3 && events.size == 1 }
        assertTrue(results.contains(Data("share", 3)))
        assertTrue(results.contains(3))
        assertTrue(results.contains("echo null "))
        assertEquals(404, events[0].code)
    }

    @Test
    fun requestBodiesAreSentOrWrittenToFiles() {
        val done = AtomicInteger()
        val upload = File(app.filesDir, "upload.txt").apply { writeText("file-body") }
        for (method in listOf(EngineRequest.HttpMethod.Post, EngineRequest.HttpMethod.Put, EngineRequest.HttpMethod.Patch, EngineRequest.HttpMethod.Delete)) {
            val request = dataRequest(url("/echo"), method, StreamRequest { done.incrementAndGet() })
            // A form body sent with these four methods is expected as "a=x%20y", with the space
            // percent-encoded.
            request.formFields = mapOf("a" to "x y")
            BitmapLoader.loadByUrl(request)
        }
        val multipart = dataRequest(url("/echo"), EngineRequest.HttpMethod.Post, StreamRequest { done.incrementAndGet() })
        // A File among the params turns the body into multipart/form-data carrying the file's
        // text.
        multipart.params = mapOf("name" to "v", "file" to upload)
        BitmapLoader.loadByUrl(multipart)
        // A retry sends the body again, through the progress interceptor.
        val flaky = url("/flaky")
        val retried = DataRequest.Builder(EngineRequest.HttpMethod.Post).apply {
            url = flaky
            body = StreamRequest { done.incrementAndGet() }
            progressHandler = object : ProgressHandler { override fun onProgress(progress: Int, bytes: Long) {} }
        }.build()
        retried.formFields = mapOf("a" to "again")
        // One retry: the 503 is followed by a second POST with the same form body, so the line is
        // recorded twice.
        retried.maxRetries = 1
        BitmapLoader.loadByUrl(retried)
        val target = File(app.filesDir, "written.txt")
        val toFile = dataRequest("file://" + target.path, EngineRequest.HttpMethod.Post, StreamRequest { done.incrementAndGet() })
        toFile.formFields = mapOf("k" to "v")
        BitmapLoader.loadByUrl(toFile)
        // 7 = four method requests + multipart + flaky + file write.
        waitFor { done.get() == 7 }
        assertEquals(2, received.count { it == "POST /flaky application/x-www-form-urlencoded a=again" })
        for (method in listOf("POST", "PUT", "PATCH", "DELETE")) {
            assertTrue(received.toString(), received.contains("$method /echo application/x-www-form-urlencoded a=x%20y"))
        }
        assertTrue(received.any { it.startsWith("POST /echo multipart/form-data") && it.contains("file-body") })
        assertEquals("k=v", target.readText())
    }

    @Test
    fun progressIsReportedAndACancelledRequestDropsItsResult() {
        val progress = Collections.synchronizedList(ArrayList<Int>())
        val handler = object : ProgressHandler {
            override fun onProgress(percent: Int, bytes: Long) {
                progress.add(percent)
            }
        }
        val withHandler = DataRequest.Builder().apply { url = url("/img.png"); body = StreamRequest { it.stream.readBytes() }; progressHandler = handler }.build()
        BitmapLoader.loadByUrl(withHandler)
        waitFor { progress.contains(100) }
        progress.clear()
        val upload = DataRequest.Builder(EngineRequest.HttpMethod.Post).apply { url = url("/echo"); body = StreamRequest { it.stream.readBytes() }; progressHandler = handler }.build()
        // A 1000-character field makes the upload large enough to report progress. The wait needs
        // at least two readings of 100 for this request.
        upload.formFields = mapOf("k" to "v".repeat(1000))
        BitmapLoader.loadByUrl(upload)
        waitFor { progress.count { it == 100 } >= 2 }

        val results = Collections.synchronizedList(ArrayList<Any>())
        val slow = dataRequest(url("/slow"), body = StreamRequest { results.add(it) })
        val id = BitmapLoader.loadByUrl(slow)
        // call is set once the request is dispatched, so cancelling before that would leave
        // nothing to check on the call.
        waitFor { slow.call != null }
        BitmapLoader.cancelRequestInternal(id)
        assertTrue(slow.call!!.isCanceled)
        // 1.8 s is longer than the server's 1.5 s delay, so a result would have arrived by now had
        // it not been dropped. The request is also no longer registered under its id.
        Thread.sleep(1800)
        assertTrue(results.isEmpty())
        assertNull(BitmapLoader.getRequest(id))
    }

    @Test
    fun postHelperSendsQueryAndForm() {
        val request = NetworkRequest(NetworkRequest.Builder().apply {
            url = url("/echo")
            extras.putString("q", "1")
            // The helper puts extras into the query and metadata into the form body, where the
            // space becomes + ("b=x+y"), unlike the %20 of the data requests.
            metadata.putString("b", "x y")
        })
        val reply = HttpPostHelper.request(request)
        assertEquals("echo q=1 b=x+y", reply.inputStream.readBytes().let(::String))
    }

    @Test
    fun fileUrisAreGrantedThroughTheFileProvider() {
        val path = File(app.filesDir, "shot.png").apply { writeText("x") }.path
        val uri = FileUriHelper.getFileUri(app, path, "image/png")
        // A file under filesDir maps to the FileProvider's files root, keeping its name.
        assertEquals("content://com.qihoo.browser.share.FILE_PROVIDER/files/shot.png", uri.toString())
        val intent = Intent()
        // Clears the singleton, so getInstance builds a new helper for this app.
        IntentFileUriHelper.instance = null
        assertEquals(uri, IntentFileUriHelper.getInstance(app).resolveUri("file://$path", intent, true))
        // Passing true adds both read and write grants to the intent.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION, intent.flags)
        assertEquals("x", app.contentResolver.openInputStream(uri)!!.reader().readText())
        assertEquals(Uri.fromFile(File("/outside/a.png")).scheme, "file")
    }
}
