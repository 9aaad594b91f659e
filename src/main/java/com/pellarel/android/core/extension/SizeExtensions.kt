/*
 * Formats byte counts in steps of 1024, from B up to TB.
 */
package com.pellarel.android.core.extension

import java.util.Locale

private val SIZE_UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

/**
 * A byte count for people, e.g. 1572864 gives "1.5 MB".
 */
fun Long.prettySize(): String {
    var size = toDouble()
    var unit = 0
    // Divides until the value is under 1024 or the unit is TB, so very large counts stay in TB;
    // e.g. 2048 gives one division, producing 2.0 KB.
    while (size >= 1024 && unit < SIZE_UNITS.size - 1) {
        size /= 1024
        unit++
    }
    // Counts under 1024 print as the exact integer, e.g. "1023 B"; Locale.US keeps the decimal
    // separator a dot.
    return if (unit == 0) "$this B" else String.format(Locale.US, "%.1f %s", size, SIZE_UNITS[unit])
}
