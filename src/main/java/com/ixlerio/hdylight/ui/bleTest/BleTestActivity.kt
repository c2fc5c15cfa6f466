/*
 * Requests the Bluetooth scan permission when created, and initialises the view model only after
 * the first result comes back granted.
 */
package com.ixlerio.hdylight.ui.bleTest

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle

class BleTestActivity : Activity() {

    val viewModel = BleTestViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN), 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A denial or an empty result array leaves the model untouched, so no scan starts.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) viewModel.init()
    }
}
