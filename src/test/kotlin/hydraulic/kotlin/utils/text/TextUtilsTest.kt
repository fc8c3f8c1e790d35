/*
 * Pins down the expected results of the text helpers, one test per group of helpers, so that each
 * assertion doubles as a worked example of that helper's rules.
 */
package hydraulic.kotlin.utils.text

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class TextUtilsTest {
    @Test
    fun lines() {
        // A CRLF and an LF both end a line, and the trailing line break yields a final empty
        // entry.
        assertEquals(listOf("b", "a", ""), "b\r\na\n".splitToLineList())
        assertEquals("x;y;", sequenceOf("x", "y").joinToLines(separator = ";"))
        assertEquals("  - a\n  - b\n", listOf("a", "b").bulletedList("\n", indent = 2, bullet = "-"))
        // Sorted output ends every line with the platform separator, not with the input's LF.
        assertEquals("a${System.lineSeparator()}b${System.lineSeparator()}", "b\na".sortLines())
        assertEquals("a\nb\n", "a\r\nb\r\n".toUNIXLineEndings())
    }

    @Test
    fun compareLines() {
        // -1 means the texts agree once line endings are ignored; otherwise the result is the
        // zero-based index of the first differing line, or of the first line that only one side
        // has.
        assertEquals(-1, "a\nb".compareLines("a\r\nb"))
        assertEquals(1, "a\nb\nc".compareLines("a\nx\nc"))
        assertEquals(2, "a\nb".compareLines("a\nb\nc"))
    }

    @Test
    fun splitQuoted() {
        assertEquals(
            listOf("Hello world" to '"', "Hi \"people\"" to '\'', "plain" to null),
            """ "Hello world" 'Hi \"people\"' plain """.splitQuoted().toList()
        )
    }

    @Test
    fun casingStyles() {
        // CasingStyle.split cuts parseHTTPResponse before the H and before the R that follows the
        // acronym, giving parse, HTTP and Response.
        assertEquals("parse_HTTP_response", "parseHTTPResponse".toCasingStyle(CasingStyle.SNAKE_CASE))
        assertEquals("myFileName", "my-file-name".toCasingStyle(CasingStyle.CAMEL_CASE))
        assertEquals("ParseURL", "parse_URL".toCasingStyle(CasingStyle.PASCAL_CASE))
        assertEquals("parse-HTTP-response", "ParseHTTPResponse".toCasingStyle(CasingStyle.KEBAB_CASE))
        assertEquals(listOf("utf8", "Decoder"), "utf8Decoder".splitByStyle(CasingStyle.CAMEL_CASE))
    }

    @Test
    fun casingStyleErrors() {
        val mismatch = assertFailsWith<IllegalArgumentException> { "my-file".splitByStyle(CasingStyle.SNAKE_CASE) }
        assertEquals("Input string doesn't match SNAKE_CASE: 'my-file'", mismatch.message)
        // No style matches: the underscore rules out camel and Pascal case, and the mixed-case
        // words rule out snake and kebab case.
        assertFailsWith<IllegalArgumentException> { "Mixed_case-name".toCasingStyle(CasingStyle.CAMEL_CASE) }
    }

    @Test
    fun truncate() {
        assertEquals("short", "short".truncate(5))
        // The limit counts the kept characters; the ellipsis is added beyond it.
        assertEquals("long…", "longer".truncate(4))
    }

    @Test
    fun hex() {
        assertEquals("00ff10", byteArrayOf(0, -1, 16).toHexString())
        val dump = ("ABCDEFGHIJKLMNOP" + "Q\n").toByteArray().toHexDump().splitToLineList()
        assertEquals("00000000: 41 42 43 44 45 46 47 48 49 4a 4b 4c 4d 4e 4f 50 │ ABCDEFGHIJKLMNOP", dump[0])
        // Only two of sixteen bytes are present, so fourteen missing three-character slots pad out
        // to 42 spaces; the newline shows as a dot.
        assertEquals("00000010: 51 0a " + " ".repeat(42) + "│ Q.", dump[1])
        assertEquals("", dump[2])
    }

    @Test
    fun splitArrow() {
        assertEquals("a" to "b", splitArrow(" a -> b "))
        assertEquals("a" to null, splitArrow("a"))
        assertFailsWith<IllegalArgumentException> { splitArrow("a", requireBothSides = true) }
        assertFailsWith<IllegalArgumentException> { splitArrow("a -> b -> c") }
    }

    @Test
    fun json() {
        val map = mapOf("s" to "say \"hi\"\n\u0001", "n" to 1.5, "b" to true, "gone" to null,
            "m" to mapOf("l" to listOf(1, "x", null), "e" to emptyList<Any>()))
        assertEquals("""{ "s": "say \"hi\"\n\u0001", "n": 1.5, "b": true, "m": { "l": [ 1, "x", null ], "e": [] } }""", map.getAsJSON())
        assertFailsWith<IllegalStateException> { mapOf("c" to 'c').getAsJSON() }
    }

    @Test
    fun replaceGroupMatch() {
        assertEquals("a=X; b=X", Regex("(\\w)=(\\d)").replaceGroupMatch("a=1; b=2", 1) { "X" })
    }

    @Test
    fun braceExpand() {
        assertEquals(listOf("abd", "acd"), "a{b,c}d".braceExpand())
        assertEquals(listOf("a1", "a2", "b1", "b2"), "{a,b}{1,2}".braceExpand())
        assertEquals(listOf("xa", "xbc", "xbd"), "x{a,b{c,d}}".braceExpand())
        assertEquals(listOf("f", "f.bak"), "f{,.bak}".braceExpand())
        assertEquals(listOf("{a}"), "{a}".braceExpand())
        // Braces with no comma, or left unclosed, stay literal text.
        assertEquals(listOf("{xa", "{xb"), "{x{a,b}".braceExpand())
    }
}
