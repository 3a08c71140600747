package com.briratra.cleanwallpaperapp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.bumptech.glide.Glide
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.gun0912.tedpermission.provider.TedPermissionProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the app as it runs on a device: the real App, activities started as the app starts them,
 * and the app's servers answered by a local MockWebServer that the JVM's proxy setting points
 * the app's server names at (as the start points them at the stub server).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var app: Application
    private lateinit var server: MockWebServer

    /** Request lines the servers got, with the form body of a POST: "POST http://.../api/view id=3". */
    val requests = CopyOnWriteArrayList<String>()

    /** Answers by path fragment, checked before the default answers: e.g. routes["i.php"] = ... */
    val routes = LinkedHashMap<String, MockResponse>()

    @Before
    fun startApp() {
        server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Proxied requests name the whole URL: "GET http://wallpaper-server.example/api/home HTTP/1.1"
                val url = request.requestLine.split(" ")[1]
                val body = request.body.readUtf8()
                requests += "${request.method} $url" + if (body.isEmpty()) "" else " $body"
                return routes.entries.firstOrNull { it.key in url }?.value ?: answer(url)
            }
        }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "${server.port}")
        app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(TedPermissionProvider::class.java, "${app.packageName}.tedpermissionprovider")
        InterstitialAd.resetForTest()
        RewardedAd.resetForTest()
        // The process-wide singletons outlive a test here (one JVM), unlike an app's process.
        Glide.tearDown()
    }

    @After
    fun stopServer() {
        server.shutdown()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /** Stores the config values as the splash does after the config server answers. */
    fun configure(network: String = "goads", interval: Int = 3, countads: Int = interval) {
        val preference = SharedPreference(app)
        preference.save("ads_network", network)
        preference.save("interval", "$interval")
        preference.save("countads", "$countads")
        preference.save("ad_inter", "inter-unit")
        preference.save("new_app", "ok")
    }

    /** The default answers of the config and wallpaper servers. */
    open fun answer(url: String): MockResponse = when {
        "i.php" in url -> json("""[{"new_app":"ok","interval":3,"ads_network":"goads","ad_inter":"inter-unit"}]""")
        "/api/settings" in url -> json("""{"privacy":"https://example.com/privacy","packagename":"https://example.com/apps"}""")
        "/api/home" in url -> json("[" + listOf("latest", "popular", "downloaded").joinToString(",") {
            """{"name":"$it","data":[${wall("${it}1")},${wall("${it}2", type = "GIF")}]}"""
        } + "]")
        "/api/view" in url -> json("""{"status":"ok"}""")
        "/api/" in url -> json(page(2, wall("a"), wall("b"), wall("c")))
        "/files/" in url -> MockResponse().setBody(Buffer().write(PNG)).setHeader("Content-Type", "image/png")
        else -> MockResponse().setResponseCode(404)
    }

    fun json(body: String): MockResponse = MockResponse().setBody(body).setHeader("Content-Type", "application/json")

    fun wall(id: String, type: String = "IMAGE", premium: Int = 0, tags: String = "sky,blue") =
        """{"id":"$id","image":"http://wallpaper-server.example/files/$id.png","view":1,"premium":$premium,"type":"$type","tags":"$tags"}"""

    fun page(lastPage: Int, vararg walls: String) = """{"last_page":$lastPage,"data":[${walls.joinToString(",")}]}"""

    /** Runs the main looper until [done] holds, while the app's network and image threads work. */
    fun waitUntil(what: String = "condition", millis: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The next activity the app started, waiting for it. */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        waitUntil("an activity to start") { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Starts the activity an intent names, as Android would. */
    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun <T : Activity> start(cls: Class<T>, extras: Intent.() -> Unit = {}): T =
        start(Intent(app, cls).apply(extras))

    companion object {
        val PNG: ByteArray = File("stubs/server/files/blue.png").readBytes()
    }
}
