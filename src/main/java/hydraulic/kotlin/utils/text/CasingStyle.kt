package hydraulic.kotlin.utils.text

// a word of snake_case or kebab-case: all lower case, or all capitals for an acronym
private const val WORD = "([a-z0-9]+|[A-Z0-9]+)"

// where camelCase and PascalCase words meet: before a capital, or before the last capital of an acronym
private val caseChange = Regex("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])")

/** The common ways of writing an identifier of several words. */
enum class CasingStyle(private val pattern: Regex, private val separator: String) {
    /** `parseHTTPResponse` */
    CAMEL_CASE(Regex("[a-z][a-zA-Z0-9]*"), ""),
    /** `ParseHTTPResponse` */
    PASCAL_CASE(Regex("[A-Z][a-zA-Z0-9]*"), ""),
    /** `parse_HTTP_response` */
    SNAKE_CASE(Regex("$WORD(_$WORD)*"), "_"),
    /** `parse-HTTP-response` */
    KEBAB_CASE(Regex("$WORD(-$WORD)*"), "-");

    /** True if [string] is written in this style. */
    fun match(string: String) = pattern.matches(string)

    /** The words of [string], keeping a run of capitals together as one acronym. */
    fun split(string: String) = if (separator.isEmpty()) string.split(caseChange) else string.split(separator)

    /** The [words] written in this style, keeping the capitals of acronyms. */
    fun join(words: List<String>) = words.withIndex().joinToString(separator) { (i, word) ->
        if (this == PASCAL_CASE || this == CAMEL_CASE && i > 0) word.capitalizeKeepingAcronym() else word.lowercaseKeepingAcronym()
    }

    // Entries are tried in declaration order and a string can match several styles. For example,
    // "parse" matches CAMEL_CASE, SNAKE_CASE and KEBAB_CASE and is reported as CAMEL_CASE, so
    // reordering the entries changes the result. Empty or mixed strings throw.
    companion object {
        /** The first style that [string] is written in. */
        fun detect(string: String) = entries.firstOrNull { it.match(string) }
            ?: throw IllegalArgumentException("String doesn't match any casing style: '$string'")
    }
}
