/*
 * A scanned device with its address, name, icon, type and signal strength.
 */
package com.ixlerio.floorTest

data class ScanDevice(val mac: String, val name: String, val image: Int, val type: Int, val typeName: String, val rssi: Int)
