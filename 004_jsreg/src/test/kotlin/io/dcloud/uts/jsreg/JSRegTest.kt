/*
 * Checks JSReg matching. exec gives the whole match and then each group, along with the match's
 * start index and the searched input, and an empty result when nothing matches. Conversion to and
 * from UTSRegExp keeps the source text.
 */
package io.dcloud.uts.jsreg

import io.dcloud.uts.UTSRegExp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class JSRegTest {
    @Test
    fun execGivesMatchGroupsIndexAndInput() {
        val result = JSReg("(\\w+)=(\\w+)").exec("say a=b now")
        assertEquals(listOf("a=b", "a", "b"), result.data)
        // "a=b" starts after "say ", at index 4.
        assertEquals(4, result.index)
        assertEquals("say a=b now", result.input)
        assertEquals("Array [\"a=b\",\"a\",\"b\"]", result.toString())
    }

    @Test
    fun escapesAndAnchorsWorkAsGiven() {
        assertEquals(listOf("12"), JSReg("\\d+").exec("ab12c").data)
        assertEquals(listOf("b"), JSReg("b$").exec("ab").data)
    }

    @Test
    fun noMatchGivesEmptyArray() {
        val result = JSReg("\\d").exec("abc")
        assertTrue(result.isEmpty())
        assertEquals("abc", result.input)
    }

    @Test
    fun convertsToAndFromUTSRegExp() {
        assertEquals("a(b)", JSReg("a(b)").toUTSRegExp().source)
        assertEquals(listOf("ab", "b"), JSReg(UTSRegExp("a(b)")).exec("cab").data)
    }
}
