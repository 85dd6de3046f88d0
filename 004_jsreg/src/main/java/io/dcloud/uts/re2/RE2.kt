package io.dcloud.uts.re2

// The regular expression engine is RE2/J; these names bind to it.
typealias Pattern = com.google.re2j.Pattern
typealias Matcher = com.google.re2j.Matcher
