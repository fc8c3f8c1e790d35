package hydraulic.kotlin.utils.text

// the only characters the user needs to escape
private val escapableChars = setOf('"', '\'', '\\')

private const val NEWLINE = '\n'.code
private const val BACKSLASH = '\\'.code
private const val DOUBLE_QUOTE = '"'.code

/**
 * Strips the \r of CRLF endings. A lone \r does not end a line.
 */
fun CharSequence.splitToLineSequence() = splitToSequence('\n').map { it.removeSuffix("\r") }

/** Convert a string to a list of lines */
fun CharSequence.splitToLineList() = splitToLineSequence().toList()

/**
 * Join the items as separate lines, each one starting with [prefix].
 * Unlike with [joinToString], this method always adds a trailing line break.
 */
fun <T> Iterable<T>.joinToLines(prefix: String = "", separator: String = System.lineSeparator(), transform: (T)->String = { it.toString() })
= joinToString(separator) { prefix + transform(it) } + separator
/** @see joinToLines */
fun <T> Sequence<T>.joinToLines(prefix: String = "", separator: String = System.lineSeparator(), transform: (T)->String = { it.toString() })
= joinToString(separator) { prefix + transform(it) } + separator

/**
 * Indent is a count of spaces before the bullet. An empty list still yields one separator.
 */
fun <T> Iterable<T>.bulletedList(separator: String = System.lineSeparator(), indent: Int = 0, bullet: String = "•", transform: (T) -> String = { it.toString() })
= joinToLines(prefix = " ".repeat(indent) + "$bullet ", separator = separator, transform = transform)

/**
 * A sequence of quoted strings that are separated by spaces.
 * Example: "Hello world" "Hi people" -> "Hello world", "Hi people"
 */
fun String.splitQuoted() = sequence {
    val string = this@splitQuoted.trim()
    val lastIndex = string.lastIndex

    val value = StringBuilder()
    // Holds the open quote char. The other quote kind inside it is kept as text. An unclosed quote
    // takes the rest of the string, spaces included.
    var insideQuote: Char? = null
    var insideQuoteClosed: Char? = null

    var i = 0
    while (true) {
        if (i > lastIndex) {
            val finalResult = value.toString()
            // Each value is yielded with the quote char that closed it, or null if it was
            // unquoted. Blank values, such as "" or runs of spaces, are dropped.
            if (finalResult.isNotBlank()) yield(finalResult to insideQuoteClosed)
            break
        }

        // space means we're done with this pair
        if (string[i] == ' ' && insideQuote == null) {
            val finalResult = value.toString()
            if (finalResult.isNotBlank()) yield(finalResult to insideQuoteClosed)
            insideQuoteClosed = null
            value.clear()
            i++
            continue
        }

        // handle quotes
        if ((string[i] == '"' || string[i] == '\'') && insideQuote == null) {
            insideQuote = string[i]
            i++
            continue
        }
        if ((string[i] == '"' || string[i] == '\'') && insideQuote == string[i]) {
            insideQuoteClosed = insideQuote
            insideQuote = null
            i++
            continue
        }

        // strip out backslashes for any escapable chars
        val next = string.getOrNull(i + 1)
        // Only quotes and backslash are unescaped, both inside and outside quotes. A backslash
        // before any other char is kept.
        if (string[i] == '\\' && i != lastIndex && escapableChars.contains(next)) {
            value.append(next)

            // make sure we skip the backslash and the escaped char
            i += 2
            continue
        }

        // regular characters are simply added to result
        // (newlines, spaces inside quotes, etc)
        value.append(string[i])
        i++
    }
}

internal fun String.capitalizeKeepingAcronym() = when {
    // An all-caps word such as "URL" is left as it is. An empty string also returns here, since
    // all() is true on it.
    all { it.isUpperCase() } -> this
    isNotEmpty() -> this[0].uppercaseChar() + this.substring(1)
    else -> this
}
internal fun String.lowercaseKeepingAcronym() = when {
    all { it.isUpperCase() } -> this
    else -> this.lowercase()
}

fun String.splitByStyle(style: CasingStyle): List<String> {
    require(style.match(this)) { "Input string doesn't match $style: '$this'" }
    return style.split(this)
}
fun List<String>.joinWithCasingStyle(style: CasingStyle) = style.join(this)
fun String.toCasingStyle(style: CasingStyle) = CasingStyle.detect(this).split(this).joinWithCasingStyle(style)

/**
 * Truncate this String into [toLength] characters, appending [ellipsis] if the input String was too long.
 *
 * @param toLength The maximum length allowed for this String
 * @param ellipsis The string to append if this String was truncated, defaulting to <code>…</code>
 * @return The truncated String
 */
fun String.truncate(toLength: Int, ellipsis: String = "…") =
    if (length > toLength) substring(0, toLength) + ellipsis else this

fun ByteArray.toHexString()
= joinToString("") { "%02x".format(it) }

fun ByteArray.toHexDump(): String {
    val output = StringBuilder()
    val hex = StringBuilder()
    val ascii = StringBuilder()

    var i = 0
    var lineIndex = 0
    while (i < size) {
        // A negative byte prints as two unsigned digits, e.g. -1 as "ff".
        hex.append("%02x ".format(get(i)))
        // control characters and negative bytes are shown as dots
        ascii.append(if (get(i) < 32) "." else "%c".format(get(i)))

        i++
        lineIndex++
        if (lineIndex >= 16) {
            output.appendHexDumpLine(i - 16, hex, ascii)
            hex.clear()
            ascii.clear()
            lineIndex = 0
        }
    }
    if (lineIndex > 0) {
        // i - lineIndex is the offset of the first byte on this partial line.
        output.appendHexDumpLine(i-lineIndex, hex, ascii)
    }
    return output.toString()
}
private fun StringBuilder.appendHexDumpLine(index: Int, hex: StringBuilder, ascii: StringBuilder) {
    append("%08x: ".format(index))
    // 48 is 16 bytes times three chars, so a short last line still lines up the ASCII column.
    append("%-48s".format(hex))
    append("│ ")
    append(ascii)
    append("\n")
}

fun String.sortLines(): String {
    // The output uses the system line separator and always ends with one.
    return splitToLineSequence().sorted().asIterable().joinToLines()
}

/** Normalize to UNIX line endings. */
fun CharSequence.toUNIXLineEndings() = filter { it != '\r' }.toString()

/**
 * Compares the lines of two strings, returning the earliest index (zero-indexed)
 * where the two strings differ, either by a different line or a different number of lines.
 *
 * @return -1 if the inputs are equal
 */
fun String.compareLines(other: String): Int {
    val iter1 = splitToLineSequence().iterator()
    val iter2 = other.splitToLineSequence().iterator()
    var index = 0
    while (iter1.hasNext() && iter2.hasNext()) {
        if (iter1.next() != iter2.next()) {
            return index
        }
        index++
    }
    // Different # of lines?
    if (iter1.hasNext() != iter2.hasNext()) {
        return index
    }
    // Equal lines
    return -1
}

/** Parse the elements in a "[from] -> [to]" string, with a null second element if " -> " is absent */
fun splitArrow(string: String, requireBothSides:Boolean = false) = string.split(" -> ")
.let { when (it.size) {
    0 -> throw IllegalArgumentException("Empty string not valid.")
    1 -> if (requireBothSides) {
        throw IllegalArgumentException("Must map one thing to another with a ->")
    } else {
        it[0].trim() to null
    }
    2 -> it[0].trim() to it[1].trim()
    else -> throw IllegalArgumentException("String may not contain more than one arrow: $string")
}}

fun Map<String, Any?>.getAsJSON() = buildString { asJSON(this) }
fun Map<String, Any?>.asJSON(to: StringBuilder): Map<String, Any?> {
    to.append("{ ")
    var first = true
    // Null entries are left out of the object, while a null inside a list is written as null.
    entries.forEach { (k,v)->
        if (v != null) {
            if (first) first = false else
                to.append(", ")
            to.append('"').append(k).append("\": ")
            appendJSONValue(to, v)
        }
    }
    to.append(" }")
    return this
}
private fun appendJSONValue(sb: StringBuilder, value: Any?) {
    when (value) {
        is String -> sb.apply {
            append('"')
            value.codePoints().forEach { c -> when {
                c == DOUBLE_QUOTE -> append("\\\"")
                c == BACKSLASH -> append("\\\\")
                c == NEWLINE -> append("\\n")
                c < 0x20 -> append("\\u00" + c.toString(0x10).padStart(2, '0'))
                else -> appendCodePoint(c)
            }}
            append('"')
        }
        is Number -> sb.append(value)
        is Boolean -> sb.append(value)
        is Map<*, *> -> {
            if (value.isEmpty()) {
                sb.append("{}")
            } else {
                // Only the first key is checked.
                require(value.entries.first().key is String) { "Cannot render any map type except Map<String, Any>" }
                @Suppress("UNCHECKED_CAST")
                sb.append((value as Map<String, Any?>).getAsJSON())
            }
        }
        is List<*> -> {
            if (value.isEmpty()) {
                sb.append("[]")
            } else {
                sb.append("[ ")
                value.forEachIndexed { i, e ->
                    appendJSONValue(sb, e)
                    if (i < value.lastIndex) sb.append(", ")
                }
                sb.append(" ]")
            }
        }
        null -> sb.append("null")
        else -> error("Unsupported type in json map: ${value.javaClass.name}")
    }
}

/**
 * Replaces the [groupIndex]th match group with the output of [transform],
 * rejoining surrounding elements.
 */
fun Regex.replaceGroupMatch(string: CharSequence, groupIndex: Int, transform: (String) -> String): String {
    // Group 0 is the whole match, so groupIndex counts capture groups from zero. If the group did
    // not take part, the match is kept unchanged. Pre and post are cut from the input, so text
    // around the group survives.
    return replace(string) { match ->
        match.groups[groupIndex + 1]?.let { group ->
            val pre = string.substring(match.range.first until group.range.first)
            val post = string.substring(group.range.last + 1..match.range.last)
            pre + transform(group.value) + post
        } ?: match.value
    }
}

/**
 * Expands braces as a shell does: `a{b,c}d` -> `abd`, `acd`. Groups multiply left to right and may nest.
 * A brace pair without a comma inside, or an unmatched brace, is kept as it is.
 */
fun String.braceExpand(): List<String> {
    var open = indexOf('{')
    while (open >= 0) {
        var depth = 0
        // Bounds holds the opening brace, then each comma at depth one, then the matching closing
        // brace.
        val bounds = mutableListOf(open)
        for (i in open until length) {
            when (this[i]) {
                '{' -> depth++
                ',' -> if (depth == 1) bounds += i
                '}' -> if (--depth == 0) {
                    bounds += i
                    break
                }
            }
        }
        // A nonzero depth means the brace never closed, and only two bounds means there is no
        // top-level comma. Either way this brace stays literal and the search moves to the next
        // one.
        if (depth == 0 && bounds.size > 2) {
            val prefix = substring(0, open)
            val suffix = substring(bounds.last() + 1)
            // Each neighbouring pair of bounds frames one alternative. For "a{b,c}d", bounds is
            // [1, 3, 5], which gives "abd" and "acd". Recursing on each result expands later
            // groups and nested braces.
            return bounds.zipWithNext { from, to -> prefix + substring(from + 1, to) + suffix }.flatMap { it.braceExpand() }
        }
        open = indexOf('{', open + 1)
    }
    return listOf(this)
}
