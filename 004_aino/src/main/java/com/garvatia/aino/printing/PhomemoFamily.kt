package com.garvatia.aino.printing

/** Device/protocol family of Phomemo printers. */
enum class PhomemoFamily { M_SERIES, M02, M02X, M04, M110, D_SERIES, P12, TSPL, DRIVER }
