package hydraulic.utils.error

/** A mistake in what the user typed. The message is meant to be shown to them as it is. */
class UserError(message: String, cause: Throwable? = null) : Exception(message, cause) {
	companion object {
		/** Throws a [UserError] with [message] if [condition] is false. */
		fun verify(condition: Boolean, message: String) {
			// Only the message is passed on, so a UserError thrown here never has a cause.
			if (!condition) throw UserError(message)
		}
	}
}
