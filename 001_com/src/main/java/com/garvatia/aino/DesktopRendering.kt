package com.garvatia.aino

import java.util.Properties

internal fun configureDesktopRendering(
    properties: Properties = System.getProperties(),
    renderApiEnvironment: String? = System.getenv("SKIKO_RENDER_API"),
) {
    val osName = properties.getProperty("os.name") ?: return
    // Only an exact case-insensitive "Windows 10" match continues; every other system keeps its
    // default renderer.
    if (!osName.equals("Windows 10", ignoreCase = true)) {
        return
    }

    // An explicit choice from the environment or the properties always wins.
    if (renderApiEnvironment != null || properties.getProperty("skiko.renderApi") != null) {
        return
    }

    // Falls back to software rendering on Windows 10 unless a render API is already chosen.
    properties.setProperty("skiko.renderApi", "SOFTWARE")
}
