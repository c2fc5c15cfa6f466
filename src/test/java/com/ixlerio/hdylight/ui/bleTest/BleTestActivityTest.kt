/*
 * Robolectric tests that drive the activity through its permission answer, feed fake results into
 * the shadow scanner and check the view model's device map and name classification. A granted
 * start must leave exactly one scan callback, and a denial must leave none. Devices keep their
 * latest rssi and disappear once they go unseen for more than 10 s of idled main-looper time.
 */
package com.ixlerio.hdylight.ui.bleTest

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.*
import com.ixlerio.floorTest.*
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class BleTestActivityTest {

    private fun start(answer: Int): BleTestActivity {
        val activity = Robolectric.buildActivity(BleTestActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Passes the given answer as the first grant result: 0 is PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
        return activity
    }

    private fun scanner() = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)

    private fun sight(mac: String, name: String, rssi: Int) {
        // Builds one field whose length byte counts the type byte plus the name bytes, so the
        // parsed record's device name reads back as name.
        val record = ScanRecord.parseFromBytes(byteArrayOf((name.length + 1).toByte(), 9) + name.toByteArray())
        val result = ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), record, rssi, 0)
        // single() also fails if the repeated start has left two callbacks registered.
        scanner().scanCallbacks.single().onScanResult(1, result)
    }

    @Test
    fun grantedScanListsLampsAndDropsLostOnes() {
        start(0) // a second start adds no second scan
        val activity = start(0)
        val (a, b) = listOf("00:00:00:00:00:0A", "00:00:00:00:00:0B")
        sight(a, "ELBU-OA", -70)
        sight(b, "EAVE", -60)
        idleMainLooper(6, SECONDS)
        sight(a, "ELBU-OA", -40)
        val devices = activity.viewModel.devices
        assertEquals(ScanDevice(a, "ELBU-OA", R.mipmap.floorlamp, 1, "floorlamp", -40), devices[a])
        assertEquals(ScanDevice(b, "EAVE", R.mipmap.eavelamp, 2, "eavelamp", -60), devices[b])
        assertNotNull(activity.getDrawable(devices[a]!!.image))
        // At this point b was last seen 12 s ago and a only 6 s ago, so the per-second sweep has
        // dropped b but kept a.
        idleMainLooper(6, SECONDS)
        assertEquals(setOf(a), devices.keys.toSet())
    }

    @Test
    fun deniedStartsNoScan() {
        start(-1)
        assertTrue(scanner().scanCallbacks.isEmpty())
    }

    @Test
    fun namesAreClassifiedInOrder() {
        val model = BleTestViewModel()
        val names = listOf("FLOOR WALL", "ELBU-OD", "ELBU-OB", "lamp")
        // FLOOR WALL is expected as floorlamp, so the floor match has to win over wall.
        assertEquals(listOf("floorlamp", "eavelamp", "walllamp", "other"), names.map(model::getTypeName))
        assertEquals(listOf(1, 2, 0, -1), names.map(model::getType))
        assertEquals(listOf(R.mipmap.floorlamp, R.mipmap.eavelamp, R.mipmap.walllamp, R.mipmap.light_icon), names.map(model::getTypeImage))
    }
}
