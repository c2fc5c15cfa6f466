/*
 * Wraps the default adapter's BLE scanner as one shared instance that passes each result to a
 * single registered callback and stamps each address with the time it was last seen. Once a scan
 * starts, a loop on the main looper reports silent addresses and forgets them. Results that arrive
 * before setScanCallbackDevice is called are dropped.
 */
package com.ixlerio.hdylight.ui.bleTest

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.*
import android.os.*

class BleTestUtil private constructor() {

    private var callback: ((String, String, Int) -> Unit)? = null
    private val lastSeen = HashMap<String, Long>()
    private val handler = Handler(Looper.getMainLooper())

    fun setScanCallbackDevice(callback: (name: String, mac: String, rssi: Int) -> Unit) {
        this.callback = callback
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // This uptime stamp is what dropLost compares against.
            lastSeen[result.device.address] = SystemClock.uptimeMillis()
            callback?.invoke(result.scanRecord?.deviceName ?: "", result.device.address, result.rssi)
        }
    }

    fun scanDevice() {
        BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner.startScan(scanCallback)
        // Clearing pending posts first means a repeated scanDevice restarts the sweep instead of
        // running two loops side by side.
        handler.removeCallbacksAndMessages(null)
        dropLost()
    }

    // Each second, hands on each device unseen for 10 s once, with rssi -1000.
    private fun dropLost() {
        val now = SystemClock.uptimeMillis()
        for (mac in lastSeen.filterValues { now - it > 10_000 }.keys) {
            lastSeen.remove(mac)
            callback?.invoke("", mac, -1000)
        }
        handler.postDelayed(::dropLost, 1000)
    }

    companion object {
        private val instance = BleTestUtil()

        fun getInstance() = instance
    }
}
