/*
 * Keeps a live map of nearby BLE devices, keyed by MAC, fed by the BleTestUtil scan callback. init
 * registers the callback before starting the scan. Each device is classified by substrings of its
 * name into a type code, name and image.
 */
package com.ixlerio.hdylight.ui.bleTest

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import com.ixlerio.floorTest.R
import com.ixlerio.floorTest.ScanDevice

class BleTestViewModel : ViewModel(){

    /**
     * A Compose state map, so readers recompose on change; keying by MAC makes repeated sightings
     * overwrite one entry.
     */
    var devices: MutableMap<String, ScanDevice> = mutableStateMapOf()

    fun init() {
        BleTestUtil.getInstance().setScanCallbackDevice { name: String, mac: String, rssi: Int ->
            // an rssi of -1000 marks a device that is no longer seen
            if (rssi == -1000) {
                //删除devices
                devices.remove(mac)
            } else {
                // Repeat reports for one MAC replace the stored entry, refreshing its rssi.
                devices[mac] = ScanDevice(mac,name,getTypeImage(name),getType(name),getTypeName(name),rssi)
            }
        }
        BleTestUtil.getInstance().scanDevice()
    }

    fun getTypeName(name: String): String {
        val deviceName: String
        // Order decides ties: "FLOOR-WALL" matches the floor branch first, giving "floorlamp".
        if (name.contains("ELBU-OA") || name.contains("FLOOR")) {
            deviceName = "floorlamp"
        } else if (name.contains("ELBU-OD") || name.contains("EAVE")) {
            deviceName = "eavelamp"
        } else if (name.contains("ELBU-OB") || name.contains("WALL")) {
            deviceName = "walllamp"
        } else {
            deviceName = "other"
        }
        return deviceName
    }

    /**
     * Codes follow the same checks as getTypeName: floor 1, eave 2, wall 0, anything else -1.
     */
    fun getType(name: String): Int {
        val deviceType = if (name.contains("ELBU-OA") || name.contains("FLOOR")) {
            1
        } else if (name.contains("ELBU-OD") || name.contains("EAVE")) {
            2
        } else if (name.contains("ELBU-OB") || name.contains("WALL")) {
            0
        } else {
            -1
        }
        return deviceType
    }

    fun getTypeImage(name: String): Int {
        val image = if (name.contains("ELBU-OA") || name.contains("FLOOR")) {
            R.mipmap.floorlamp
        } else if (name.contains("ELBU-OD") || name.contains("EAVE")) {
            R.mipmap.eavelamp
        } else if (name.contains("ELBU-OB") || name.contains("WALL")) {
            R.mipmap.walllamp
        } else {
            R.mipmap.light_icon
        }
        return image
    }
}
