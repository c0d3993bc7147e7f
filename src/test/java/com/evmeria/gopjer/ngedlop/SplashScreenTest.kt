/*
 * Serves a chosen body from a local HTTP server at the port and path of the drop_box_url string,
 * builds SplashScreen under Robolectric, and checks which ids it keeps and when it opens
 * FirstPage. launch keeps the server running only until the fetch has posted its delayed start.
 * The tests then move the main looper clock forward by hand.
 */
package com.evmeria.gopjer.ngedlop

import android.os.Looper.getMainLooper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    private fun launch(body: String): SplashScreen {
        val url = URL(RuntimeEnvironment.getApplication().getString(R.string.drop_box_url))
        val server = HttpServer.create(InetSocketAddress("localhost", url.port), 0)
        // A length of 0 makes the response chunked, so a body of any length works, and closing the
        // body ends the response.
        server.createContext(url.path) { it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write(body.toByteArray()) } }
        server.start()
        try {
            val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
            // The worker thread has fetched once it posts the delayed start; wait for that, 10 s at most
            repeat(1000) { if (shadowOf(getMainLooper()).nextScheduledTaskTime.isZero) Thread.sleep(10) }
            return splash
        } finally {
            server.stop(0)
        }
    }

    /**
     * The order is banner, full, appid, which matches the expected lists below.
     */
    private fun ids() = listOf(SplashScreen.BANNER, SplashScreen.FULL, SplashScreen.APPID)

    private fun assertOpensFirstPageAfter(seconds: Long, splash: SplashScreen) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        assertEquals(FirstPage::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun keepsFetchedIdsAndOpensFirstPageAfterThreeSeconds() {
        val splash = launch("""{"banner": "b-1", "full": "f-2", "appid": "a-3"}""")
        assertEquals(listOf("b-1", "f-2", "a-3"), ids())
        // After one second nothing has started yet, and the two seconds in
        // assertOpensFirstPageAfter make up the three.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertOpensFirstPageAfter(2, splash)
    }

    @Test
    fun fallsBackToTestIdsWhenTheBodyIsNotJson() {
        val splash = launch("not json")
        // The body "not json" cannot be read as JSON, so every id is expected to be "test".
        assertEquals(listOf("test", "test", "test"), ids())
        assertOpensFirstPageAfter(3, splash)
    }
}
