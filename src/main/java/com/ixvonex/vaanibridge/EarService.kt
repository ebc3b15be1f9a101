/*
 * Keeps a foreground service running with an ongoing, low-importance notification that shows the
 * language-pair text and a STOP button. start passes that text as the PAIR extra, and
 * onStartCommand reads it and promotes the service with startForeground. The STOP button sends an
 * intent with action STOP back to this service. The service then calls stop() on whatever
 * Engines.peek() returns, if anything, and stops itself, whereas the companion stop() only ends
 * the service.
 */
package com.ixvonex.vaanibridge

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleService

/**
 * Foreground service shown while a conversation runs. Its notification
 * shows the language pair being listened for and gives a way to stop
 * from the shade.
 */
class EarService : LifecycleService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A STOP intent ends everything and returns START_NOT_STICKY so the system does not
        // recreate the service afterward.
        if (intent?.action == STOP) {
            Engines.peek()?.stop()
            stopSelf()
            return START_NOT_STICKY
        }
        // After a START_STICKY restart the intent is null, so pair becomes empty and notice falls
        // back to the default text.
        val pair = intent?.getStringExtra(PAIR).orEmpty()
        startForeground(ID, notice(this, pair))
        return START_STICKY
    }

    companion object {
        private const val CHANNEL = "vaanibridge.listening"
        /**
         * A fixed id means each start replaces the same notification instead of adding another.
         */
        private const val ID = 41
        const val STOP = "com.ixvonex.vaanibridge.STOP"
        const val PAIR = "pair"

        fun start(context: Context, pairWords: String) {
            val intent = Intent(context, EarService::class.java).putExtra(PAIR, pairWords)
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, EarService::class.java))
        }

        private fun notice(context: Context, pairWords: String): Notification {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every start.
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL,
                    "Listening",
                    NotificationManager.IMPORTANCE_LOW,
                ).apply {
                    description = "Shown while VaaniBridge is translating a conversation."
                    setShowBadge(false)
                },
            )
            val open = PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            val stop = PendingIntent.getService(
                context, 1,
                Intent(context, EarService::class.java).setAction(STOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            return Notification.Builder(context, CHANNEL)
                .setContentTitle("VaaniBridge is listening")
                .setContentText(pairWords.ifBlank { "Translating the conversation" })
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setOngoing(true)
                .setContentIntent(open)
                .addAction(Notification.Action.Builder(null, "STOP", stop).build())
                .build()
        }
    }
}
