package hydraulic.utils.grabbag

import hydraulic.kotlin.utils.text.braceExpand
import hydraulic.utils.error.UserError
import hydraulic.utils.os.CurrentOperatingSystem
import java.net.URI
import java.net.URISyntaxException
import java.nio.file.FileSystemException
import java.nio.file.InvalidPathException
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.exists
import kotlin.io.path.isReadable
import kotlin.io.path.listDirectoryEntries

object UserInput {

	private val urlsWithPaths = setOf("http", "https")

	/**
	 * A safer way to create a [URI] from user input, that will try its best to correct common errors and mistakes, and give less
	 * cryptic, lower-level exception messages, when stuff can't be correct.
	 *
	 * We don't try to interpret, say, a local file path as a `file://` URL here. That's something the caller can do
	 * separately.
	 */
	fun url(url: String): URI {
		try {
			// Input without a scheme, like "example.com/x", parses with a null scheme.
			// "localhost:8080" parses with scheme "localhost" and all-digit text after it.
			var u = URI(url)
			if (u.isLazyHTTPS()) {
				u = if (u.scheme == "localhost")
					URI.create("http://$u") else URI.create("https://$u")
			}
			if (u.scheme in urlsWithPaths) {
				if (u.path.isNullOrBlank()) u = u.resolve("/")
			}
			return u
		} catch (e: URISyntaxException) {
			throw UserError("URL has a typo or syntax error in it at index ${e.index} (${e.reason}): $url", e)
		}
	}

	private fun URI.isLazyHTTPS(): Boolean {
		return when {
			this.scheme == null -> true
			this.host == null -> this.rawSchemeSpecificPart.substringBefore("/").let { domain ->
				if (domain.isBlank()) false else domain.all { it.isDigit() }
			}
			this.host?.all { it.isDigit() } == true -> true
			else -> false
		}
	}

	/**
	 * Converts user input into URLs, expanding braces and simple globs with "*" where the input looks like a local path
	 * under [baseDir]. Anything that can't be treated as a local path is parsed with [url].
	 *
	 * TODO: resolve this with the built-in Kotlin glob functionality
	 */
	fun lazyInputToURLs(baseDir: Path?, input: String): List<URI> {
		val ret = mutableListOf<URI>()
		// Backslashes become slashes before brace expansion, so "C:\a" is checked as "C:/a". Each
		// expansion becomes its own URL.
		for (directory in input.replace('\\', '/').braceExpand()) {
			// A single letter before ':' followed by '/' counts as a drive letter, e.g. "C:/x".
			val isWindowsAbsolutePath = directory.substringBefore(':', "")
				.let { it.length == 1 && directory.length > 2 && directory[2] == '/' }
			if (isWindowsAbsolutePath && !CurrentOperatingSystem.isRunningOnWindows()) {
				throw UserError("Input contains an absolute Windows path, but we're not running on Windows: $directory")
			}
			val isPlainPath = directory.substringBefore('/').let { !it.contains('.') && !it.contains(':') }
			// True only when the first segment holds '.' or ':', as in "example.com/x", so the
			// input could be either a path or a URL.
			val isRelative = !isWindowsAbsolutePath && !directory.startsWith('/') && !directory.startsWith(".") && !isPlainPath
			val linuxPath = when {
				!isRelative || directory.substringBefore(':', "") == "" -> // Local path or no scheme
					directory

				directory.substringBefore(':', "") == "file" -> // file: URL
					directory.removePrefix("file:").removePrefix("//").also { trimmedDir ->
						UserError.verify(trimmedDir.isNotBlank(), "file: URL must specify a path.")
					}

				else -> null
			}
			try {
				val paths =
					when {
						// Resolve local paths against the base dir, expanding globs
						linuxPath != null && baseDir != null -> {
							if (linuxPath.contains('*')) {
								val globDir = baseDir.resolve(linuxPath.substringBeforeLast('/', "."))
								val glob = linuxPath.substringAfterLast('/')
								try {
									globDir.listDirectoryEntries(glob).sorted()
								} catch (e: FileSystemException) {
									throw UserError("Could not expand glob $linuxPath", e)
								}
							} else {
								val p = baseDir.resolve(linuxPath).normalize()
								// For ambiguous input, a path is kept if its first segment exists
								// under baseDir, or else if the whole path is readable. Otherwise
								// it falls back to url().
								if (isRelative) {
									val firstPart = Paths.get(linuxPath).first().toString()
									val resolvedFirstPart = baseDir.resolve(firstPart)
									if (!resolvedFirstPart.exists())
										if (p.isReadable()) listOf(p) else null // If the path looks "somewhat" legit
									else
										listOf(p) // If it's obviously a path someone would want to scan
								} else listOf(p)
							}
						}
						linuxPath != null -> listOf(Paths.get(linuxPath))
						else -> null
					}
				ret.addAll(paths?.map { it.toUri() } ?: listOf(url(directory)))
			} catch (e: InvalidPathException) {
				ret.add(url(directory)) // Try anyway if we can't understand local paths
			}
		}
		return ret.map {
			if (it.scheme == "jimfs")
				// jimfs URIs are turned into plain file: URIs.
				URI.create("file://" + it.path) // Map in-memory file system URIs to plain file: URIs
			else it
		}
	}

}
