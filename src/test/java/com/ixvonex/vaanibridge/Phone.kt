/*
 * Prepares a Robolectric app for tests that listen: it grants the microphone permission, then
 * makes one speech recognizer service discoverable.
 */
package com.ixvonex.vaanibridge

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.speech.RecognitionService
import org.robolectric.Shadows.shadowOf

/** The microphone granted and a speech recognizer on the phone. */
fun canListen(app: Application) {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // A query for the recognition service intent then resolves to this fake package and class.
    shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(RecognitionService.SERVICE_INTERFACE),
        ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "speech.Ears" } },
    )
}
