/*
 * Exercises ActivityDetail's pages against the mock servers. It covers view counting, the blurred
 * background, favourites and hashtags, downloads into public folders, and the apply paths: the
 * crop screen for images and the live-wallpaper chooser for GIFs and videos. It also covers
 * preview taps, interstitial and rewarded gating, and rebound pages that must not act for their
 * former item. open() passes the items as a parcelable list extra and waits until every page shows
 * its download button, so later taps find bound views. page() reaches the ViewPager2's inner
 * RecyclerView and looks a page up by adapter position; a page not laid out yields null.
 */
package com.briratra.cleanwallpaperapp

import android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
import android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT
import android.content.ComponentName
import android.media.MediaPlayer
import android.os.Environment.DIRECTORY_DOWNLOADS
import android.os.Environment.DIRECTORY_MOVIES
import android.os.Environment.DIRECTORY_PICTURES
import android.os.Environment.getExternalStoragePublicDirectory
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.briratra.cleanwallpaperapp.activity.ActivityDetail
import com.briratra.cleanwallpaperapp.activity.ActivityPreview
import com.briratra.cleanwallpaperapp.activity.ActivityPreviewVideo
import com.briratra.cleanwallpaperapp.activity.ActivitySetWallpaper
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.adapter.AdapterDetail
import com.briratra.cleanwallpaperapp.adapter.AdapterDetailNative
import com.briratra.cleanwallpaperapp.base.BaseViewHolder
import com.briratra.cleanwallpaperapp.databinding.ItemDetailBinding
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.services.GifWallpaperService
import com.briratra.cleanwallpaperapp.services.VideoWallpaperService
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.bumptech.glide.Glide
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.pixplicity.easyprefs.library.Prefs
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

class DetailTest : AppTest() {
    /**
     * This is the same host that AppTest's proxy routes to the mock server, so these URLs are
     * answered by its "/files/" route with the PNG bytes.
     */
    private val url = "http://wallpaper-server.example/files/"

    /**
     * The tags string "sky, blue" has a space after the comma, yet the hashtag test expects
     * "#sky\n#blue".
     */
    private fun item(id: String, type: String = "IMAGE", premium: Int = 0) =
        ModelLatest.Data(id, "$url$id", 1, premium, type, "sky, blue")

    /** Opens the detail as AdapterLatest does, and waits for every page's image (and buttons). */
    private fun open(vararg items: ModelLatest.Data): ActivityDetail {
        configure()
        val a: ActivityDetail = start(ActivityDetail::class.java) { putParcelableArrayListExtra("item", arrayListOf(*items)) }
        // The page views are bound asynchronously, so this waits until each index has a holder
        // whose download button is shown.
        waitUntil("pages") { items.indices.all { a.page(it)?.findViewById<View>(R.id.buttonDownload)?.isShown == true } }
        return a
    }

    private fun ActivityDetail.page(i: Int = 0): View? =
        (findViewById<ViewPager2>(R.id.viewPager)!!.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)?.itemView

    /**
     * A page that is not bound yet makes the !! throw here rather than silently skip the click.
     */
    private fun ActivityDetail.tap(id: Int, i: Int = 0) = page(i)!!.findViewById<View>(id)!!.performClick()

    /**
     * The toast text is trimmed before it is compared with the string resource.
     */
    private fun waitToast(id: Int) = waitUntil(app.getString(id)) { ShadowToast.getTextOfLatestToast()?.trim() == app.getString(id) }

    private fun liveWallpaper(service: Class<*>) = nextStarted().run {
        assertEquals(ACTION_CHANGE_LIVE_WALLPAPER, action)
        assertEquals(ComponentName(app, service), getParcelableExtra(EXTRA_LIVE_WALLPAPER_COMPONENT))
    }

    @Test
    fun eachPageCountsAViewOverTheBlurredBackground() {
        val a = open(item("a"), item("b"))
        // The request record holds the form body, so "id=a" shows that the view was posted for the
        // first page.
        waitUntil("view of a and background") {
            "POST http://wallpaper-server.example/api/view id=a" in requests && a.findViewById<ImageView>(R.id.backgroundImage)!!.drawable != null
        }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.overlay)!!.visibility)
        // Switching to page 1 must post a separate view for b.
        a.findViewById<ViewPager2>(R.id.viewPager)!!.currentItem = 1
        waitUntil("view of b") { "POST http://wallpaper-server.example/api/view id=b" in requests }
    }

    @Test
    fun theBlurredBackgroundSettingHidesTheOverlay() {
        // The preference is set before the activity starts, so the detail reads it on creation.
        Prefs.putBoolean("blurred_background", true)
        val a = open(item("a"))
        assertNull(a.findViewById<ImageView>(R.id.backgroundImage)!!.drawable)
        assertEquals(View.GONE, a.findViewById<View>(R.id.overlay)!!.visibility)
    }

    @Test
    fun favouriteTogglesAndHashtagsListTheTags() {
        val a = open(item("fav"))
        a.tap(R.id.buttonFavourite)
        // The first tap stores the item in App.database with its image URL. The second tap removes
        // it, so getById then throws.
        assertEquals("${url}fav", App.database.getById("fav").image)
        a.tap(R.id.buttonFavourite)
        assertThrows(NoSuchElementException::class.java) { App.database.getById("fav") }
        a.tap(R.id.buttonHashtag)
        assertEquals("#sky\n#blue", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textTags)!!.text.toString())
    }

    /**
     * single() returns null for an empty folder and throws if the download left more than one
     * file. A missing folder also gives null.
     */
    private fun saved(dir: String) = File(getExternalStoragePublicDirectory(dir), "Clean Wallpaper").listFiles()?.single()?.readBytes()

    @Test
    fun downloadSavesImagesIntoPicturesAndVideosIntoMovies() {
        val a = open(item("a"), item("v", "VIDEO"))
        a.tap(R.id.buttonDownload)
        // This advances the main looper's clock by two seconds so delayed work posted by the
        // download runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitToast(R.string.download_success)
        assertArrayEquals(PNG, saved(DIRECTORY_PICTURES))
        a.tap(R.id.buttonDownload, 1)
        // The video URL is also answered with the PNG bytes, so the Movies file must match PNG
        // once the progress layout is gone.
        waitUntil("video") { a.page(1)!!.findViewById<View>(R.id.layoutProgress)!!.visibility == View.GONE }
        assertArrayEquals(PNG, saved(DIRECTORY_MOVIES))
    }

    /** Makes the image downloads fail, then downloads the first page: the user is told and the dialog closes. */
    private fun downloadFails(a: ActivityDetail) {
        // The route overrides the default image answer for every file.
        routes["/files/"] = json("").setResponseCode(404)
        // Glide's disk cache must be cleared off the main thread. join() makes sure an earlier
        // cached copy cannot satisfy the failing download.
        Thread { Glide.get(app).clearDiskCache() }.apply { start(); join() }
        a.tap(R.id.buttonDownload)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitToast(R.string.download_failed)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aFailedDownloadSaysSo() = downloadFails(open(item("a")))

    @Test
    fun aRecycledPageKeepsNoActionOfItsFormerWallpaper() {
        val a = open(item("a"))
        val pages = a.findViewById<ViewPager2>(R.id.viewPager)!!.getChildAt(0) as RecyclerView
        val adapter = pages.adapter as AdapterDetailNative
        // Adding b and rebinding holder 0 to position 1 makes one view serve a new item. The apply
        // button must then start no activity.
        adapter.data += item("b")
        adapter.bindViewHolder(pages.findViewHolderForAdapterPosition(0)!!, 1)
        a.page()!!.findViewById<View>(R.id.buttonApply)!!.performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aDueInterstitialShowsOnTheDetailScreen() {
        val a = open(item("a"))
        InterstitialAd.setFillForTest(true)
        a.page()!!.performClick() // due (countads 3 of 3) with no ad: loads one
        shadowOf(Looper.getMainLooper()).idle()
        // An interval of "0" makes the next tap due at once, so the ad loaded by the first tap
        // shows on this activity.
        SharedPreference(app).save("interval", "0")
        a.page()!!.performClick()
        assertSame(a, InterstitialAd.getShownOnForTest())
    }

    @Test
    fun previewingAVideoLeavesTheAppliedOneInPlace() {
        // This answers w's video with GIF bytes, so its saved file can be told apart from v's PNG.
        routes["files/w"] = MockResponse().setBody(Buffer().write(GIF))
        val a = open(item("w", "VIDEO"), item("v", "VIDEO"))
        a.tap(R.id.buttonApply, 0)
        liveWallpaper(VideoWallpaperService::class.java)
        a.page(1)!!.performClick()
        assertEquals(ActivityPreviewVideo::class.java.name, nextStarted().component!!.className)
        // After v is previewed, "video_file" still holds w's GIF bytes, so the preview did not
        // replace the applied video.
        assertArrayEquals(GIF, File(Prefs.getString("video_file", "")).readBytes())
    }

    @Test
    fun theOlderAdapterKeepsTheAppliedVideoEndsAFailedDownloadAndDropsFormerActions() {
        routes["files/w"] = MockResponse().setBody(Buffer().write(GIF))
        val items = listOf(item("a"), item("w", "VIDEO"), item("v", "VIDEO"))
        val a = open(*items.toTypedArray())
        val pages = a.findViewById<ViewPager2>(R.id.viewPager)!!.getChildAt(0) as RecyclerView
        // The pager's adapter is replaced with the older AdapterDetail, and the same checks run on
        // its pages.
        val adapter = AdapterDetail(a.viewModel).apply { setupData(items) }
        pages.adapter = adapter
        waitUntil("older pages") { items.indices.all { pages.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.buttonDownload)?.isShown == true } }

        a.tap(R.id.buttonApply, 1)
        liveWallpaper(VideoWallpaperService::class.java)
        a.page(2)!!.performClick()
        assertEquals(ActivityPreviewVideo::class.java.name, nextStarted().component!!.className)
        assertArrayEquals(GIF, File(Prefs.getString("video_file", "")).readBytes())

        // Page 0 (item a) is the image page whose download is made to fail.
        downloadFails(a)

        @Suppress("UNCHECKED_CAST")
        val holder = pages.findViewHolderForAdapterPosition(0) as BaseViewHolder<ItemDetailBinding>
        adapter.data += item("b")
        // Position 3 is the added image b, bound into the holder that showed a.
        adapter.bindViewHolder(holder, 3)
        holder.itemView.findViewById<View>(R.id.buttonApply)!!.performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tapPreviewsTheImage() {
        open(item("a")).page()!!.performClick()
        val intent = nextStarted()
        // Tapping an image page starts a preview that carries the image URL in the "image" extra.
        assertEquals("${url}a", intent.getStringExtra("image"))
        val preview: ActivityPreview = start(intent)
        waitUntil("preview") { preview.findViewById<ImageView>(R.id.previewImage)!!.drawable != null }
    }

    @Test
    fun tapOnAVideoDownloadsItThenPlaysItMutedInALoop() {
        open(item("v", "VIDEO")).page()!!.performClick()
        val intent = nextStarted()
        assertEquals(ActivityPreviewVideo::class.java.name, intent.component!!.className)
        val path = intent.getStringExtra("image")!!
        // Tapping a video starts the preview with a local file path, and the file holds the
        // downloaded bytes.
        assertArrayEquals(PNG, File(path).readBytes())
        val video = shadowOf(start<ActivityPreviewVideo>(intent).findViewById<VideoView>(R.id.videoView))
        assertEquals(path, video.videoURIString)
        // ShadowMediaPlayer needs media info registered for a data source before prepare(). The
        // info here gives a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val player = MediaPlayer().apply { setDataSource(path); prepare() }
        // Calling the VideoView's prepared listener with this player checks that the activity sets
        // looping, starts playback and mutes it.
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping && player.isPlaying && shadowOf(player).leftVolume == 0f)
    }

    @Test
    fun applyCropsAnImageAndDownloadsGifsAndVideosForTheLiveWallpapers() {
        // Only g's file gets the GIF bytes; v keeps the default PNG answer.
        routes["files/g"] = MockResponse().setBody(Buffer().write(GIF))
        val a = open(item("a"), item("g", "GIF"), item("v", "VIDEO"))
        a.tap(R.id.buttonApply, 0)
        val crop = nextStarted()
        assertEquals(ActivitySetWallpaper::class.java.name, crop.component!!.className)
        assertEquals("${url}a", crop.getStringExtra("image"))

        a.tap(R.id.buttonApply, 1)
        liveWallpaper(GifWallpaperService::class.java)
        // The GIF is saved as "image.gif" in the app's own Downloads folder before the GIF live
        // wallpaper is chosen.
        assertArrayEquals(GIF, File(app.getExternalFilesDir(DIRECTORY_DOWNLOADS), "image.gif").readBytes())

        a.tap(R.id.buttonApply, 2)
        liveWallpaper(VideoWallpaperService::class.java)
        // "video_file" points at the downloaded video, which here holds PNG bytes from the default
        // route.
        assertArrayEquals(PNG, File(Prefs.getString("video_file", "")).readBytes())
    }

    @Test
    fun premiumAppliesOnlyAfterTheRewardedAd() {
        val a = open(item("p", premium = 1))
        a.tap(R.id.buttonApply)
        // With no rewarded ad loaded, applying a premium item only shows the no_reward_ad toast.
        waitToast(R.string.no_reward_ad)

        RewardedAd.setFillForTest(true, false)
        a.tap(R.id.buttonApply)
        waitUntil("ad shown") { RewardedAd.getShownCountForTest() == 1 }
        // When the second flag is false, the rewarded ad shows once but nothing starts.
        assertNull(shadowOf(app).nextStartedActivity)

        RewardedAd.setFillForTest(true, true)
        a.tap(R.id.buttonApply)
        // When the second flag is true, the same tap reaches the set-wallpaper screen.
        assertEquals(ActivitySetWallpaper::class.java.name, nextStarted().component!!.className)
    }

    companion object {
        /**
         * The file is read relative to the test's working directory.
         */
        val GIF = File("stubs/server/files/anim.gif").readBytes()
    }
}
