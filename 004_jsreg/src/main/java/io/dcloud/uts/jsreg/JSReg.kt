package io.dcloud.uts.jsreg

import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.re2.Pattern

class JSReg {
    var source = ""

    constructor(inputReg: String) {
        // The pattern is used as given, by exec and toUTSRegExp alike.
        this.source = inputReg
    }

    constructor(utsreg: UTSRegExp) : this(utsreg.source)

    fun exec(text: String): JSRegExpExecArray {
        // Compiled on every call, so no match position carries over.
        val pat: Pattern = Pattern.compile(this.source)
        val mat = pat.matcher(text)
        return JSRegExpExecArray(mat, text)
    }

    fun toUTSRegExp(): UTSRegExp {
        return UTSRegExp(this.source)
    }
}
