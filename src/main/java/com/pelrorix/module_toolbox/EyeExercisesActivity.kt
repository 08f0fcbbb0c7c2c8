/*
 * Plays an eye-exercise audio track from a file in external storage and downloads that file first
 * when it is absent. onCreate chooses the path: if the file exists it goes straight to initMusic,
 * otherwise it shows a progress dialog and calls downloadMusic, which streams the response through
 * writeResponseBodyToDisk. The finally block of writeResponseBodyToDisk dismisses the dialog and
 * calls initMusic once the file exists. initMusic sets up the shared mediaPlayer and starts
 * progressUpdater, which polls the player every 100 ms until onDestroy removes it. The play button
 * toggles between start and pause only while a player exists.
 */
package com.pelrorix.module_toolbox

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.base.BaseActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat

class EyeExercisesActivity : BaseActivity() {
    /**
     * Set only when a download starts and left null when the file already exists, which is why the
     * finally block checks it before dismissing.
     */
    private var customProgressDialog: CustomProgressDialog? = null
    /**
     * Null until initMusic runs and cleared again in onDestroy; the callbacks that use !! rely on
     * being reached only while it is set.
     */
    var mediaPlayer: MediaPlayer? = null
    lateinit var music: File
    var handler: Handler = Handler()
    /**
     * Formats millisecond positions as minutes and seconds only, so positions of an hour or more
     * wrap around.
     */
    internal var timeFormat = SimpleDateFormat("mm:ss")
    // Refreshes the time label and seek bar, then reschedules itself every 100 ms
    private var progressUpdater: Runnable = object : Runnable {
        override fun run() {
            findViewById<TextView>(R.id.music_time_txt).text=timeFormat.format(mediaPlayer!!.currentPosition)+"/"+timeFormat.format(mediaPlayer!!.duration)
            findViewById<SeekBar>(R.id.musicSeekBar).progress=mediaPlayer!!.currentPosition
            // The listener is registered again on every tick. The fromUser check keeps the
            // progress set by this runnable from feeding back into seekTo.
            findViewById<SeekBar>(R.id.musicSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        mediaPlayer!!.seekTo(seekBar.progress)
                    }
                }
            })
            // Posting itself again keeps the loop alive; onDestroy is what removes it.
            handler.postDelayed(this, 100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eye_exercises)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // This is the same path that writeResponseBodyToDisk writes, so a finished download is
        // found here on later openings.
        music=File(Environment.getExternalStorageDirectory().path+ "/eyeExercise.mp3")
        initView()
        if (!music.exists()) {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.download))
            downloadMusic()
        } else {
            initMusic()
        }

    }

    private fun initView() {
        findViewById<ImageView>(R.id.eye_exercise_back).setOnClickListener {finish() }
        findViewById<Button>(R.id.btn_start_music).setOnClickListener {
            // No player while the audio is still downloading or after its download failed.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer!!.pause()
                findViewById<Button>(R.id.btn_start_music).setBackgroundResource(R.mipmap.btn_triangle1)
            } else if (mediaPlayer != null) {
                mediaPlayer!!.start()
                findViewById<Button>(R.id.btn_start_music).setBackgroundResource(R.mipmap.btn_stop1)
            }
        }
    }

    private fun initMusic() {
        if (mediaPlayer == null) {
            // The player is created only once, so later calls reuse the existing player.
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(music))
        }
        // Resets the button to its play icon when the track ends.
        mediaPlayer!!.setOnCompletionListener { findViewById<Button>(R.id.btn_start_music).setBackgroundResource(R.mipmap.btn_triangle1) }
        findViewById<SeekBar>(R.id.musicSeekBar).progress=mediaPlayer!!.currentPosition
        // The seek bar's range is the duration in milliseconds, so a dragged progress value can be
        // passed straight to seekTo.
        findViewById<SeekBar>(R.id.musicSeekBar).max=mediaPlayer!!.duration
       handler.post(progressUpdater)
    }

    private fun downloadMusic() {
        NetworkMethods.musicGet("http://static.example/appStaticRes/eyeLove.mp3", object : Observer<ResponseBody> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ResponseBody) {
                Log.e("download","get")
                // The whole body is written inside this callback, and the returned Boolean is
                // ignored.
                writeResponseBodyToDisk(t)
            }

            override fun onError(e: Throwable) {
                // With no file written, the player stays null and the play button does nothing.
                customProgressDialog!!.dismiss()
                Toast.makeText(this@EyeExercisesActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        try {
            val musicFile = File(Environment.getExternalStorageDirectory().path + "/eyeExercise.mp3")
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null


            try {
                val buffer = ByteArray(4096)

                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(musicFile)

                // Copies the body in 4096-byte chunks until read returns -1; a 10000-byte body
                // takes reads of 4096, 4096 and 1808 bytes.
                while (true) {
                    val read = inputStream!!.read(buffer)

                    if (read == -1) {
                        break
                    }

                    outputStream.write(buffer, 0, read)

                    fileSizeDownloaded += read.toLong()
                }

                outputStream.flush()
            } catch (e: IOException) {
                // The finally block still runs on this return, so the dialog is dismissed. The
                // partial file is deleted: initMusic is skipped and the next opening downloads again.
                musicFile.delete()
                return false
            } finally {
                Log.e("download","finish")
                inputStream?.close()
                if (customProgressDialog != null) {
                    // Dismissal and initMusic run 100 ms later. initMusic runs only if the file
                    // exists, which it does not after the IOException path deletes it.
                    Handler().postDelayed({
                        customProgressDialog!!.dismiss()
                        if (musicFile.exists()) initMusic()
                    }, 100)
                }
                outputStream?.close()

            }

        } catch (e: IOException) {
            // This outer catch also covers an IOException thrown by close in the finally block.
            return false
        }
        return true
    }

    override fun onResume() {
        // Restores the seek bar and restarts polling when the screen returns, but only once a
        // player exists.
        if(mediaPlayer!=null){
            findViewById<SeekBar>(R.id.musicSeekBar).progress=mediaPlayer!!.currentPosition
            findViewById<SeekBar>(R.id.musicSeekBar).max=mediaPlayer!!.duration
            handler.post(progressUpdater)
        }
        super.onResume()

    }

    override fun onDestroy() {
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
        }
        // Polling stops before the player is cleared, because a later tick would dereference a
        // null player.
        handler.removeCallbacks(progressUpdater)
        mediaPlayer = null
        super.onDestroy()
    }
}
