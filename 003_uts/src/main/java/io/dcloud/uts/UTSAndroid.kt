package io.dcloud.uts

/** The receiver of the provider registry's functions. */
object UTSAndroid
