/*
 * Holds a composable lambda that renders OtpTextField with the string "1234".
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal val lambda1411528240: @Composable () -> Unit = {
    OtpTextField("1234")
}
