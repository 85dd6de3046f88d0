package io.dcloud.uts

/** Prints its arguments on one line, separated by spaces. */
class console {
    companion object {
        fun log(vararg args: Any?) = println(args.joinToString(" "))

        fun debug(vararg args: Any?) = println(args.joinToString(" "))

        fun info(vararg args: Any?) = println(args.joinToString(" "))

        fun warn(vararg args: Any?) = println(args.joinToString(" "))

        fun error(vararg args: Any?) = println(args.joinToString(" "))
    }
}
