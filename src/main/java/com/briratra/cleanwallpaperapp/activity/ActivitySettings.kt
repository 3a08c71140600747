/*
 * Shows a settings screen with a back arrow, three link buttons and a blurred-background toggle.
 * It observes the view model's settings. Once a finished result carries data, the click handlers
 * and the switch are wired with that data, so the buttons do nothing until settings arrive. The
 * toggle's state is kept under the "blurred_background" preference key.
 */
package com.briratra.cleanwallpaperapp.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivitySettingsBinding
import com.briratra.cleanwallpaperapp.model.ModelSettings
import com.briratra.cleanwallpaperapp.network.Status
import com.pixplicity.easyprefs.library.Prefs

class ActivitySettings : BaseActivity<ActivitySettingsBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.toolbar.title = "Settings"
        setSupportActionBar(binding.toolbar)
        // Taps on this up arrow reach onOptionsItemSelected as android.R.id.home, which closes the
        // screen.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // This block runs again on each later emission that has data, and each run replaces the
        // listeners, so the buttons use the latest settings.
        getSettings { modelSettings ->

                binding.buttonPrivacy.setOnClickListener {
                    // A failure while parsing or opening the privacy link is swallowed, so the tap
                    // just does nothing.
                    try {
                        val uri = Uri.parse(modelSettings.privacy)
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            uri
                        )
                        startActivity(intent)
                    } catch (ignored: Exception) {

                    }
                }

                binding.buttonMore.setOnClickListener {
                    val uri = Uri.parse(modelSettings.packagename)
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        uri
                    )
                    startActivity(intent)
                }

                binding.buttonRate.setOnClickListener {
                    // This opens the Play Store details page for this app's own package name.
                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        uri
                    )
                    startActivity(intent)
                }

                binding.backgroundDesc.setOnClickListener {
                    // Setting isChecked also fires the switch's change listener below, which
                    // stores the same value that the next line writes.
                    binding.switchBackground.isChecked = !(binding.switchBackground.isChecked)
                    Prefs.putBoolean("blurred_background", binding.switchBackground.isChecked)
                }

                // The saved state, off by default, is restored before this run attaches its
                // listener, so restoring does not trigger that listener's write.
                binding.switchBackground.isChecked = Prefs.getBoolean("blurred_background", false)

                binding.switchBackground.setOnCheckedChangeListener { buttonView, isChecked ->
                    Prefs.putBoolean("blurred_background", isChecked)
                }

        }
    }

    private fun getSettings(callback: (item: ModelSettings) -> Unit) {
        val item = viewModel.settings

        item.observe(this) { dataResource ->
            if (dataResource?.status == Status.LOADING) {
                App.log("loading")
            } else {
                // Any finished state (success or error) hands over whatever data is present
                val data = dataResource.data
                if (data != null) {
                    callback(data)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
