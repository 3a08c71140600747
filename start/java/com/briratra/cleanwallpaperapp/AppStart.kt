package com.briratra.cleanwallpaperapp

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.briratra.cleanwallpaperapp.activity.ActivitySplash
import com.gun0912.tedpermission.provider.TedPermissionProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.Socket

/**
 * The start: runs the app in its host here, Robolectric, against the stub servers
 * (stubs/server/server.py, which this starts and stops). It is the host's part and no test:
 * the real App is created, ActivitySplash is started, and each activity the app starts is
 * started in turn, as Android would, until the app waits for the user. It prints each screen
 * it reached and saves a PNG of the last one as target/start-screen.png.
 * Run it with `mvn -Pstart test` (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val port = System.getProperty("http.proxyPort", "8089")
        val server = ProcessBuilder("python3", "stubs/server/server.py", "--port", port)
            .redirectErrorStream(true).redirectOutput(File("target/stub-server.log")).start()
        try {
            awaitServer(server, port.toInt())
            run()
        } finally {
            server.destroy()
        }
    }

    /** Waits until the stub server accepts connections; fails if its process ends first. */
    private fun awaitServer(server: Process, port: Int) {
        while (true) {
            check(server.isAlive) { "the stub server exited with ${server.exitValue()}, see target/stub-server.log" }
            try {
                Socket("127.0.0.1", port).close()
                return
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
    }

    private fun run() {
        val app = RuntimeEnvironment.getApplication()
        // What the device does for the app: the permissions the user grants and the library's
        // content provider that the system creates.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(TedPermissionProvider::class.java, "${app.packageName}.tedpermissionprovider")

        val screens = mutableListOf<Activity>(Robolectric.buildActivity(ActivitySplash::class.java).setup().get())
        println("screen: ActivitySplash")
        while (true) {
            val next = waitForStartedActivity() ?: break
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            screens += Robolectric.buildActivity(cls, next).setup().get()
            println("screen: ${cls.simpleName}")
        }
        settle(4000)
        // The screen the user sees: the newest one that has not finished.
        val activity = screens.last { !it.isFinishing }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/start-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("last screen: ${activity.javaClass.simpleName}, saved target/start-screen.png")
    }

    /** Lets the main looper and the app's network calls run until an activity is started, or 8 s pass. */
    private fun waitForStartedActivity(): android.content.Intent? {
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
