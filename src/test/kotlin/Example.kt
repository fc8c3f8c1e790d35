import hydraulic.kotlin.utils.text.bulletedList
import hydraulic.utils.error.UserError
import hydraulic.utils.grabbag.UserInput
import hydraulic.utils.grabbag.exists
import java.nio.file.Paths

/** Turns each argument, as a user would type it, into URIs, and says whether the web ones exist. */
fun main(args: Array<String>) {
	try {
		// An empty path is the working directory, so relative arguments resolve against it.
		val uris = args.flatMap { UserInput.lazyInputToURLs(Paths.get(""), it) }
		print(uris.bulletedList { if (it.scheme == "http" || it.scheme == "https") "$it (exists: ${it.exists()})" else "$it" })
	} catch (e: UserError) {
		// Only user mistakes are caught, and their message is printed as it is.
		println(e.message)
	}
}
