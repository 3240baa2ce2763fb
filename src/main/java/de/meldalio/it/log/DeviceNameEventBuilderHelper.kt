/*
 * Adds device name and manufacturer tags to every Sentry event built by a client this helper is
 * added to. The lookup starts in init and finishes asynchronously. Events built before the
 * callback arrives, or after it fails, carry the "<<undefined>>" placeholders.
 */
package de.meldalio.it.log

import android.content.Context

import com.jaredrummler.android.device.DeviceName

import io.sentry.event.EventBuilder
import io.sentry.event.helper.EventBuilderHelper

import timber.log.Timber

internal class DeviceNameEventBuilderHelper(context: Context) : EventBuilderHelper {
    private var deviceName: String = "<<undefined>>"
    private var deviceManufacturer: String = "<<undefined>>"

    init {
        DeviceName.with(context).request(object: DeviceName.Callback {
            override fun onFinished(info: DeviceName.DeviceInfo, error: Exception?) {
                if (error != null) {
                    Timber.e(error)
                } else {
                    deviceName = info.marketName
                    deviceManufacturer = info.manufacturer
                }
            }

        })
    }


    override fun helpBuildingEvent(eventBuilder: EventBuilder) {
        // The name tag joins the manufacturer and the market name with a space.
        eventBuilder.withTag("device.name", "$deviceManufacturer $deviceName")
        eventBuilder.withTag("device.manufacturer", deviceManufacturer)
    }

}
