/*
 * Holds the first match of a re2 matcher as a string array, whole match first and then the groups,
 * with its start offset and the searched text; data and toString both read those entries through
 * toKotlinList.
 */
package io.dcloud.uts.jsreg

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.re2.Matcher
import kotlin.text.MatchGroupCollection

class JSRegExpExecArray: UTSArray<String> {
    var index = 0
    var input = ""
    val indices: List<Array<Int>>? = null
    val data: List<String>
        get () {
            return this.toKotlinList() 
        }
    var group: MatchGroupCollection? = null

    constructor(matcher: Matcher, str: String) : super() {
        // find runs once, so only the first match is kept; with no match the array stays empty and
        // index stays 0.
        if (matcher.find()) {
            // Whole match first, then every capture group
            for (i in 0..matcher.groupCount()) {
                this.add(matcher.group(i))
            }
            // Offset of the whole match in str, e.g. 2 for "b" in "aab".
            this.index = matcher.start()
        }
        this.input = str
    }

    override fun toString(): String {
        return "Array " + JSON.stringify(this.toKotlinList())
    }
}
