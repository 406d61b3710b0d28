package com.garvatia.aino.kmp.navigation.navgraph

import com.garvatia.aino.kmp.ui.utils.isDesktopUiPlatform
import com.garvatia.aino.platform.getPlatform

/**
 * Platform questions the main nav host asks; desktop means a desktop UI (Windows, macOS, Linux, or
 * a desktop web browser).
 */
object PlatformShare {
    fun isDesktop(): Boolean = isDesktopUiPlatform(getPlatform())
}
