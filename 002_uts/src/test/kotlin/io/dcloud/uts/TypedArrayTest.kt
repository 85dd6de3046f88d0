/*
 * Checks the Uint8Array and Uint32Array views and the Number helpers by value. It covers making
 * arrays from a length, a list, of and from, reading and writing elements, and copying through
 * filter, map and slice. It also covers two views over one ArrayBuffer and the clamping of slice
 * and subarray bounds. Uint8Array values wrap modulo 256, and Uint32Array values come back as
 * Long.
 */
package io.dcloud.uts

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class TypedArrayTest {
    @Test
    fun uint8ArrayCreatesReadsWritesAndCopies() {
        assertEquals(listOf(0, 0, 0), Uint8Array(3).toList())
        // 300 wraps to 300 − 256 = 44.
        assertEquals(listOf(1, 2, 44), Uint8Array.of(1, 2, 300).toList())
        assertEquals(listOf(255, 0), Uint8Array(listOf(255, 256)).toList())
        assertEquals(listOf(5, 6), Uint8Array.from(listOf(5, 6)).toList())
        // The mapping gets the element and its index: 1·10+0, 2·10+1, 3·10+2.
        val array = Uint8Array.from(listOf(1, 2, 3)) { element, index -> element.toInt() * 10 + index.toInt() }
        assertEquals(listOf(10, 21, 32), array.toList())
        array.putAuto(1, 255)
        assertEquals(255, array.getAuto(1))
        assertEquals(listOf(255, 32), array.filter<Uint8Array> { value, _, _ -> value.toInt() > 10 }.toList())
        // After the write, 255·2 = 510 wraps to 254.
        assertEquals(listOf(20, 254, 64), array.map<Uint8Array> { value, _, _ -> value.toInt() * 2 }.toList())
        assertEquals(listOf(255, 32), array.slice(1).toList())
        // The end −1 counts back from length 3 to 2, so elements 0 and 1.
        assertEquals(listOf(10, 255), array.subarray(0, -1).toList())
        assertEquals(listOf(2, 3), Uint8Array(ArrayBuffer(4), 2).apply { putAuto(0, 2); putAuto(1, 3) }.toList())
    }

    @Test
    fun uint32ArrayKeepsUnsignedValues() {
        assertEquals(listOf(0L, 0L), Uint32Array(2).toList())
        val array = Uint32Array.of(4294967295L, 1, 7)
        assertEquals(listOf(4294967295L, 1L, 7L), array.toList())
        assertEquals(listOf(4294967295L, 7L), array.filter<Uint32Array> { value, _, _ -> value.toLong() > 1 }.toList())
        // 4294967295·2 = 8589934590 wraps modulo 2^32 to 4294967294.
        assertEquals(listOf(4294967294L, 2L, 14L), array.map<Uint32Array> { value, _, _ -> value.toLong() * 2 }.toList())
        assertEquals(listOf(1L, 7L), array.slice(-2).toList())
        assertEquals(listOf(4294967295L, 1L), array.subarray(end = 2).toList())
        assertEquals(listOf(2L, 5L), Uint32Array.from(listOf(1, 2)) { element, index -> element.toInt() * 2 + index.toInt() }.toList())
        assertEquals(listOf(4294967295L), Uint32Array(listOf(4294967295.0)).toList())
        // Both results, 3e9 and 4e9, lie above Int.MAX_VALUE, yet they stay exact unsigned values.
        assertEquals(listOf(3000000000L, 4000000000L), Uint32Array.of(3e9, 3e9).map<Uint32Array> { value, index, _ -> value.toDouble() + index.toDouble() * 1e9 }.toList())
        array.putAuto(2, 9)
        assertEquals(9L, array.getAuto(2))
    }

    @Test
    fun oneBufferSeenThroughBothArrays() {
        val buffer = ArrayBuffer(8)
        val words = Uint32Array(buffer)
        words.putAuto(0, 0x01020304)
        assertEquals(listOf(4, 3, 2, 1, 0, 0, 0, 0), Uint8Array(buffer).toList())
        // This view covers bytes 4 and 5; writing 1 to byte 5 makes the second little-endian word
        // 0x00000100 = 256.
        Uint8Array(buffer, 4, 2).putAuto(1, 1)
        assertEquals(256L, words.getAuto(1))
        assertEquals(listOf(256L), Uint32Array(buffer, 4).toList())
    }

    @Test
    fun sliceAndSubarrayBounds() {
        val array = Uint8Array.of(1, 2, 3, 4)
        assertEquals(listOf(3, 4), array.slice(-2).toList())
        assertEquals(listOf(1, 2, 3, 4), array.slice(-10, 10).toList())
        assertEquals(listOf<Number>(), array.slice(3, 1).toList())
        assertEquals(listOf(1, 2, 3, 4), array.subarray(-10).toList())
        // 1.5 truncates to 1 and −1 becomes 3, giving elements 1 and 2.
        assertEquals(listOf(2, 3), array.subarray(1.5, -1).toList())
        assertEquals(listOf<Number>(), array.subarray(-2, 1).toList())
    }

    @Test
    fun numberRules() {
        assertTrue(numberEquals(1, 1.0) && numberEquals(1L, 1) && numberEquals("a", "a"))
        // The two Longs differ by one and stay unequal because integers compare as Long; as
        // Doubles, both would be 2^53.
        assertFalse(numberEquals(Double.NaN, Double.NaN) || numberEquals(1, "1") || numberEquals(9007199254740993L, 9007199254740992L))
        assertTrue(1.5 > 1 && 2L > 1 && 1 < 1.5)
        // Int plus Int gives the Long 3L.
        assertEquals(3L, (1 as Number) + 2)
        assertEquals(3.5, (1 as Number) + 2.5)
        assertEquals(listOf("2", "2.5", "ff", "null", "x", "-3"), listOf(2.0.toString(10), 2.5.toString(10), (255 as Number).toString(16), (null as Number?).toString(10), ("x" as Any).toString(10), (-3.0f as Any?).toString(10)))
    }
}
