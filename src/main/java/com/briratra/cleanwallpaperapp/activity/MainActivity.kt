/*
 * Activity that asks for external storage read and write permissions through TedPermission when it
 * is created, and closes itself if any is denied. Pressing back moves the whole task to the
 * background instead of finishing the activity.
 */
package com.briratra.cleanwallpaperapp.activity

import android.Manifest
import android.os.Bundle
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivityMainBinding
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission

class MainActivity : BaseActivity<ActivityMainBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TedPermission.create()
                .setPermissionListener(object : PermissionListener {
                    // Nothing runs when permission is granted; the activity just stays open.
                    override fun onPermissionGranted() {

                    }

                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        finish()
                    }

                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check()
    }
    override fun onBackPressed() {
        moveTaskToBack(true)
    }
}
