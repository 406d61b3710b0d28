/*
 * Maps each platform to a fixed app version, and resolves the version of the running platform
 * through getPlatform().
 */
package com.garvatia.aino.platform

import com.garvatia.aino.data.model.Platform

object AppVersionConfig {
    private val android = AppVersion(versionName = "4.6.1", buildNumber = 84)
    private val windows = AppVersion(versionName = "1.6.2", buildNumber = 30)
    private val macos = AppVersion(versionName = "1.6.1", buildNumber = 30)
    private val linux = AppVersion(versionName = "1.0.0", buildNumber = 1)
    private val ios = AppVersion(versionName = "1.2.1", buildNumber = 4)
    private val web = AppVersion(versionName = "1.6.4", buildNumber = 48)
    /**
     * Returned for Platform.UNKNOW, with a zeroed version name and build number.
     */
    private val unknown = AppVersion(versionName = "0.0.0", buildNumber = 0)

    /**
     * The when has no else branch, so any new Platform entry will not compile until it is mapped
     * here.
     */
    fun forPlatform(platform: Platform): AppVersion {
        return when (platform) {
            Platform.ANDROID -> android
            Platform.WIN -> windows
            Platform.MAC -> macos
            Platform.LINUX -> linux
            Platform.IOS -> ios
            Platform.WEB -> web
            Platform.UNKNOW -> unknown
        }
    }

    /**
     * Resolves on each call without caching, so it always follows getPlatform().
     */
    fun current(): AppVersion = forPlatform(getPlatform())
}
