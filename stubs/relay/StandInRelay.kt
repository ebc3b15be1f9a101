/*
 * Stand-in for the translation relay, which can't be had here. It cannot translate: it takes the
 * POST that InternetTranslator sends (JSON text, from, to) and answers {"text": "[to] text"}.
 * Start it on loopback, port 8765 (README): mvn -q compile exec:java -Dexec.mainClass=relay.StandInRelayKt
 * -Dexec.classpathScope=compile, then run the app with -Dvaanibridge.relay=http://127.0.0.1:8765/
 */
package relay

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject

/** Starts the relay on loopback; port 0 takes a free one. */
fun start(port: Int = 0): HttpServer {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/") { exchange ->
        val asked = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val answer = JSONObject().put("text", "[${asked.optString("to")}] ${asked.optString("text")}")
            .toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }
    server.start()
    return server
}

fun main() {
    val server = start(8765)
    println("Stand-in relay on http://127.0.0.1:${server.address.port}/")
}
