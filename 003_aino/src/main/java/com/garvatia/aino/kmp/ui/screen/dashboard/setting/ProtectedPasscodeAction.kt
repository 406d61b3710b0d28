/*
 * Two passcode actions, disabling or changing it, carried as one enum value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

internal enum class ProtectedPasscodeAction {
    Disable,
    Change
}
