/*
 * Shows a splash layout while a background thread downloads JSON text from a URL held in string
 * resources. It reads three ad identifiers from that text into companion fields, or uses fixed
 * fallback values when anything in parsing throws. The thread then posts a main-thread runnable
 * that waits out the rest of three seconds, initializes MobileAds with the app id, opens FirstPage
 * and finishes. onDestroy interrupts the thread and clears pending callbacks.
 */
package com.evmeria.gopjer.ngedlop

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import org.json.JSONObject

class SplashScreen : AppCompatActivity() {
    val loadingHandler: Handler = Handler(Looper.getMainLooper())

    private var controlThread: Thread? = null
    private var startTime: Long = 0L
    private var endTime: Long = 0L

    companion object {
        /**
         * All three are assigned on both the success and the failure path before the runnable is
         * posted, so reading APPID there finds it initialized.
         */
        lateinit var FULL: String
        lateinit var BANNER: String
        lateinit var APPID: String
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        startTime = System.currentTimeMillis()

        controlThread?.interrupt()

        controlThread = object : Thread() {
            override fun run() {
                super.run()
                try {
                    var json = JSONObject(getDropBoxFile())
                    BANNER = json.getString("banner")
                    FULL = json.getString("full")
                    APPID = json.getString("appid")

                    Log.println(Log.ASSERT, "ADS", json.toString())
                } catch (e: Exception) {
                    BANNER = "test"
                    FULL = "test"
                    APPID = "test"

                    Log.println(Log.ASSERT, "ADS-Error", e.message)
                } finally {
                    endTime = System.currentTimeMillis()
                    startFirstPage()
                }
            }
        }

        controlThread?.start()
    }

    fun getDropBoxFile(): String {
        var result = StringBuilder()
        try {
            var url = URL(getString(R.string.drop_box_url))
            var connection = url.openConnection()
            // Connect and read are each bounded at 5000 ms; if reading fails, whatever text was
            // appended so far is returned.
            connection.connectTimeout = 5 * 1000
            connection.readTimeout = 5 * 1000
            val rd = BufferedReader(InputStreamReader(connection.getInputStream()))
            var line: String?

            rd.use {
                // Lines are joined without separators, which the JSON parse tolerates.
                while (rd.readLine().also { line = it } != null) {
                    result.append(line)
                }
            }
        } catch (e: Exception) {

        } catch (e: Throwable) {

        }
        return result.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        controlThread?.interrupt()
        loadingHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The delay is 3000 minus the elapsed load time, floored at 0: a 1200 ms load waits 1800 ms,
     * and a 4000 ms load posts with no delay.
     */
    fun startFirstPage() {
        // Keep the splash screen visible for at least 3 seconds in total
        loadingHandler.postDelayed(object : Runnable {
            override fun run() {
                // Stops the next screen from opening if the activity was destroyed during the
                // delay.
                if (isDestroyed) return
                try {
                    MobileAds.initialize(this@SplashScreen.applicationContext, APPID)
                } catch (e: Exception) {
                }

                startActivity(Intent(this@SplashScreen, FirstPage::class.java))
                finish()
            }
        }, if (endTime - startTime < 3000) 3000 - (endTime - startTime) else 0)
    }
}
