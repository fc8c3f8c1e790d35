package hydraulic.utils.os

/** The operating system that this JVM runs on. */
object CurrentOperatingSystem {
	/**
	 * A plain case-sensitive prefix test on the os.name property.
	 */
	fun isRunningOnWindows() = System.getProperty("os.name").startsWith("Windows")
}
