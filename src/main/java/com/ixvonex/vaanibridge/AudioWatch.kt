package com.ixvonex.vaanibridge

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

/**
 * Watches whether a Bluetooth or wired headset is connected, by asking the
 * AUDIO MANAGER which output devices are present right now.
 */
class AudioWatch(context: Context) {

    private val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var callback: AudioDeviceCallback? = null

    private val wired = setOf(
        AudioDeviceInfo.TYPE_WIRED_HEADSET,
        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
        AudioDeviceInfo.TYPE_USB_HEADSET,
    )
    private val bluetooth = setOf(
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
    )

    /** What is true of the room RIGHT NOW. Never remembered from ten minutes ago. */
    fun current(): Headset {
        // If the device list cannot be read, this counts as no headset.
        val outs = runCatching {
            audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        }.getOrNull() ?: return Headset(false, null)

        val bt = outs.firstOrNull { it.type in bluetooth }
        val plug = outs.firstOrNull { it.type in wired }

        // Bluetooth wins over a wired headset when both are present.
        val feeding = when {
            // Only the first matching device of each kind is used.
            bt != null -> bt
            plug != null -> plug
            else -> return Headset(false, null)
        }

        // A missing or blank product name becomes null, not an empty label.
        val name = feeding.productName?.toString()?.takeIf { it.isNotBlank() }
        return Headset(true, name)
    }

    /** Tells you the moment the room changes, in either direction. */
    fun watch(onChange: (Headset) -> Unit) {
        // Any earlier callback is removed first, so calling watch() twice never leaves two
        // listeners registered.
        stop()
        val cb = object : AudioDeviceCallback() {
            // The full list is read again instead of using the added or removed devices, so the
            // answer reflects everything present.
            override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) =
                onChange(current())
            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) =
                onChange(current())
        }
        callback = cb
        // Callbacks run on the main thread. If registration fails, onChange still gets the present
        // state once below.
        runCatching { audio.registerAudioDeviceCallback(cb, Handler(Looper.getMainLooper())) }
        // Reports the present state at once instead of waiting for the next change.
        onChange(current())
    }

    fun stop() {
        callback?.let { runCatching { audio.unregisterAudioDeviceCallback(it) } }
        callback = null
    }
}
