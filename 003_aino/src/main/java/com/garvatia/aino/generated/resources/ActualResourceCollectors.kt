/*
 * Builds one lookup table per resource kind, keyed by resource name, and exposes each table
 * through an extension property on Res. Each table is filled by a lazy initializer on its first
 * read and then reused. Only the drawable and font tables are filled, by the collector functions.
 * The string, string-array and plural tables stay empty.
 */
package com.garvatia.aino.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

// Resource Collection Logic
@OptIn(InternalResourceApi::class)
private val drawableResourcesMap: Map<String, DrawableResource> by lazy {
    // The collector fills this mutable map in place, and the result is exposed only as a read-only
    // Map.
    val map = mutableMapOf<String, DrawableResource>()
    _collectCommonMainDrawable0Resources(map)
    map
}

/**
 * No collector runs here, so a lookup by any name returns null.
 */
private val stringResourcesMap: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    map
}

private val stringArrayResourcesMap: Map<String, StringArrayResource> by lazy {
    val map = mutableMapOf<String, StringArrayResource>()
    map
}

private val pluralStringResourcesMap: Map<String, PluralStringResource> by lazy {
    val map = mutableMapOf<String, PluralStringResource>()
    map
}

@OptIn(InternalResourceApi::class)
private val fontResourcesMap: Map<String, FontResource> by lazy {
    val map = mutableMapOf<String, FontResource>()
    _collectCommonMainFont0Resources(map)
    map
}

internal val Res.allDrawableResources: Map<String, DrawableResource>
    get() = drawableResourcesMap

internal val Res.allStringResources: Map<String, StringResource>
    get() = stringResourcesMap

internal val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = stringArrayResourcesMap

internal val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = pluralStringResourcesMap

internal val Res.allFontResources: Map<String, FontResource>
    get() = fontResourcesMap
