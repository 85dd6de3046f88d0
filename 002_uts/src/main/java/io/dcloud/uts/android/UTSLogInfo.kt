package io.dcloud.uts.android

/** A logged value with its type name, as the compiler plugin's console rewrite builds it. */
data class UTSLogInfo(val value: Any?, val type: String, val subType: String)
