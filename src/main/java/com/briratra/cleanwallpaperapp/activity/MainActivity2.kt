/*
 * Main screen that starts an ad SDK chosen by a stored preference, then asks for storage
 * permissions. Only after they are granted does it run the ad-consent check and build a two-tab
 * bottom navigation bound to a ViewPager2. Tab ids map directly to pager positions. Pressing back
 * shows a DialogSuccess instead of leaving.
 */
package com.briratra.cleanwallpaperapp.activity

import android.Manifest
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.applovin.sdk.AppLovinSdk
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivityMain2Binding
import com.briratra.cleanwallpaperapp.dialog.DialogSuccess
import com.briratra.cleanwallpaperapp.fragment.FragmentDashboard2
import com.briratra.cleanwallpaperapp.fragment.FragmentDual
import com.briratra.cleanwallpaperapp.fragment.FragmentFavourite2
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.etebarian.meowbottomnavigation.MeowBottomNavigation
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission
import java.net.MalformedURLException
import java.net.URL

class MainActivity2 : BaseActivity<ActivityMain2Binding>() {
    private var doubleBackToExitPressedOnce = false
    /**
     * Set by gdprForm when a consent form is built and null until then, which is why showform
     * checks it.
     */
    internal var form: ConsentForm? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the permission prompt, so the ad SDK starts whether or not permission is
        // granted.
        MyadsNative()
        TedPermission.create()
                .setPermissionListener(object : PermissionListener {
                    // Consent and navigation are set up only on grant; on denial the activity
                    // finishes and neither runs.
                    override fun onPermissionGranted() {
                        gdprForm()
                        setupBottomNav()
                    }
                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        finish()
                    }
                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check()
    }
    private fun setupBottomNav() {
        val icons = arrayOf(
                R.drawable.ic_nav_home,
                R.drawable.ic_nav_favourite
        )
        // The loop index doubles as each tab's id, so tab 0 is home and tab 1 is favourites. The
        // click listener below relies on this id matching the pager position.
        for (item in icons.indices) {
            binding.navigation
                    .add(MeowBottomNavigation.Model(item, icons.get(item)))
        }
        binding.navigation.show(0)
        val pagerAdapter = ViewPagerFragmentAdapter(supportFragmentManager, lifecycle)
        binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Swiping is disabled, so pages change only through the bottom navigation.
        binding.viewPager.isUserInputEnabled = false
        // Keeps every page the adapter reports alive off screen, here 4, so switching tabs does
        // not recreate fragments.
        binding.viewPager.offscreenPageLimit = pagerAdapter.itemCount
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.setPageTransformer(MarginPageTransformer(1500))
        binding.navigation.setOnClickMenuListener {
            // it.id is the index given in the loop above, so tapping favourites (id 1) moves the
            // pager to page 1.
            binding.viewPager.setCurrentItem(it.id)
        }
    }
    override fun onBackPressed() {
        // The activity is not finished here; only the dialog is shown, with the app name passed
        // for both arguments.
        DialogSuccess.newInstance(getString(R.string.app_name), getString(R.string.app_name)).show(supportFragmentManager, "CustomDialogFragment")
    }
    private fun gdprForm() {
        // Requests the consent status for the publisher id stored as admob_id; the result arrives
        // later in this listener.
        var consentInformation = ConsentInformation.getInstance(this)
        consentInformation.requestConsentInfoUpdate(arrayOf(resources.getString(R.string.admob_id)), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                Log.d("ContentValues", "onConsentInfoUpdated")
                when (consentStatus) {
                    // Known statuses are written back to ConsentInformation unchanged.
                    ConsentStatus.PERSONALIZED -> {
                        Log.d("ContentValues", "PERSONALIZED")
                        ConsentInformation.getInstance(this@MainActivity2).consentStatus = ConsentStatus.PERSONALIZED
                    }
                    ConsentStatus.NON_PERSONALIZED -> {
                        Log.d("ContentValues", "NON_PERSONALIZED")
                        ConsentInformation.getInstance(this@MainActivity2).consentStatus = ConsentStatus.NON_PERSONALIZED
                    }
                    ConsentStatus.UNKNOWN -> {
                        Log.d("ContentValues", "UNKNOWN")
                        // Only users the SDK places in the EEA, or cannot place, get a form;
                        // everyone else is marked PERSONALIZED in the else branch.
                        if (ConsentInformation.getInstance(this@MainActivity2).isRequestLocationInEeaOrUnknown) {
                            var privacyUrl: URL? = null
                            try {
                                // If the resource is not a valid URL, the exception is printed and
                                // privacyUrl stays null when passed to the builder.
                                privacyUrl = URL(resources.getString(R.string.privacy_policy_url))
                            } catch (e: MalformedURLException) {
                                e.printStackTrace()
                            }
                            form = ConsentForm.Builder(this@MainActivity2, privacyUrl)
                                    .withListener(object : ConsentFormListener() {
                                        override fun onConsentFormLoaded() {
                                            Log.d("ContentValues", "onConsentFormLoaded")
                                            // Showing waits until the load() call below has
                                            // finished, since the form is displayed only from this
                                            // callback.
                                            showform()
                                        }

                                        override fun onConsentFormOpened() {
                                            Log.d("ContentValues", "onConsentFormOpened")
                                        }

                                        override fun onConsentFormClosed(
                                                consentStatus: ConsentStatus,
                                                userPrefersAdFree: Boolean?
                                        ) {
                                            Log.d("ContentValues", "onConsentFormClosed")
                                        }

                                        override fun onConsentFormError(errorDescription: String) {
                                            Log.d("ContentValues", "onConsentFormError")
                                        }
                                    })
                                    .withPersonalizedAdsOption()
                                    .withNonPersonalizedAdsOption()
                                    .build()
                            form!!.load()
                        } else {
                            Log.d("ContentValues", "PERSONALIZED else")
                            ConsentInformation.getInstance(this@MainActivity2)
                                    .setConsentStatus(ConsentStatus.PERSONALIZED)
                        }
                    }
                }
            }

            // On failure nothing else happens: no form is shown and the status is left as it was.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                Log.d("ContentValues", "onFailedToUpdateConsentInfo")
                Log.d("ContentValues", errorDescription)
            }


        })
    }


    internal fun showform() {
        if (form != null) {
            Log.d("ContentValues", "show ok")
            form!!.show()
        }
    }
    /**
     * Picks the ad SDK by a case-sensitive match on the ads_network preference. "goads"
     * initialises MobileAds, "applovin" also sets AppLovin's mediation provider to "max", and
     * "unity" or any other value starts nothing.
     */
    fun MyadsNative() {
        val mPrefe = SharedPreference(this)
        val adsNetwork = mPrefe.getValueString("ads_network")
        val txtAdmobLovNativeEnabled = mPrefe.getValueString("lov_native")
        val txtAdmobLov_sm_NativeEnabled = mPrefe.getValueString("lov_native_small")
        val txtUnityCode = mPrefe.getValueString("unity_id")
        if (adsNetwork.equals("goads", ignoreCase = false)) {
            MobileAds.initialize(this)
        } else if (adsNetwork.equals("applovin", ignoreCase = false)) {
            MobileAds.initialize(this)
            val adRequest = AdRequest.Builder().build()
            AppLovinSdk.getInstance(this).mediationProvider = "max"
        } else if (adsNetwork.equals("unity", ignoreCase = false)) {
        }
    }
    class ViewPagerFragmentAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
            FragmentStateAdapter(fragmentManager, lifecycle) {
        /**
         * Positions 0 and 1 back the two navigation tabs. Position 2 gives FragmentDual, and any
         * other position, including 3, falls back to FragmentDashboard2.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> FragmentDashboard2()
                1 -> FragmentFavourite2()
                2 -> FragmentDual()
                else -> FragmentDashboard2()
            }
        }
        override fun getItemCount(): Int {
            // This count also sets offscreenPageLimit to 4 in setupBottomNav.
            return 4
        }
    }
}
