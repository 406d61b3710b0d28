/*
 * Wraps an operation's title key as a TextKey for translation.
 */
package com.garvatia.aino.i18n

import com.garvatia.aino.data.model.UserLogOperation
import com.garvatia.aino.data.model.titleKey

fun UserLogOperation.titleTextKey(): TextKey = TextKey(titleKey())
