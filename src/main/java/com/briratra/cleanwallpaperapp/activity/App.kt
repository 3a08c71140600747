/*
 * Application subclass that, at process start, exposes itself and a favourites repository through
 * companion fields. It also starts Firebase, the GDPR dialog library, PRDownloader and Prefs, and
 * installs an empty StrictMode VM policy.
 */
package com.briratra.cleanwallpaperapp.activity

import android.app.Application
import android.content.Context
import android.os.StrictMode
import android.support.multidex.MultiDex
import android.util.Log
import android.widget.Toast
import com.briratra.cleanwallpaperapp.database.FavouriteTable
import com.downloader.PRDownloader
import com.google.firebase.FirebaseApp
import com.michaelflisar.gdprdialog.GDPR
import com.pixplicity.easyprefs.library.Prefs
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

class App : Application() {
    /**
     * Both lateinit fields are set in onCreate. Reading either one before then throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: App
        lateinit var database: FavouriteTable
        fun log(any: Any) {
            Log.e("ABENK : ", " ${any}")
        }
        fun toast(any: Any) {
            // Reads instance, so this works only after onCreate has assigned it.
            Toast.makeText(instance.applicationContext, " ${any}", Toast.LENGTH_SHORT).show()
        }
    }
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Loads the secondary dex files here, before onCreate runs any code that may need their
        // classes.
        MultiDex.install(this)
    }
    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/briratra/cleanwallpaperapp/activity/App;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        instance = this
        FirebaseApp.initializeApp(this)
        GDPR.getInstance().init(this)
        PRDownloader.initialize(applicationContext)
        database = FavouriteTable.getRepo(this)
        // The builder gets no detect or penalty calls, so this VM policy checks nothing.
        val policy = StrictMode.VmPolicy.Builder()
                .build()
        StrictMode.setVmPolicy(policy)
        Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build()
    }
}
