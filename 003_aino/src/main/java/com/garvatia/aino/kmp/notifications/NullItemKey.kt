/*
 * Key function that yields null for every item, whatever the item is.
 */
package com.garvatia.aino.kmp.notifications

internal val nullItemKey: (Any?) -> Any? = { null }
