// Stand-in for the QQ weather service (wis.qq.com, which can't be reached here): a small HTTP
// server on this machine serving /weather/common and /city/like from the data file weather.json.
// Dates (forecast days, sunrise and sunset days) are laid from today; the hourly forecast starts at
// the current hour. Start it with main() or start(); QQWeatherViewModel.host points the app at url.
package weatherserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WeatherServer(dataFile: File = File("stubs/weatherserver/weather.json"), port: Int = 0) {

    private val cities = Gson().fromJson(dataFile.readText(), JsonObject::class.java).getAsJsonArray("cities")
        .map { it.asJsonObject }
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())

    val url: String get() = "http://127.0.0.1:${server.localPort}"

    /** Answers each connection on a thread of its own until stop(). */
    fun start() = apply {
        Thread {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                Thread { socket.use { serve(it) } }.start()
            }
        }.apply { isDaemon = true }.start()
    }

    fun stop() = server.close()

    // The app's requests carry a raw "|" in their query, which java.net.URI and the JDK's HTTP
    // server refuse, so the request line is read by hand.
    private fun serve(socket: Socket) {
        val reader = socket.getInputStream().bufferedReader()
        val target = reader.readLine()?.split(" ")?.getOrNull(1) ?: return
        while (!reader.readLine().isNullOrEmpty()) continue
        val query = target.substringAfter("?", "").split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        val data = when (target.substringBefore("?")) {
            "/weather/common" -> weather(query)
            "/city/like" -> like(query["city"].orEmpty())
            else -> null
        }
        val body = JsonObject().apply {
            addProperty("status", if (data == null) 404 else 200)
            addProperty("message", if (data == null) "not found" else "OK")
            add("data", data ?: JsonObject())
        }.toString().toByteArray()
        val status = if (data == null) "404 Not Found" else "200 OK"
        socket.getOutputStream().apply {
            write(("HTTP/1.1 $status\r\nContent-Type: application/json; charset=utf-8\r\n" +
                "Content-Length: ${body.size}\r\nConnection: close\r\n\r\n").toByteArray())
            write(body)
            flush()
        }
    }

    private fun JsonObject.text(key: String) = get(key)?.asString.orEmpty()

    /** Names match with or without their 省 or 市 ("上海市" is 上海). */
    private fun same(name: String, asked: String?) = name == asked?.removeSuffix("市")?.removeSuffix("省")

    /** The weather types asked for, of the city asked for (its county's data where it has one). */
    private fun weather(query: Map<String, String>): JsonObject? {
        val matches = cities.filter { same(it.text("province"), query["province"]) && same(it.text("city"), query["city"]) }
        val city = matches.firstOrNull { it.text("county") == query["county"].orEmpty() } ?: matches.firstOrNull()
            ?: return null
        val data = JsonObject()
        for (type in query["weather_type"].orEmpty().split("|")) {
            when (type) {
                "forecast_24h" -> data.add(type, days(city.getAsJsonArray(type)) { entry, date ->
                    entry.addProperty("time", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date))
                })
                "rise" -> data.add(type, days(JsonArray().apply { repeat(8) { add(city.getAsJsonObject("rise")) } }) { entry, date ->
                    entry.addProperty("time", SimpleDateFormat("yyyyMMdd", Locale.US).format(date))
                })
                "forecast_1h" -> data.add(type, city.getAsJsonArray(type).mapIndexed { hour, it ->
                    it.asJsonObject.deepCopy().apply {
                        addProperty("update_time", SimpleDateFormat("yyyyMMddHH0000", Locale.US)
                            .format(System.currentTimeMillis() + hour * 3_600_000L))
                    }
                }.fold(JsonArray()) { array, it -> array.apply { add(it) } })
                else -> city.get(type)?.let { data.add(type, it) }
            }
        }
        return data
    }

    /** The entries dated one a day from yesterday. */
    private fun days(entries: JsonArray, date: (JsonObject, java.util.Date) -> Unit): JsonArray {
        val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        return JsonArray().apply {
            for (entry in entries) {
                add(entry.asJsonObject.deepCopy().also { date(it, calendar.time) })
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
    }

    /** Each city whose name holds the keyword, by id: "province, city[, county]". */
    private fun like(keyword: String) = JsonObject().apply {
        if (keyword.isEmpty()) return@apply
        cities.filter { keyword in it.text("city") || keyword in it.text("county") || keyword in it.text("province") }
            .forEach { city ->
                addProperty(city.text("id"), listOf("province", "city", "county").map { city.text(it) }
                    .filter { it.isNotEmpty() }.joinToString(", "))
            }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = WeatherServer(port = args.firstOrNull()?.toInt() ?: 8099).start()
            println("Weather stand-in at ${server.url}")
        }
    }
}
