/*
 * Stores unsigned 32-bit elements in a TypedArray byte buffer. Each write keeps the low 32 bits of
 * the value as an Int, and each read widens those bits back to a non-negative Long. The factories
 * size a new array and then fill it through putAuto with a null index, so each write moves the
 * buffer position by one element. filter, map, slice and subarray read through getAuto, gather the
 * values in a UTSArray and build a new array from that. The iterator rewinds the same buffer and
 * reads with relative gets, so it moves the position that putAuto(null, ...) also uses.
 */
package io.dcloud.uts

import io.dcloud.uts.utils.toSliceIndex

class Uint32Array : TypedArray {
    companion object {
        const val BYTES_PER_ELEMENT = Int.SIZE_BYTES
        @JvmStatic
        fun of(vararg items: Number): Uint32Array {
            val array = Uint32Array(items.size)
            for (item in items) {
                // A null index writes at the current buffer position and moves it forward, so
                // items fill in order. A value outside Int range keeps only the low 32 bits of its
                // Long: 4294967295 becomes -1 and reads back as 4294967295.
                array.putAuto(null, item)
            }
            return array
        }

        @JvmStatic
        fun from(
            arrayLike: Collection<Number>,
            mapFn: ((element: Number, index: Number) -> Number)? = null,
        ): Uint32Array {
            val array = Uint32Array(arrayLike.size)
            var i = 0
            for (element in arrayLike) {
                if (mapFn != null) {
                    // The mapper gets each element and its zero-based position i, and only its
                    // result is stored.
                    array.putAuto(null, mapFn(element, i))
                } else {
                    array.putAuto(null, element)
                }
                i++
            }
            return array
        }
    }

    override var BYTES_PER_ELEMENT: Number = Companion.BYTES_PER_ELEMENT
    override val bytesPerElement: Number
        get() = Companion.BYTES_PER_ELEMENT

    override fun convertValue(value: Number): Number {
        return value.toLong()
    }

    constructor(length: Number) : super(length)
    constructor(array: Collection<Number>) : super(array)
    constructor(buffer: ArrayBuffer) : super(buffer)
    constructor(buffer: ArrayBuffer, byteOffset: Number? = null, length: Number? = null) : super(
        buffer,
        byteOffset,
        length
    )

    override fun <T: TypedArray> filter(predicate: (value: Number, index: Number, array: T) -> Boolean): Uint32Array {
        val res = UTSArray<Number>()
        val len = size()
        for (i in 0 until len) {
            val value = getAuto(i)
            // The predicate sees the unsigned Long value, so 4294967295 is tested as 4294967295,
            // not as -1.
            if(predicate(value, i, this as T)) {
                res.add(value)
            }
        }
        return Uint32Array(res)
    }

    override fun putAuto(index: Int?, value: Number) {
        // The value goes through Long before Int because Double.toInt clamps to Int.MAX_VALUE,
        // while Long.toInt keeps the low bits. For example, 3000000000.0 becomes -1294967296 here
        // and reads back as 3000000000.
        val tempValue = value.toLong().toInt()
        if (index != null) {
            // This absolute write at byte offset index * 4 leaves the buffer position unchanged,
            // so element 3 lands at bytes 12..15.
            getByteBuffer().putInt(index * BYTES_PER_ELEMENT.toInt(), tempValue)
        } else {
            // This relative write stores at the current position and moves it forward by 4 bytes.
            getByteBuffer().putInt(tempValue)
        }
    }

    // Stored bits are read back as an unsigned 32-bit value widened to Long
    override fun getAuto(index: Int) : Number {
        return getByteBuffer().getInt(index * BYTES_PER_ELEMENT.toInt()).toUInt().toLong()
    }

    override fun <T: TypedArray> map(callbackfn: (value: Number, index: Number, array: T) -> Number): Uint32Array {
        val len = size()
        val result = UTSArray<Number>()
        for(k in 0 until len){
            val value = getAuto(k)
            // The callback result is cut to its low 32 bits when it is stored.
            result.add(callbackfn(value, k, this as T))
        }
        return Uint32Array(result)
    }

    override fun slice(start: Number?, end: Number?): Uint32Array {
        val start: Number = start ?: 0
        val end: Number = end ?: this.length
        val result = UTSArray<Number>()
        val startIndex = start.toSliceIndex(this.length.toInt())
        val endIndex = end.toSliceIndex(this.length.toInt())
        for(k in startIndex until endIndex){
            // A value above Int.MAX_VALUE turns negative in toInt, but putAuto keeps the same low
            // 32 bits, so 4294967295 passes through as -1 and reads back unchanged.
            result.add(this.getAuto(k).toInt())
        }
        return Uint32Array(result)
    }

    override fun subarray(begin: Number?, end: Number?): Uint32Array {
        // Negative positions count back from the end
        val safeBegin: Number = begin?.let { b ->
            if (b < 0) this.length + b else b
        } ?: 0

        val safeEnd: Number = end?.let { e ->
            if (e < 0) this.length + e else e
        } ?: this.length
        val _begin = safeBegin.toInt().coerceIn(0, this.length.toInt())
        // The end is raised to at least the begin, so a crossed range is empty. With length 5,
        // begin -2 maps to 3 and end 1 is lifted to 3, which copies nothing.
        val _end = safeEnd.toInt().coerceIn(_begin, this.length.toInt())
        val list = UTSArray<Int>()
        for (i in _begin until _end) {
            list.push(getAuto(i).toInt())
        }
        return Uint32Array(list)
    }

    override operator fun iterator(): Iterator<Number> {
        // The rewind puts the shared position back to byte 0, so iteration always starts at
        // element 0, even after earlier relative writes.
        getByteBuffer().rewind()
        return object : Iterator<Number> {
            // Iteration stops once the position reaches the buffer's limit, at 4 bytes per step.
            override fun hasNext(): Boolean = getByteBuffer().remaining() > 0

            override fun next(): Number {
                if (!hasNext()) throw NoSuchElementException()
                return getByteBuffer().getInt().toUInt().toLong()
            }
        }
    }
}
