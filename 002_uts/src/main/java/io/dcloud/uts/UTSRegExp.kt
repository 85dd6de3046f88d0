package io.dcloud.uts

/** A regular expression as its source text. */
class UTSRegExp(val source: String)
