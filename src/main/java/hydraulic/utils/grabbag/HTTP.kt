@file:JvmName("HTTP")

package hydraulic.utils.grabbag

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse.BodyHandlers
import java.time.Duration
import org.tinylog.kotlin.Logger

/** Set this to adjust how perfectly-normal requests to a server will identify themselves, if you like. */
@Suppress("MemberVisibilityCanBePrivate")
var defaultUserAgent = "Hydraulic Utilities"

/** The shared client, following redirects: the calls accept only 200, and what users type often redirects. */
@Suppress("SpellCheckingInspection")
private val client: HttpClient by lazy { HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build() }

/**
 * Every request identifies itself with defaultUserAgent, accepts any content type and times out
 * after 30 seconds. Callers may still change the method before build().
 */
fun httpRequest(uri: URI): HttpRequest.Builder {
	return HttpRequest.newBuilder(uri)
		.header("User-Agent", defaultUserAgent)
		.header("Accept", "*/*")
		.timeout(Duration.ofSeconds(30))
}

/** Fetches data from a server and returns it as a UTF-8 String. Throws an exception if anything fails. */
fun URI.requestAsString(): String {
	// Bytes that aren't valid UTF-8 become replacement characters rather than an error.
	return String(this.requestAsBytes(), Charsets.UTF_8)
}

/** Fetches data from a server and returns it as a ByteArray. Throws an exception if anything fails. */
fun URI.requestAsBytes(): ByteArray {
	val request = httpRequest(this).build()
	Logger.debug { "Fetching $this" }
	val result = client.send(request, BodyHandlers.ofByteArray())
	// Only 200 counts as success. Any other status, including other 2xx codes, throws with the
	// body as text.
	when (result.statusCode()) {
		200 -> return result.body()
		else -> throw HTTPException(result.statusCode(), this, String(result.body()))
	}
}

/** Returns true if the remote object exists (through a HEAD request). Throws an exception in most other cases. */
fun URI.exists(): Boolean {
	val request = httpRequest(this).method("HEAD", HttpRequest.BodyPublishers.noBody()).build()
	Logger.debug { "Fetching $this via HEAD" }
	val result = client.send(request, BodyHandlers.ofString())
	// 404 means absent and anything else but 200 throws. HEAD responses carry no body, so the
	// message is normally empty.
	return when (result.statusCode()) {
		200 -> true
		404 -> false
		else -> throw HTTPException(result.statusCode(), this, result.body())
	}
}
