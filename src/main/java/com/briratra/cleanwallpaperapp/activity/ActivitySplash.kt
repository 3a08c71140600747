/*
 * Launch screen that fetches remote configuration and then decides where to send the user. getData
 * sends the app's package name, its installed version name and a string resource. A successful,
 * non-empty answer has its first entry's fields saved as strings through SharedPreference. It then
 * opens MainActivity2 when "new_app" is "ok" and NewApp otherwise. A failed or empty answer goes
 * straight to MainActivity2. onCreate also sets up OneSignal with an app ID from resources and
 * observes the view model's settings without using them.
 */
package com.briratra.cleanwallpaperapp.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.StrictMode
import android.view.WindowManager
import com.briratra.cleanwallpaperapp.NetConf.Api
import com.briratra.cleanwallpaperapp.NetConf.ResponseData
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivitySplashBinding
import com.briratra.cleanwallpaperapp.model.ModelSettings
import com.briratra.cleanwallpaperapp.network.Status
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.onesignal.OneSignal
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivitySplash : BaseActivity<ActivitySplashBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retrofit's enqueue runs the request in the background and calls back on the main thread,
        // so navigation happens only after onCreate has returned.
        getData()

        val builder = OkHttpClient.Builder()

        OneSignal.initWithContext(this)
        OneSignal.setAppId(getString(R.string.onesignal))

        builder.build()

        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend past the screen edges, so the
        // splash can draw behind the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // With permitAll, StrictMode no longer flags disk or network work done on this thread.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        // The settings are observed, but the empty callback discards each result.
        getSettings { item ->

        }

    }

    /**
     * Calling finish takes the splash off the back stack, so pressing Back on the main screen does
     * not return here.
     */
    fun startUi() {
        val i = Intent(this, MainActivity2::class.java)
        startActivity(i)
        finish()

    }

    /**
     * This applies the same filter as the settings screen: only finished results with non-null
     * data reach the callback.
     */
    private fun getSettings(callback: (item: ModelSettings) -> Unit) {
        val item = viewModel.settings
        item.observe(this) { dataResource ->
            if (dataResource?.status != Status.LOADING) {
                val data = dataResource.data
                if (data != null) {
                    callback(data)
                }
            }
        }
    }

    private fun getData() {
        val preference = SharedPreference(this)
        val mApi = Api.create()
        // If the package cannot be found, packageInfo is null.
        val packageInfo: PackageInfo? = try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        mApi.getData(
            "${getString(R.string.kodene)}",
            "${getApplicationContext().packageName}",
            "${packageInfo!!.versionName}"
        )
            .enqueue(object : Callback<List<ResponseData>> {
                override fun onResponse(
                    call: Call<List<ResponseData>>,
                    response: Response<List<ResponseData>>
                ) {
                    if (response.isSuccessful && !response.body().isNullOrEmpty()) {

                        // Only the first entry is stored. Each value is saved as a string, so a
                        // null field is stored as "null".
                        preference.save("ads_network", "${response.body()!![0].ads_network}")
                        preference.save("new_app", "${response.body()!![0].newApp}")
                        preference.save("interval", "${response.body()!![0].interval}")
                        preference.save("ad_banner", "${response.body()!![0].ad_banner}")
                        preference.save("ad_inter", "${response.body()!![0].ad_inter}")
                        preference.save("ad_native", "${response.body()!![0].ad_native}")
                        preference.save("ad_native_banner","${response.body()!![0].ad_native_banner}")
                        preference.save("unity_id", "${response.body()!![0].unity_id}")
                        preference.save("unity_banner","${response.body()!![0].unity_banner}")
                        preference.save("unity_inter","${response.body()!![0].unity_inter}")
                        preference.save("lov_banner", "${response.body()!![0].lov_banner}")
                        preference.save("lov_inter", "${response.body()!![0].lov_inter}")
                        preference.save("lov_native", "${response.body()!![0].lov_native}")
                        preference.save("lov_native_small","${response.body()!![0].lov_native_small}")
                        preference.save("server", "${response.body()!![0].server}")
                        preference.save("categori", "${response.body()!![0].categori}")
                        // Both "countads" and "countset" take the interval value, so they start
                        // out equal to "interval".
                        preference.save("countads", "${response.body()!![0].interval}")
                        preference.save("countset", "${response.body()!![0].interval}")

                        // Only the exact string "ok" opens the main UI. A missing newApp was saved
                        // as "null" and so leads to NewApp.
                        if ("${preference.getValueString("new_app")}" == "ok"){
                            startUi()
                        } else {
                            // Unlike startUi, this path does not finish the splash, so pressing
                            // Back on NewApp returns to this screen.
                            val i = Intent(this@ActivitySplash, NewApp::class.java)
                            startActivity(i)
                        }


                    } else {
                        // A non-success HTTP status or an empty answer still opens the main UI,
                        // with whatever preferences were saved before.
                        startUi()
                    }
                }
                // A network failure opens the main UI as an HTTP error does.
                override fun onFailure(call: Call<List<ResponseData>>, t: Throwable) {
                    startUi()
                }
            })
    }

}
