/*
 * Plays a short notification sound, chosen by push type, off the calling thread. play hands the
 * work to a shared cached thread pool. start maps types 1 to 8 to MP3 files in assets, opens the
 * file and prepares a MediaPlayer asynchronously. The player starts once prepared and is released
 * on completion. Callers get the single shared instance through with().
 */
package com.fenviren.dj.dalvivo_check_control.common.voice

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import com.fenviren.dj.dalvivo_check_control.common.extra.applicationContext
import com.fenviren.dj.dalvivo_check_control.common.util.FileUtils
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class VoicePlay {

    fun play(pushType: Int?) {
        mExecutorService.execute { start(pushType)}
    }

    private fun start(pushType: Int?) {
        // A null type returns at once; any type outside 1 to 8 leaves fileName empty, and nothing
        // plays.
        pushType ?: return
        // Locks on the companion object, so setup for concurrent requests runs one at a time;
        // playback itself continues asynchronously after the lock is released.
        synchronized(VoicePlay) {
            var fileName = ""
            when (pushType) {
                1 -> fileName = "new_work.mp3"
                2 -> fileName = "new_rescue.mp3"
                3 -> fileName = "work_cancel.mp3"
                4 -> fileName = "rescue_cancel.mp3"
                5 -> fileName = "user_using.mp3"
                6 -> fileName = "rescue_user_cancel.mp3"
                7 -> fileName = "work_time_out.mp3"
                8 -> fileName = "reserve_dispatch.mp3"
            }
            fileName.takeIf { it.isNotEmpty() }?.let {
                val player = MediaPlayer()
                var afd: AssetFileDescriptor? = null
                try {
                    afd = FileUtils.getAssetFileDescription(applicationContext, fileName)
                    player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    player.prepareAsync()
                    player.setOnPreparedListener {
                        player.start()
                    }

                    player.setOnCompletionListener {
                        it.reset()
                        it.release()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    afd?.apply {
                        try {
                            close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

    }

    companion object {

        private var mVoicePlay: VoicePlay? = null
        /**
         * Cached pool: idle threads are reused, and a new thread is created only when none is
         * free.
         */
        private val mExecutorService: ExecutorService by lazy { Executors.newCachedThreadPool() }

        @JvmStatic
        fun with(): VoicePlay = mVoicePlay ?: synchronized(VoicePlay::class.java) {
            mVoicePlay ?: VoicePlay().apply { mVoicePlay = this }
        }
    }
}
