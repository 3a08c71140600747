/*
 * Binds a list of ModelLatest.Data items to pages. Items whose type is "native" get a native row
 * that binds nothing, and all other items get a detail page with an image, a premium badge, a play
 * button and action buttons. Each detail page loads its image with Glide and wires its actions
 * only once the image is ready. Applying an item branches on premium and type: GIF and video files
 * are downloaded with PRDownloader and handed to the GIF or video wallpaper service, and other
 * images open ActivitySetWallpaper. Favourites live in App.database, downloads are reported
 * through MainViewModel.addView, and most actions end in Myads, which counts them in the
 * "countads" preference and shows an interstitial once the count reaches "interval".
 */
package com.briratra.cleanwallpaperapp.adapter

import android.app.Activity
import android.content.ContentValues.TAG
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
import androidx.recyclerview.widget.RecyclerView
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.activity.ActivityPreview
import com.briratra.cleanwallpaperapp.activity.ActivityPreviewVideo
import com.briratra.cleanwallpaperapp.activity.ActivitySetWallpaper
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.base.BaseMultipleAdapter
import com.briratra.cleanwallpaperapp.base.BaseViewHolder
import com.briratra.cleanwallpaperapp.base.corMain
import com.briratra.cleanwallpaperapp.base.handler
import com.briratra.cleanwallpaperapp.databinding.ItemDetailBinding
import com.briratra.cleanwallpaperapp.databinding.ItemNativeDetailBinding
import com.briratra.cleanwallpaperapp.dialog.DialogHashtag
import com.briratra.cleanwallpaperapp.dialog.DialogProgress
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.network.MainViewModel
import com.briratra.cleanwallpaperapp.services.GifWallpaperService
import com.briratra.cleanwallpaperapp.services.VideoWallpaperService
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.briratra.cleanwallpaperapp.utils.AdsUtils
import com.briratra.cleanwallpaperapp.utils.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.gun0912.tedpermission.provider.TedPermissionProvider
import com.pixplicity.easyprefs.library.Prefs
import com.safedk.android.internal.special.SpecialsBridge
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * viewModel only receives the download reports sent by addDownload. The interstitial and counter
 * fields belong to the adapter, not to a row, so every bound page advances one shared counter.
 */
class AdapterDetailNative(val viewModel: MainViewModel) : BaseMultipleAdapter<ModelLatest.Data>() {

    /**
     * Set by the load callback in loadInterstitialAd when a load succeeds. It is cleared when a
     * load fails or when the ad shows, and Myads only shows an ad while this is non-null.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Number of counted actions since the last interstitial, mirrored into the "countads"
     * preference. convert reloads it from the preference on every bind, so the stored value
     * overrides the in-memory one.
     */
    private var start_ads: Int = 0

    companion object {
        /**
         * These values must match the holder order in viewHolder: MainViewHolder is at index 0 and
         * NativeViewHolder at index 1.
         */
        const val VIEW_ITEM = 0
        const val VIEW_NATIVE = 1
    }

    inner class MainViewHolder(binding: ItemDetailBinding) :
        BaseViewHolder<ItemDetailBinding>(binding)

    /**
     * Nothing is bound into this holder: convert only reads its binding for native items.
     */
    inner class NativeViewHolder(binding: ItemNativeDetailBinding) : BaseViewHolder<ItemNativeDetailBinding>(binding)

    override fun viewHolder(parent: ViewGroup): ArrayList<RecyclerView.ViewHolder> {
        /**
         * The order here pairs with VIEW_ITEM (0) and VIEW_NATIVE (1).
         */
        return arrayListOf<RecyclerView.ViewHolder>(
            MainViewHolder(ItemDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)),
            NativeViewHolder(ItemNativeDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)))
    }

    /**
     * The holder is cast by item.type, not by viewType. The casts only hold while setViewType uses
     * the same exact "native" test.
     */
    override fun convert(viewHolder: RecyclerView.ViewHolder, item: ModelLatest.Data, position: Int, viewType: Int) {
        if (item.type == "native"){
            (viewHolder as NativeViewHolder).binding
        }else{
            (viewHolder as MainViewHolder).binding.apply {
                val context = root.context
                val sharedPreference = SharedPreference(context)
                // The "countads" preference must already hold a number before the first detail
                // page binds. If it is missing, !! throws, and if it is not numeric, toInt throws.
                start_ads = sharedPreference.getValueString("countads")!!.toInt()

                // Any premium value other than 0 counts as premium and shows the badge.
                wallpaperPremium.visibility = when {
                    item.premium == 0 -> View.GONE
                    else -> View.VISIBLE
                }

                // The match is exact and case-sensitive, so only "VIDEO" shows the play button.
                buttonPlay.visibility = when {
                    item.type == "VIDEO" -> View.VISIBLE
                    else -> View.GONE
                }
                // The heart icon is set from the database on every bind, so a recycled holder
                // never keeps the previous item's state.
                setIsFavourite(position, this)
                // Nor its actions: they are set again once this item's image is ready.
                for (view in listOf(buttonApply, buttonDownload, buttonHashtag, buttonFavourite, root)) view.setOnClickListener(null)
                // Google Drive download links are shown through the Drive thumbnail endpoint
                Glide.with(detailImage).load(item.image.replace("https://docs.google.com/uc?export=download&","https://drive.google.com/thumbnail?authuser=0&sz=800&"))
                    .placeholder(R.drawable.placeholder)
                    .listener(object : RequestListener<Drawable> {
                        // Returning false leaves the failure to Glide's normal handling on
                        // detailImage. No listeners are attached in this case.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // All click handlers and action buttons are set up only after the
                            // image is ready. If the load fails, the page has no actions.
                            corMain {

                                // Nothing in convert hides these again, so they stay visible for
                                // later binds of this holder.
                                buttonDownload.visibility = View.VISIBLE
                                buttonHashtag.visibility = View.VISIBLE
                                layoutPreview.visibility = View.VISIBLE

                                // Free items (premium 0) apply at once. Any other premium value
                                // first goes through a rewarded ad.
                                buttonApply.setOnClickListener {
                                    when (item.premium) {
                                        0 -> {
                                            when (item.type) {
                                                "GIF" -> {
                                                    // Only the text "localhost" in the URL is replaced
                                                    // with the fixed address. URLs without it pass
                                                    // through unchanged.
                                                    val imgUrl =  item.image.replace("localhost", "192.168.1.51")
                                                    setWallpaperAsGif(imgUrl, context)
                                                    // Myads runs as soon as the GIF download starts, not
                                                    // when it finishes.
                                                    Myads()
                                                }

                                                "VIDEO" -> {
                                                    // this@apply is the row's ItemDetailBinding, so
                                                    // download progress shows on this page. The callback
                                                    // only runs after a successful download, with the
                                                    // path of video_wallpaper.mp4.
                                                    downloadVideoToCache(item.image, context,this@apply){ filePath ->
                                                        Prefs.putString("video_file",filePath)
                                                        VideoWallpaperService.start(context)
                                                        Myads()
                                                    }
                                                }

                                                else -> {
                                                    val bundle = Bundle()
                                                    bundle.putString("image", item.image)
                                                    val intent = Intent(context, ActivitySetWallpaper::class.java)
                                                    intent.flags = 0
                                                    intent.putExtras(bundle)
                                                    context.startActivity(intent)
                                                    Myads()
                                                }
                                            }
                                        }
                                        else -> {
                                            // The premium apply steps run only inside the block
                                            // handed to AdsUtils.showReward. The cast requires the
                                            // row's context to be an Activity.
                                            AdsUtils.showReward(context as Activity) {
                                                when (item.type) {
                                                    "GIF" -> {
                                                        val imgUrl =  item.image.replace("localhost", "192.168.1.51")
                                                        setWallpaperAsGif(imgUrl, context)
                                                    }

                                                    "VIDEO" -> {
                                                        // Same flow as the free video branch: download to
                                                        // the shared wallpaper file, store its path, then
                                                        // start the service.
                                                        downloadVideoToCache(item.image, context,this@apply){ filePath ->
                                                            Prefs.putString("video_file",filePath)
                                                            VideoWallpaperService.start(context)
                                                            Myads()
                                                        }
                                                    }

                                                    else -> {
                                                        val bundle = Bundle()
                                                        bundle.putString("image", item.image)
                                                        val intent = Intent(context, ActivitySetWallpaper::class.java)
                                                        intent.flags = 0
                                                        intent.putExtras(bundle)
                                                        context.startActivity(intent)
                                                        Myads()
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }

                                // Splitting on a bare comma keeps any space after a comma in the
                                // tag. An empty tags string yields one empty entry, not an empty
                                // list.
                                buttonHashtag.setOnClickListener {
                                    val myStringArray: List<String> = item.tags.split(",")
                                    val mArray = ArrayList<String>()
                                    mArray.addAll(myStringArray)
                                    DialogHashtag(context, mArray).show()
                                }

                                // Premium and free items take identical steps here: report the
                                // download, save the file, then count an ad action.
                                buttonDownload.setOnClickListener {
                                    if (item.premium == 0){
                                        // The download is reported before the file is saved, so a
                                        // later failed save has still been counted.
                                        addDownload(item.id)
                                        downloadWallpaper(item.image, context,this@apply, item.type)
                                        Myads()
                                    }else{
                                        addDownload(item.id)
                                        downloadWallpaper(item.image, context,this@apply, item.type)
                                        Myads()
                                    }
                                }

                                buttonFavourite.setOnClickListener {
                                    // The position is the one captured at bind time, not re-read
                                    // when the button is clicked.
                                    setFavourite(position, this@apply)
                                }

                                // A tap on the page opens a preview. Videos are first downloaded
                                // to a local file, while images pass their remote URL.
                                root.setOnClickListener {
                                    if (item.type == "VIDEO"){
                                        // The callback's argument is the local file path, and it
                                        // reaches ActivityPreviewVideo under the "image" key.
                                        downloadVideoToCache(item.image,context,this@apply, "video_preview.mp4"){
                                            val bundle = Bundle()
                                            bundle.putString("image", it)
                                            val intent = Intent(context, ActivityPreviewVideo::class.java)
                                            intent.flags = 0
                                            intent.putExtras(bundle)
                                            context.startActivity(intent)
                                            Myads()
                                        }
                                    }else{
                                        // Non-video previews pass the remote URL unchanged,
                                        // without the Drive thumbnail rewrite used for the page
                                        // image.
                                        val bundle = Bundle()
                                        bundle.putString("image", item.image)
                                        val intent = Intent(context, ActivityPreview::class.java)
                                        intent.flags = 0
                                        intent.putExtras(bundle)
                                        context.startActivity(intent)
                                        Myads()
                                    }
                                }
                            }
                            return false
                        }

                    })
                    .into(detailImage)
            }
        }

    }

    /**
     * Must agree with the type test in convert. Any type other than exactly "native" maps to
     * VIEW_ITEM.
     */
    override fun setViewType(position: Int): Int {
        return when {
            data[position].type == "native" -> VIEW_NATIVE
            else -> VIEW_ITEM
        }
    }

    /**
     * Sends a one-entry map, {"id": id}, through viewModel.addView.
     */
    internal fun addDownload(id: String) {
        val map = HashMap<String?, String?>()
        map["id"] = id
        viewModel.addView(map)
    }

    /**
     * Any exception from the lookup, or from reading .image on its result, is taken to mean "not a
     * favourite" and shows the empty heart.
     */
    private fun setIsFavourite(position: Int, binding: ItemDetailBinding) {
        val id = data[position].id
        try {
            App.database.getById(id).image
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love_fill)
        } catch (e: Exception) {
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love)
        }
    }

    /**
     * Toggles the favourite by relying on insert to throw when the item is already stored. That
     * exception turns the call into a delete. For example, tapping twice inserts the item and then
     * removes it.
     */
    internal fun setFavourite(position: Int, binding: ItemDetailBinding) {
        try {
            App.database.insert(data[position])
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love_fill)
        } catch (e: Exception) {
            App.database.delete(data[position].id)
            binding.buttonFavourite.setImageResource(R.drawable.ic_detail_love)
        }
    }

    /**
     * The folder comes from getExternalFilesDir("VIDEO"). If it returns null, !! throws before any
     * UI changes. Progress replaces the play button while the download runs.
     */
    internal fun downloadVideoToCache(url: String, context: Context, binding: ItemDetailBinding, fileName: String = "video_wallpaper.mp4", callback: (String) -> Unit) {
        val dirPath: String = context.getExternalFilesDir("VIDEO")!!.absolutePath
        // A maximum of 100 matches the percentage computed in the progress listener.
        binding.progressBar.max = 100f
        binding.buttonPlay.visibility = View.GONE
        binding.layoutProgress.visibility = View.VISIBLE
        // Applying overwrites video_wallpaper.mp4, the file the live wallpaper plays; a preview
        // gets a file of its own so it never changes the wallpaper.
        PRDownloader.download(url, dirPath, fileName).build().setOnProgressListener { progress ->
            handler() {
                // The progress listener posts through handler so the progress bar is only touched
                // on the main thread.
                val current = progress.currentBytes
                val total = progress.totalBytes
                // This is integer division on bytes. For example, 512 of 2048 bytes gives 25. An
                // unknown total (0 or less) shows 0.
                val progressValue = (if (total > 0) current * 100 / total else 0).toFloat()
                binding.progressBar.progress = progressValue
            }
        }

            .start(object : OnDownloadListener {
                // The path passed on is rebuilt from the same dirPath and fileName given to
                // PRDownloader, so it names the file just written.
                override fun onDownloadComplete() {
                    binding.buttonPlay.visibility = View.VISIBLE
                    binding.layoutProgress.visibility = View.GONE
                    val filePath = File(dirPath, fileName).absolutePath
                    callback(filePath)
                }

                // On error the callback is never called, so neither applying nor previewing goes
                // ahead. Only the UI is restored.
                override fun onError(error: com.downloader.Error?) {
                    App.toast(context.getString(R.string.download_failed))
                    binding.buttonPlay.visibility = View.VISIBLE
                    binding.layoutProgress.visibility = View.GONE
                }

            })
    }


    /**
     * Downloads to a fixed name, image.gif, in the app's Downloads folder, so each apply replaces
     * the previous GIF. The service is started only after the download completes.
     */
    internal fun setWallpaperAsGif(imgUrl: String, context: Context) {
        val progress = DialogProgress(context)
        progress.show()
        val dirPath: String = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath

        PRDownloader.download(imgUrl, dirPath, "image.gif").build().start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                try {
                    // Whether the service starts or fails, the dialog is dismissed. A failure also
                    // shows a toast.
                    GifWallpaperService.start(context)
                    progress.dismiss()
                } catch (e: Exception) {
                    App.toast(context.getString(R.string.something_error))
                    progress.dismiss()
                }
            }

            override fun onError(error: com.downloader.Error?) {
                App.toast(context.getString(R.string.something_error))
                progress.dismiss()
            }

        })
    }

    /**
     * Videos are delegated to Utils.downloadToInternal with the row binding. Other types show a
     * progress dialog and, after a 2000 ms delay, fetch the file through Glide.
     */
    fun downloadWallpaper(url: String, context: Context, binding: ItemDetailBinding, typeData: String) {
        if (typeData == "VIDEO"){
            Utils.downloadToInternal(url, context, binding)
        }else{
            val progress = DialogProgress(context)
            progress.show()
            // Looper.myLooper() must be non-null, so this call has to run on a looper thread such
            // as the main thread the click listeners use.
            Handler(Looper.myLooper()!!).postDelayed({
                // submit() is not awaited. Completion is reported only through the listener.
                Glide.with(context).download(url)
                    .listener(object : RequestListener<File> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                            // Glide calls this on its own thread; the toast and dialog need the main one.
                            handler { progress.dismiss(); App.toast(context.getString(R.string.download_failed)) }
                            return false
                        }

                        // The bytes of Glide's downloaded file are saved under a random UUID name
                        // with a .png extension, whatever the source format. Repeated downloads
                        // therefore never overwrite each other.
                        override fun onResourceReady(resource: File, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            CoroutineScope(Dispatchers.Main).launch {
                                val bitmap = Utils.getBytesFromFile(resource)
                                Utils.downloadFile(context, bitmap, "${UUID.randomUUID()}.png")
                                progress.dismiss()
                                App.toast(context.getString(R.string.download_success))
                            }
                            // Returning false lets Glide finish the request normally.
                            return false
                        }
                    }).submit()
            }, 2000)
        }
    }

    /**
     * Does nothing unless "ads_network" is "goads". With interval 3, calls one to three raise the
     * counter from 0 to 3. The fourth call finds 3 == 3, resets the counter to 0 and shows an ad
     * if one is loaded, so an ad is due every fourth call.
     */
    fun Myads(){
        val sharedPreference = SharedPreference(TedPermissionProvider.context)
        val adsNetwork = sharedPreference.getValueString("ads_network")
        // The "interval" preference is parsed before the network check, so a missing or
        // non-numeric value throws even when ads are off.
        val interval = sharedPreference.getValueString("interval")!!.toInt()

        if (adsNetwork == "goads"){
            if (start_ads ==  interval){
                when{
                    interstitialAd != null -> {
                        start_ads = 0
                        sharedPreference.save("countads", "$start_ads")
                        SpecialsBridge.interstitialAdShow(interstitialAd!!, context as Activity)
                        // A new ad is requested right away so one may be ready for the next time
                        // the count matches.
                        loadInterstitialAd()
                    }
                    else -> {
                        start_ads = 0
                        sharedPreference.save("countads", "$start_ads")
                        loadInterstitialAd()
                    }
                }
            }else{
                // Each call below the interval still requests an ad, keeping interstitialAd filled
                // when one loads.
                start_ads += 1
                sharedPreference.save("countads", "$start_ads")
                loadInterstitialAd()
            }
        }
    }

    /**
     * The load is asynchronous: interstitialAd is only assigned later, in onAdLoaded or
     * onAdFailedToLoad. The ad unit id comes from the "ad_inter" preference.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        val sharedPreference = SharedPreference(TedPermissionProvider.context)
        val id = sharedPreference.getValueString("ad_inter")
        InterstitialAd.load(TedPermissionProvider.context,id, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.message)
                interstitialAd = null
            }

            override fun onAdLoaded(minterstitialAd: InterstitialAd) {
                Log.d(TAG, "Ad was loaded.")
                interstitialAd = minterstitialAd
            }
        })

        // Because the load has not finished at this point, the callback is attached to the ad
        // already held when this call runs, if there is one.
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d(TAG, "Ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.d(TAG, "Ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // The reference is cleared so the same ad is not shown a second time.
                interstitialAd = null
                Log.d(TAG, "Ad showed fullscreen content.")
            }
        })
    }
}
