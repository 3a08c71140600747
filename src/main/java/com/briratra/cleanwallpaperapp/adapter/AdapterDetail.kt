/*
 * Shows each wallpaper as a page of a detail list. The actions (apply, download, preview, tags,
 * favourite) get their click handlers only after Glide has loaded the picture. Applying depends on
 * the item's type: GIF and VIDEO files are downloaded with PRDownloader into app-specific external
 * storage and a wallpaper service is started, while any other type opens ActivitySetWallpaper with
 * the image URL. Favourites live in App.database, and the heart icon shows whether a lookup by id
 * succeeds. Most actions call MyadsInter, which advances a click counter (startAds, saved as
 * "countads") and shows the configured network's interstitial when the counter reaches the stored
 * interval.
 */
package com.briratra.cleanwallpaperapp.adapter

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.activity.ActivityPreview
import com.briratra.cleanwallpaperapp.activity.ActivityPreviewVideo
import com.briratra.cleanwallpaperapp.activity.ActivitySetWallpaper
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.base.BaseRVAdapter
import com.briratra.cleanwallpaperapp.base.BaseViewHolder
import com.briratra.cleanwallpaperapp.base.corMain
import com.briratra.cleanwallpaperapp.base.handler
import com.briratra.cleanwallpaperapp.databinding.ItemDetailBinding
import com.briratra.cleanwallpaperapp.dialog.DialogHashtag
import com.briratra.cleanwallpaperapp.dialog.DialogProgress
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.network.MainViewModel
import com.briratra.cleanwallpaperapp.services.GifWallpaperService
import com.briratra.cleanwallpaperapp.services.VideoWallpaperService
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.briratra.cleanwallpaperapp.utils.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.ads.mediation.facebook.FacebookAdapter
import com.google.ads.mediation.facebook.FacebookExtras
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.gun0912.tedpermission.provider.TedPermissionProvider
import com.pixplicity.easyprefs.library.Prefs
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * viewModel is used only to report downloads through addView.
 */
class AdapterDetail(val viewModel: MainViewModel) :
    BaseRVAdapter<ModelLatest.Data, ItemDetailBinding>() {
    /**
     * Holds the Google Mobile Ads interstitial for both the goads and unity paths. It stays null
     * until a load succeeds and is set back to null on load failure or once shown.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Assigned a new instance each time createInterstitialAdAppLovin runs.
     */
    private lateinit var interstitialAdAppLovin: MaxInterstitialAd
    /**
     * Counts ad-eligible clicks since the last interstitial. It is reread from "countads" on every
     * bind, so the count carries over between pages.
     */
    private var startAds = 0
    /**
     * Inflates without attaching to the parent; the RecyclerView attaches the item view itself.
     */
    override fun viewHolder(parent: ViewGroup): BaseViewHolder<ItemDetailBinding> {
        return BaseViewHolder(ItemDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun convert(binding: ItemDetailBinding, item: ModelLatest.Data, position: Int) {
        val context = binding.root.context
        // Throws if "countads" is missing (the !!) or is not an integer, so that preference must
        // already hold a number.
        startAds= SharedPreference(context).getValueString("countads")!!.toInt()
        // Starts a new interstitial load on every bind. A later successful load overwrites the ad
        // held from an earlier one.
        MyadsLoad()
        // premium 0 hides the badge; any other value shows it.
        binding.wallpaperPremium.visibility = if (item.premium == 0) View.GONE else View.VISIBLE
        binding.buttonPlay.visibility = if (item.type == "VIDEO") View.VISIBLE else View.GONE
        // Sets the heart icon from the database before the image has loaded.
        setIsFavourite(position, binding)
        // A recycled page keeps no action of its former wallpaper: they are set again below.
        for (view in listOf(binding.buttonApply, binding.buttonDownload, binding.buttonHashtag, binding.buttonFavourite, binding.root)) view.setOnClickListener(null)
        // Rewrites a direct-download link prefix into a thumbnail link, only for the picture shown
        // here. Every action below still uses the unchanged item.image. Links without that prefix
        // pass through unchanged.
        val image = item.image.replace("https://docs.google.com/uc?export=download&", "https://drive.google.com/thumbnail?authuser=0&sz=800&")
        Glide.with(binding.detailImage)
            .load(image)
            .placeholder(R.drawable.placeholder)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    // Returning false lets Glide carry on with its own failure handling. The
                    // buttons keep the null listeners set above, so a page whose image fails to
                    // load has no working actions.
                    return false
                }

                // Actions are wired only here, so nothing can be applied, downloaded or previewed
                // before the picture is shown. The handlers capture this bind's item and position.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    corMain {
                        binding.buttonDownload.visibility = View.VISIBLE
                        binding.buttonHashtag.visibility = View.VISIBLE
                        binding.layoutPreview.visibility = View.VISIBLE
                        binding.buttonApply.apply {
                            setOnClickListener {
                                // The free (premium 0) and premium branches take the same routes.
                                // Only the premium branch calls MyadsInter, and only for VIDEO and
                                // other types, not for GIF.
                                if (item.premium == 0) {
                                    when (item.type) {
                                        "GIF" -> {
                                            // Point localhost URLs at the LAN server
                                            val gifUrlLocal = item.image.replace("localhost", "192.168.1.51")
                                            // Downloads the GIF to a fixed file name and starts
                                            // GifWallpaperService, which receives only the context
                                            // and no path.
                                            setWallpaperAsGif(gifUrlLocal,context)

                                        }
                                        "VIDEO" -> {
                                            // Uses the default file name, so the path saved below
                                            // points to the file the live wallpaper plays.
                                            downloadVideoToCache(item.image,context,binding) { path ->
                                                // Save the path to SharedPreferences
                                                Prefs.putString("video_file", path)
                                                // Start the VideoWallpaperService
                                                VideoWallpaperService.start(context)

                                            }

                                        }
                                        else -> {
                                            // Any type other than GIF or VIDEO hands the original
                                            // URL to ActivitySetWallpaper under the key "image".
                                            val bundle = Bundle()
                                            bundle.putString("image", item.image)
                                            val intent = Intent(context, ActivitySetWallpaper::class.java)
                                            intent.flags = 0
                                            intent.putExtras(bundle)
                                            context.startActivity(intent)
                                        }

                                    }

                                } else {
                                    when (item.type) {
                                        "GIF" -> {
                                            // Point localhost URLs at the LAN server
                                            val gifUrlLocal = item.image.replace("localhost", "192.168.1.51")
                                            setWallpaperAsGif(gifUrlLocal,context)

                                        }
                                        "VIDEO" -> {
                                            downloadVideoToCache(item.image,context,binding) { path ->
                                                // Save the path to SharedPreferences
                                                Prefs.putString("video_file", path)

                                                // Start the VideoWallpaperService
                                                VideoWallpaperService.start(context)

                                            }
                                            // Runs as soon as the download starts, not when it
                                            // finishes, so an ad can appear while the progress bar
                                            // is still filling.
                                            MyadsInter()
                                        }
                                        else -> {
                                            val bundle = Bundle()
                                            bundle.putString("image", item.image)
                                            val intent = Intent(context, ActivitySetWallpaper::class.java)
                                            intent.flags = 0
                                            intent.putExtras(bundle)
                                            context.startActivity(intent)
                                            MyadsInter()
                                        }

                                    }

                                }
                            }
                        }
                        binding.buttonHashtag.setOnClickListener {
                            // Splits on bare commas only, so spaces around tags are kept. For
                            // example, "sea, sky" gives "sea" and " sky", and an empty tags string
                            // gives a single empty tag.
                            val tags = item.tags.split(",")
                            val arrayList = arrayListOf<String>()
                            arrayList.addAll(tags)
                            DialogHashtag(context, arrayList).show()
                        }
                        binding.buttonDownload.setOnClickListener {
                            // Both branches do the same three things: report the download, save
                            // the file and count a click toward ads.
                            if (item.premium == 0) {
                                addDownload(item.id)
                                downloadWallpaper(item.image, context)
                                MyadsInter()
                            } else {
                                addDownload(item.id)
                                downloadWallpaper(item.image, context)
                                MyadsInter()
                            }

                        }
                        binding.buttonFavourite.setOnClickListener {
                            // Uses the position captured at bind time.
                            setFavourite(position, binding)
                        }
                        binding.root.setOnClickListener {
                            if (item.type == "VIDEO") {
                                // The preview downloads to its own file name and passes the local
                                // path, not the URL, to ActivityPreviewVideo under "image".
                                downloadVideoToCache(item.image,context,binding, "video_preview.mp4") { path ->
                                    val bundle = Bundle()
                                    bundle.putString("image", path)
                                    val intent = Intent(context, ActivityPreviewVideo::class.java)
                                    intent.flags = 0
                                    intent.putExtras(bundle)
                                    context.startActivity(intent)
                                }
                                MyadsInter()

                            } else {
                                // Non-video previews pass the remote URL straight to
                                // ActivityPreview.
                                val bundle = Bundle()
                                bundle.putString("image", item.image)
                                val intent = Intent(context, ActivityPreview::class.java)
                                intent.flags = 0
                                intent.putExtras(bundle)
                                context.startActivity(intent)
                                MyadsInter()
                            }

                        }
                    }
                    return false
                }

            })
            .into(binding.detailImage)
    }

    /**
     * Wraps the id in a one-entry map for viewModel.addView. The download button is the only
     * caller.
     */
    private fun addDownload(id: String) {
        val hashMap = hashMapOf<String, String>()
        hashMap["id"] = id
        viewModel.addView(hashMap)
    }

    /**
     * Treats any exception from the lookup or the field read as "not a favourite". For example, an
     * id that was never inserted shows the empty heart.
     */
    private fun setIsFavourite(position: Int, binding: ItemDetailBinding) {
        val id = data[position].id
        try {
            // Fails when the wallpaper is not stored as favourite
            val model = App.database.getById(id)
            val image = model.image
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love_fill)
        } catch (ex: Exception) {
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love)
        }
    }

    /**
     * Toggles by trying an insert. If the insert succeeds, the wallpaper is marked as a favourite.
     * If it throws for any reason, the row is deleted instead. A second click removes the
     * favourite only if insert throws for an id already stored.
     */
    private fun setFavourite(position: Int, binding: ItemDetailBinding) {
        try {
            App.database.insert(data[position])
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love_fill)
            App.toast(context.getString(R.string.favourite_added))
        } catch (ex: Exception) {
            App.database.delete(data[position].id)
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love)
            App.toast(context.getString(R.string.favourite_remove))
        }
    }
    /**
     * Applying writes video_wallpaper.mp4, the file the live wallpaper plays; a preview writes a
     * file of its own, so it never changes the wallpaper. getExternalFilesDir returns null when
     * external storage is unavailable, and `!!` then throws.
     */
    private fun downloadVideoToCache(url: String, context: Context,binding: ItemDetailBinding, fileName: String = "video_wallpaper.mp4", callback: (String) -> Unit) {
        val videoCacheDir = context.getExternalFilesDir("VIDEO")!!
        val videoFile = File(videoCacheDir.absolutePath, fileName)
        // Sets the bar to a 0–100 range, matching the percent computed below.
        binding.progressBar.max = 100f
        // Play stays hidden and the progress layout stays shown until completion or an error
        // restores them.
        binding.buttonPlay.visibility = View.GONE
        binding.layoutProgress.visibility = View.VISIBLE

        PRDownloader.download(url, videoCacheDir.absolutePath, fileName)
            .build()
            .setOnProgressListener {
                // Integer percent. For example, 2,500,000 of 10,000,000 bytes gives 25, and
                // fractions are truncated. An unknown total (0 or less) shows 0.
                val progress = if (it.totalBytes > 0) it.currentBytes * 100 / it.totalBytes else 0
                handler {
                    binding.progressBar.apply {
                        setProgress(progress.toFloat())
                    }
                }
            }
            .start(object : OnDownloadListener {
                // Restores the play button and hides the progress layout before handing the
                // absolute path (for example, the VIDEO folder's video_wallpaper.mp4) to the
                // callback.
                override fun onDownloadComplete() {
                    binding.buttonPlay.visibility =View.VISIBLE
                    binding.layoutProgress.visibility = View.GONE
                    callback(videoFile.absolutePath)
                }
                // The callback is never called on error, so no wallpaper or preview starts.
                override fun onError(error: Error?) {
                    App.toast(context.getString(R.string.download_failed))
                    binding.buttonPlay.visibility =View.VISIBLE
                    binding.layoutProgress.visibility = View.GONE
                }
            })
    }
    /**
     * Every apply writes to the same name, image.gif, in the app's downloads folder.
     * GifWallpaperService is given no path, so that fixed location is the only link between the
     * download and the service.
     */
    private fun setWallpaperAsGif(url: String, context: Context) {
        val progress = DialogProgress(context)
        progress.show()
        // If external storage is unavailable, the !! throws after the dialog has already been
        // shown.
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!

        PRDownloader.download(url, downloadDir.absolutePath, "image.gif")
            .build()
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    // A failure to start the service shows the same error toast as a failed
                    // download.
                    try {
                        GifWallpaperService.start(context)
                        progress.dismiss()
                    } catch (e: Exception) {
                        App.toast(context.getString(R.string.something_error))
                        progress.dismiss()
                    }
                }

                override fun onError(error: Error?) {
                    App.toast(context.getString(R.string.something_error))
                    progress.dismiss()
                }
            })
    }
    /**
     * Shows a progress dialog, waits 2000 ms, then has Glide download the full image into a file.
     * The file's bytes are saved under a random UUID name that always ends in .png, whatever the
     * image's real format.
     */
    fun downloadWallpaper(url: String, context: Context) {
        val progress = DialogProgress(context)
        progress.show()
        // Looper.myLooper()!! requires the caller to be on a thread with a looper, as a click
        // handler is.
        Handler(Looper.myLooper()!!).postDelayed({
            Glide.with(context).download(url).listener(object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Glide calls this on its own thread; the toast and dialog need the main one.
                    handler { progress.dismiss(); App.toast(context.getString(R.string.download_failed)) }
                    // Returning false lets Glide's own failure handling proceed as well.
                    return false
                }

                override fun onResourceReady(
                    resource: File,
                    model: Any?,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A new main-dispatcher scope runs the save and the UI updates. It is not tied
                    // to any lifecycle.
                    CoroutineScope(Dispatchers.Main).launch {
                        // Reads the whole file into memory before writing it, so memory use grows
                        // with the image size.
                        Utils.downloadFile(context, Utils.getBytesFromFile(resource), UUID.randomUUID().toString() + ".png")
                        progress.dismiss()
                        App.toast(context.getString(R.string.download_success))
                    }
                    return false
                }
            }).submit()
        }, 2000)
    }


    /**
     * Picks a loader by the stored "ads_network" value. Any other value, or none, loads nothing.
     * The "unity" value uses the Google loader with Facebook extras.
     */
    fun MyadsLoad(){

        // Reads preferences through TedPermissionProvider's context, while MyadsInter uses the
        // adapter's context.
        val context= TedPermissionProvider.context
        val ads = SharedPreference(context)
        val adnetwork = ads.getValueString("ads_network")
        if (adnetwork =="goads"){
            loadInterstitialAd()
        }else if (adnetwork =="unity") {
            fabidInterstitialAd()
        } else if (adnetwork =="applovin"){
            createInterstitialAdAppLovin()

        }

    }
    /**
     * Each call either advances the counter or, when the counter equals the interval, shows a
     * ready ad and starts the next load. Example with interval 3: the first three calls move the
     * count 0→1→2→3, and the fourth call finds 3, shows the ad and resets the count to 0.
     */
    fun MyadsInter(){
        val ads = SharedPreference(this@AdapterDetail.context)
        // Count clicks and show an interstitial once the configured interval is reached
        val adnetwork = ads.getValueString("ads_network")
        // Throws when "interval" is missing (the !!) or not a number (toInt).
        val interval = ads.getValueString("interval")!!.toInt()
        if (adnetwork=="goads"){

            if (startAds==interval) {
                if (interstitialAd != null) {
                    startAds = 0
                    ads.save("countads","" + startAds)
                    // The cast throws unless context is an Activity.
                    interstitialAd!!.show(context as Activity)
                    // Starts a load for the next interval, since the shown ad is not reused.
                    loadInterstitialAd()
                } else {
                    // With no ad ready, the in-memory count resets to 0 but the saved count is set
                    // to interval. If a bind rereads the saved value first, the next click tries
                    // to show an ad again; otherwise counting restarts from 0.
                    startAds = 0
                    ads.save("countads","" + interval)
                    loadInterstitialAd()


                }

            }else{
                startAds++
                ads.save("countads","" + startAds)

            }
        } else if(adnetwork =="applovin"){
            // The SDK is initialised on every call. Its completion callback creates and loads
            // another interstitial, replacing the field's instance.
            AppLovinSdk.getInstance(context).setMediationProvider("max")
            AppLovinSdk.initializeSdk(context) {
                // AppLovin SDK is initialized, start loading ads

                createInterstitialAdAppLovin()
            }
            if (startAds==interval) {
                // interstitialAdAppLovin is lateinit. It must already have been created by MyadsLoad
                // during convert, or this access throws.
                if (interstitialAdAppLovin.isReady) {
                    startAds = 0
                    ads.save("countads","" + startAds)
                    // A new instance is created right after showing, so the field no longer refers
                    // to the ad that was shown.
                    interstitialAdAppLovin.showAd()
                    createInterstitialAdAppLovin()
                } else {
                    startAds = 0
                    ads.save("countads","" + interval)
                    createInterstitialAdAppLovin()


                }

            }else{
                startAds++
                ads.save("countads","" + startAds)

            }

        } else if(adnetwork =="unity"){

            // Counts the same way as goads, but reloads through fabidInterstitialAd.
            if (startAds==interval) {
                if (interstitialAd != null) {
                    startAds = 0
                    ads.save("countads","" + startAds)
                    interstitialAd!!.show(context as Activity)
                    fabidInterstitialAd()
                } else {
                    startAds = 0
                    ads.save("countads","" + interval)
                    fabidInterstitialAd()


                }

            }else{
                startAds++
                ads.save("countads","" + startAds)

            }
        }

    }

    /**
     * Loading is asynchronous: interstitialAd is set only when onAdLoaded arrives, so a click at
     * the interval before then takes the no-ad branch.
     */
    private fun loadInterstitialAd() {
        var adRequest = AdRequest.Builder().build()
        val ads = SharedPreference(context)
        // The ad unit id comes from "ad_inter", the same key the unity path uses.
        val ad_inter= ads.getValueString("ad_inter")
        InterstitialAd.load(
                context, ad_inter, adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(ContentValues.TAG, adError.message)
                        interstitialAd = null
                    }

                    override fun onAdLoaded(minterstitialAd: InterstitialAd) {
                        Log.d(ContentValues.TAG, "Ad was loaded.")
                        interstitialAd = minterstitialAd
                    }
                }
        )

        interstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d(ContentValues.TAG, "Ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.d(ContentValues.TAG, "Ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                Log.d(ContentValues.TAG, "Ad showed fullscreen content.")
                // Clearing the field means the next MyadsInter call at the interval takes the
                // no-ad branch unless a newer load has arrived.
                interstitialAd = null
            }
        }
    }
    /**
     * Reads the unit id from "lov_inter", and the cast requires context to be an Activity. Whether
     * loadAd has succeeded is checked later through isReady in MyadsInter.
     */
    fun createInterstitialAdAppLovin() {
        val ads = SharedPreference(context)
        val ad_inter= ads.getValueString("lov_inter")
        interstitialAdAppLovin = MaxInterstitialAd( ad_inter, context  as Activity)
        // Load the ad
        interstitialAdAppLovin.loadAd()
    }
    /**
     * Works like loadInterstitialAd, but the request carries a FacebookExtras bundle for the
     * Facebook mediation adapter.
     */
    private fun fabidInterstitialAd() {
        val ads = SharedPreference(context)
        val ad_inter= ads.getValueString("ad_inter")
        val extras = FacebookExtras().build()
        var adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(FacebookAdapter::class.java, extras)
            .build()

        InterstitialAd.load(
            context, ad_inter, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(ContentValues.TAG, adError.message)
                    interstitialAd = null
                }

                override fun onAdLoaded(minterstitialAd: InterstitialAd) {
                    Log.d(ContentValues.TAG, "Ad was loaded.")
                    interstitialAd = minterstitialAd
                }
            }
        )

        interstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d(ContentValues.TAG, "Ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.d(ContentValues.TAG, "Ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                Log.d(ContentValues.TAG, "Ad showed fullscreen content.")
                interstitialAd = null
            }
        }
    }


}
