/*
 * Runs a local HttpServer whose one handler maps paths to fixed statuses and bodies and records
 * each request's User-Agent, then checks the request helpers against it.
 */
package hydraulic.utils.grabbag

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class HTTPTest {
	private var userAgent: String? = null
	/**
	 * Port 0 lets the OS pick a free port; uri reads it back.
	 */
	private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
		createContext("/") { exchange ->
			userAgent = exchange.requestHeaders.getFirst("User-Agent")
			val (status, body) = when (exchange.requestURI.path) {
				"/ok" -> 200 to "Grüße"
				"/broken" -> 500 to "oops"
				else -> 404 to ""
			}
			val bytes = body.toByteArray()
			// A length of -1 tells HttpServer that no body follows, which HEAD and empty replies
			// need.
			exchange.sendResponseHeaders(status, if (exchange.requestMethod == "HEAD" || bytes.isEmpty()) -1 else bytes.size.toLong())
			if (exchange.requestMethod != "HEAD") exchange.responseBody.write(bytes)
			exchange.close()
		}
		start()
	}

	private fun uri(path: String) = URI("http://127.0.0.1:${server.address.port}$path")

	@AfterTest
	fun stop() = server.stop(0)

	@Test
	fun requestAsString() {
		assertEquals("Grüße", uri("/ok").requestAsString())
		assertEquals(defaultUserAgent, userAgent)
		val e = assertFailsWith<HTTPException> { uri("/broken").requestAsBytes() }
		assertEquals(500, e.statusCode)
		assertEquals("oops", e.body)
	}

	@Test
	fun exists() {
		// Expects 200 to mean true, 404 false, and any other status to throw.
		assertTrue(uri("/ok").exists())
		assertFalse(uri("/none").exists())
		assertEquals(500, assertFailsWith<HTTPException> { uri("/broken").exists() }.statusCode)
	}
}
