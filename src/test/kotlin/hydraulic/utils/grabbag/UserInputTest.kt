/*
 * Checks how user-typed text becomes URIs: bare hosts get a scheme, and file inputs are resolved
 * against a fresh temporary directory, with globs and braces expanded.
 */
package hydraulic.utils.grabbag

import hydraulic.utils.error.UserError
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.createDirectory
import kotlin.io.path.createFile
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class UserInputTest {
	private val base: Path = Files.createTempDirectory("user-input")

	@Test
	fun url() {
		// A bare host is expected to get https and a root path, while localhost with a port gets
		// http.
		assertEquals(URI("https://example.com/"), UserInput.url("example.com"))
		assertEquals(URI("http://localhost:8080/x"), UserInput.url("localhost:8080/x"))
		val e = assertFailsWith<UserError> { UserInput.url("https://exa mple.com") }
		assertTrue("at index 8" in e.message!!, e.message)
	}

	@Test
	fun lazyInputToURLs() {
		base.resolve("src").createDirectory().resolve("a.txt").createFile()
		base.resolve("src/b.txt").createFile()
		base.resolve("c").createDirectory()
		fun files(input: String) = UserInput.lazyInputToURLs(base, input).map { Paths.get(it).normalize() }
		assertEquals(listOf(base.resolve("src")), files("src"))
		// A glob lists the matching files in name order, and braces give one entry per alternative
		// in written order.
		assertEquals(listOf(base.resolve("src/a.txt"), base.resolve("src/b.txt")), files("src/*.txt"))
		assertEquals(listOf(base.resolve("src"), base.resolve("c")), files("{src,c}"))
		assertEquals(listOf(Paths.get("/tmp/x")), files("file:///tmp/x"))
		assertEquals(listOf(URI("https://example.com/")), UserInput.lazyInputToURLs(base, "example.com"))
	}

	@Test
	fun lazyInputToURLsErrors() {
		// A drive-letter path, a file URI without a path, and a glob in a missing directory are
		// all expected to be user errors.
		assertFailsWith<UserError> { UserInput.lazyInputToURLs(base, "C:/Users/x") }
		assertFailsWith<UserError> { UserInput.lazyInputToURLs(base, "file:") }
		assertFailsWith<UserError> { UserInput.lazyInputToURLs(base, "missing/*.txt") }
	}
}
