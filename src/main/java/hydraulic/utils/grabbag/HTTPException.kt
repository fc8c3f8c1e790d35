package hydraulic.utils.grabbag

import java.net.URI

/** A server answered [uri] with a status other than the one expected. */
class HTTPException(val statusCode: Int, val uri: URI, val body: String) : Exception("HTTP status $statusCode from $uri: $body")
