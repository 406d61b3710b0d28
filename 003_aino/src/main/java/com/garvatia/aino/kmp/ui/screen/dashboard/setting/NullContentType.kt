/*
 * A content-type function that ignores its item and returns null.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

private val NullContentType: (Any?) -> Nothing? = { null }
