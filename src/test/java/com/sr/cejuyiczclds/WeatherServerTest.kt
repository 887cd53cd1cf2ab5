/*
 * Starts a local WeatherServer for each test instance, points QQWeatherViewModel.host at it before
 * each test and stops it afterwards.
 */
package com.sr.cejuyiczclds

import com.elmemex.weather.api.QQWeatherViewModel
import org.junit.After
import org.junit.Before
import weatherserver.WeatherServer

/** Tests with the weather stand-in running on this machine and the app pointed at it. */
abstract class WeatherServerTest : AppTest() {
    val server = WeatherServer().start()

    @Before
    fun pointAtTheStandIn() {
        QQWeatherViewModel.host = server.url
    }

    @After
    fun stopServer() = server.stop()
}
