/*
 * Names the desktop operating systems the code tells apart, with Unknown for any other.
 */
package com.garvatia.aino.platform

enum class OperatingSystem {
    Windows,
    Linux,
    MacOS,
    Unknown,
}
