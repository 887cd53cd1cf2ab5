/*
 * Tests the weather screens against the local WeatherServer from WeatherServerTest. They cover the
 * located city's weather, the cached response, labels hidden outside Chinese, speech, the
 * text-size sheet, the hourly chart, city search and the animated background. Most tests build
 * HomeActivity_w, wait with waitUntil for served data to reach the views, then read texts, colours
 * or the DynamicWeatherView type. Some point the host at a refusing or silent port to force failed
 * or hanging loads. The static AbstractHomeActivity.showTextSizeSet flag must be set before the
 * activity is built for the text-size sheet to appear.
 */
package com.sr.cejuyiczclds

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.location.Address
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.util.SPUtil
import com.elmemex.base.widget.loaddialog.LoadingDialog
import com.elmemex.weather.api.QQWeatherViewModel
import com.elmemex.weather.api.WeatherBean
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.manager.SpeakerManager
import com.elmemex.weather.ui.AbstractHomeActivity
import com.elmemex.weather.ui.activity.HomeActivity_w
import com.elmemex.weather.ui.fragment.HomeFragment_w
import com.elmemex.weather.ui.fragment.WeatherFragmentNew2
import com.elmemex.weather.view.HourPrediction
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.wight.BitmapTypeImpl
import com.elmemex.weather.wight.DynamicWeatherView
import com.elmemex.weather.wight.RainTypeImpl
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sr.cejuyiczclds.activity.HomeActivity
import com.sr.cejuyiczclds.fragment.ToolsFragment
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowTextToSpeech
import java.net.ServerSocket
import java.net.Socket
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class WeatherTest : WeatherServerTest() {

    private fun weatherHome() = Robolectric.buildActivity(HomeActivity_w::class.java).setup().get()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun weatherTileShowsTheLocatedCitysWeather() {
        locationAt(31.2304, 121.4737, Address(Locale.CHINA).apply {
            setAddressLine(0, "上海市黄浦区人民大道200号")
            adminArea = "上海市"
            locality = "上海市"
        })
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        page<ToolsFragment>(home).findViewById<View>(R.id.weather).performClick()
        val weather = nextActivity() as HomeActivity_w
        // The safe call lets the wait go on while the temperature view is not yet found.
        waitUntil { weather.findViewById<TextView>(R.id.temperature)?.text.toString() == "9" }
        assertEquals("阴", text(weather, R.id.weatherPhenomena))
        assertEquals("7/11℃", text(weather, R.id.temperatureRange))
        assertEquals("小雨 6-10", text(weather, R.id.tomorrow))
        assertEquals("多云", text(weather, R.id.week1Sky))
        assertEquals("紫外线指数:最弱", text(weather, R.id.ultravioletIndex))
        // Code "02" (overcast) turns the text dark, and the background follows it.
        assertEquals(Color.parseColor("#00367B"), weather.findViewById<TextView>(R.id.humidity).currentTextColor)
        assertTrue(weather.findViewById<DynamicWeatherView>(R.id.dynamic).type is BitmapTypeImpl)
    }

    @Test
    fun cacheShowsFirstAFailedLoadKeepsItAndRefreshLoads() {
        // A saved response is stored under the key the page reads, so its values appear before any
        // load finishes.
        SPUtil.getInstance().putString("weather_北京北京null", """{"data":{"observe":{"degree":"-20","weather":"雪"}}}""")
        // Nothing is expected to answer on port 9 of the local host, so the first load fails.
        QQWeatherViewModel.host = "http://127.0.0.1:9"
        val weather = weatherHome()
        assertEquals("-20", text(weather, R.id.temperature))
        // Half a second of real time lets the failed request return, and the looper then runs its
        // callbacks; the cached text must survive them.
        Thread.sleep(500)
        idle(100)
        assertEquals("雪", text(weather, R.id.weatherPhenomena))

        QQWeatherViewModel.host = server.url
        // With the host back on the local server, a pull-to-refresh loads the served data,
        // temperature 2.
        weather.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitUntil { text(weather, R.id.temperature) == "2" }
        assertEquals("晴", text(weather, R.id.weatherPhenomena))
    }

    @Test
    @Config(qualifiers = "en-rUS")
    fun outsideChineseSixLabelsHide() {
        val weather = weatherHome()
        idle()
        // In an English locale these six labels are hidden.
        listOf(R.id.text14, R.id.text15, R.id.text12, R.id.text13, R.id.text2, R.id.text4).forEach {
            assertEquals(View.GONE, weather.findViewById<View>(it).visibility)
        }
    }

    @Test
    fun speakerSpeaksPausesAndResumes() {
        val weather = weatherHome()
        waitUntil { text(weather, R.id.temperature) == "2" }
        val volume = weather.findViewById<ImageView>(R.id.volume)
        volume.performClick()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The first click speaks one combined sentence of today's weather and temperature range.
        assertEquals("今天天气：晴气温：-6到3℃", tts.lastSpokenText)
        // Up to the start of speech (the icon animates), not to its end.
        val icon = volume.drawable as AnimationDrawable
        // Runs at most ten main-looper tasks, stopping once the icon animates, so the next click
        // lands after speech starts but before it ends.
        repeat(10) { if (!icon.isRunning) shadowOf(Looper.getMainLooper()).runOneTask() }
        volume.performClick()
        // A click while speaking stops the speech; the next click speaks again, adding a second
        // entry.
        assertTrue(tts.isStopped)
        volume.performClick()
        assertEquals(2, tts.spokenTextList.size)
        // Stopped, the same text starts over.
        SpeakerManager.getInstance().stop()
        volume.performClick()
        assertEquals(3, tts.spokenTextList.size)
    }

    @Test
    fun aPagePagedOffWhileLoadingComesBackWithTheSavedTextSize() {
        // Port 0 picks a free port. The thread accepts connections but never answers, so weather
        // requests hang and the loading dialog stays up.
        val held = ServerSocket(0)
        val accepted = CopyOnWriteArrayList<Socket>()
        thread(isDaemon = true) { runCatching { while (true) accepted += held.accept() } }
        QQWeatherViewModel.host = "http://127.0.0.1:${held.localPort}"
        // Three cities are added to the static list, giving the pager three pages; the first page
        // is found below by its latitude argument.
        HomeFragment_w.citys += listOf(
            CityBean().apply { cityName = "北京市"; cityCode = "000000"; latitude = "39.928353"; longitude = "116.416357" },
            CityBean().apply { province = "上海"; city = "上海"; cityCode = "101020100"; latitude = "31.2304"; longitude = "121.4737" },
            CityBean().apply { province = "广东"; city = "广州"; cityCode = "101280101"; latitude = "23.1291"; longitude = "113.2644" })
        AbstractHomeActivity.showTextSizeSet = true
        val weather = weatherHome()
        val pager = weather.findViewById<ViewPager>(R.id.viewPage)
        val first = weather.supportFragmentManager.fragments.first { it is HomeFragment_w }.childFragmentManager.fragments
            .first { it.arguments?.getString("latitude") == "39.928353" }
        val size = first.requireView().findViewById<TextView>(R.id.temperature).textSize
        pager.setCurrentItem(2, false)
        // Paging two away destroys the first page's view while its load is still pending.
        assertNull(first.view)
        // Closing the server socket and every accepted connection makes the pending loads fail,
        // after which the loading dialogs close.
        held.close()
        accepted.forEach { it.close() }
        waitUntil { ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing } }
        // text2 raises the size by one and button2 saves it; the first page, rebuilt when paged
        // back, must use the saved size.
        sheet().findViewById<View>(R.id.text2)!!.performClick()
        sheet().findViewById<View>(R.id.button2)!!.performClick()
        pager.setCurrentItem(0, false)
        assertEquals(size + 1, first.requireView().findViewById<TextView>(R.id.temperature).textSize, 0.01f)
    }

    @Test
    fun hourlyChartPlacesASingleHour() {
        val chart = HourPrediction(app)
        chart.addAllHourlyData(listOf(WeatherBean.Data.Forecast1hBean().also { it.degree = "-3"; it.time = "14:00" }))
        // measure(0, 0) is an unspecified measure, so the chart picks its own size.
        chart.measure(0, 0)
        chart.layout(0, 0, chart.measuredWidth, chart.measuredHeight)
        val canvas = Shadow.extract<ShadowLegacyCanvas>(Canvas().also { chart.draw(it) })
        val texts = (0 until canvas.textHistoryCount).map { canvas.getDrawnTextEvent(it) }
        // With one hour the degree text is drawn exactly three times, and no drawn text may be
        // placed at a NaN y, even though the highest and lowest values are equal.
        assertTrue(texts.count { it.text == "-3°" } == 3 && texts.none { it.y.isNaN() })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    fun hourlyChartIsTallEnoughForItsTexts() {
        val chart = HourPrediction(app)
        chart.measure(0, 0)
        // Height in px of the letter T at a given text size, measured with native graphics.
        fun height(size: Float) = Rect().also { Paint().apply { textSize = size }.getTextBounds("T", 0, 1, it) }.height()
        // 188 dp of lines and gaps, two rows of 13 sp text and one of 9 sp.
        assertEquals(564 + 2 * height(39f) + height(27f), chart.measuredHeight)
    }

    /**
     * The most recently shown bottom sheet, which in these tests is the text-size sheet.
     */
    private fun sheet() = ShadowDialog.getShownDialogs().filterIsInstance<BottomSheetDialog>().last()

    @Test
    fun textSizeSheetSavesAndCancels() {
        AbstractHomeActivity.showTextSizeSet = true
        val weather = weatherHome()
        val sheet = sheet()
        assertTrue(sheet.isShowing)
        val temperature = weather.findViewById<TextView>(R.id.temperature)
        val size = temperature.textSize
        // Each click of text2 adds 1 px to the temperature text, so two clicks add 2; button2 then
        // saves that as saveTextSizeRelative.
        sheet.findViewById<View>(R.id.text2)!!.performClick()
        sheet.findViewById<View>(R.id.text2)!!.performClick()
        assertEquals(size + 2, temperature.textSize, 0.01f)
        sheet.findViewById<View>(R.id.button2)!!.performClick()
        assertEquals(2, AbstractHomeActivity.saveTextSizeRelative)

        AbstractHomeActivity.showTextSizeSet = true
        val next = Robolectric.buildActivity(HomeActivity_w::class.java).setup().get()
        // A second activity shows the sheet again. text1 takes 1 px off, and button1 cancels,
        // restoring the size and leaving the saved value at 2.
        val again = sheet()
        val shown = next.findViewById<TextView>(R.id.temperature).textSize
        again.findViewById<View>(R.id.text1)!!.performClick()
        assertEquals(shown - 1, next.findViewById<TextView>(R.id.temperature).textSize, 0.01f)
        again.findViewById<View>(R.id.button1)!!.performClick()
        assertEquals(shown, next.findViewById<TextView>(R.id.temperature).textSize, 0.01f)
        assertEquals(2, AbstractHomeActivity.saveTextSizeRelative)
    }

    @Test
    fun queryCityFindsTheStandInsCities() = runBlocking {
        // getOrNull gives null on failure, so comparing with a list tells a failed query apart
        // from one with no matches.
        assertEquals(listOf("广东, 广州"), QQWeatherViewModel.queryCity("广").getOrNull())
        assertEquals(emptyList<String>(), QQWeatherViewModel.queryCity("拉萨").getOrNull())
    }

    @Test
    fun backgroundIsRainForRainAndARainCodeAndCloudsForACloudCode() {
        val weather = weatherHome()
        idle()
        val dynamic = weather.findViewById<DynamicWeatherView>(R.id.dynamic)
        // Posts a background change for city code 000000 with the given sky value; the assertions
        // right after expect it handled without idling.
        fun post(sky: String) = EventBus.getDefault().post(EventBusMsg().apply {
            type = MsgType.changeBackground
            bundle.putString("city_code", "000000")
            bundle.putString("city_sky", sky)
        })
        // RAIN and code 07 give the rain type with the view visible; 01 gives the bitmap type.
        post("RAIN")
        assertTrue(dynamic.type is RainTypeImpl)
        assertEquals(View.VISIBLE, dynamic.visibility)
        post("01")
        assertTrue(dynamic.type is BitmapTypeImpl)
        post("07")
        assertTrue(dynamic.type is RainTypeImpl)
    }
}
