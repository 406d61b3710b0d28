/*
 * Keeps a fixed version code and version name for each platform and returns one by platform.
 * current() passes the `platform` value in scope to forPlatform, which maps it to one of these
 * constants.
 */
package com.garvatia.aino.platform

import com.garvatia.aino.data.model.Platform

object AppVersionConfig {
    private val android = AppVersion(
        versionCode = 85,
        versionName = "4.6.2"
    )

    private val windows = AppVersion(
        versionCode = 32,
        versionName = "1.6.4"
    )

    private val macos = AppVersion(
        versionCode = 31,
        versionName = "1.6.2"
    )

    private val linux = AppVersion(
        versionCode = 1,
        versionName = "1.0.0"
    )

    private val ios = AppVersion(
        versionCode = 4,
        versionName = "1.2.1"
    )

    private val web = AppVersion(
        versionCode = 49,
        versionName = "1.6.5"
    )

    /**
     * Returned only for Platform.UNKNOW, with version code 0 and name "0.0.0".
     */
    private val unknown = AppVersion(
        versionCode = 0,
        versionName = "0.0.0"
    )

    fun current(): AppVersion = forPlatform(platform)

    /**
     * This when expression has no else branch, so every Platform value must keep its own branch
     * here for the code to compile.
     */
    fun forPlatform(platform: Platform): AppVersion = when (platform) {
        Platform.ANDROID -> android
        Platform.WIN -> windows
        Platform.MAC -> macos
        Platform.LINUX -> linux
        Platform.IOS -> ios
        Platform.WEB -> web
        Platform.UNKNOW -> unknown
    }
}
