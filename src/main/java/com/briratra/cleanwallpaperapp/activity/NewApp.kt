/*
 * Shows a screen whose button opens the Play Store page for the app id saved under "new_app", read
 * once when the screen is created.
 */
package com.briratra.cleanwallpaperapp.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.userpref.SharedPreference

class NewApp : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newapp)


        val sharedPreference = SharedPreference(this)
        val link = sharedPreference.getValueString("new_app")

        findViewById<Button>(R.id.button3).setOnClickListener { v ->
            var uri = Uri.parse("https://play.google.com/store/apps/details?id=$link")
            var intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

    }

}
