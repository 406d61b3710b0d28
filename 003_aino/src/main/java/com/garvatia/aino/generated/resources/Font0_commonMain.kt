/*
 * Declares each bundled font as a lazily built FontResource on Res.font, and registers all of them
 * by name into a map the caller supplies. Each property builds its FontResource once, on first
 * access. Its id is "font:" plus the name, and it holds a single ResourceItem that points at a
 * .ttf file under the shared resources directory. The collector reads every property, so one call
 * forces all nine fonts to be built.
 */
package com.garvatia.aino.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("figtree_bold", Res.font.figtree_bold)
  map.put("figtree_medium", Res.font.figtree_medium)
  map.put("figtree_regular", Res.font.figtree_regular)
  map.put("figtree_semibold", Res.font.figtree_semibold)
  map.put("ocra", Res.font.ocra)
  map.put("yekan_bakh_fa_num_bold", Res.font.yekan_bakh_fa_num_bold)
  map.put("yekan_bakh_fa_num_extra_bold", Res.font.yekan_bakh_fa_num_extra_bold)
  map.put("yekan_bakh_fa_num_regular", Res.font.yekan_bakh_fa_num_regular)
  map.put("yekan_bakh_fa_num_semi_bold", Res.font.yekan_bakh_fa_num_semi_bold)
}

private const val MD: String = "composeResources/com.garvatia.aino.generated.resources/"

/**
 * The ResourceItem has an empty qualifier set, so this one file is used under every configuration.
 * The fonts below follow the same pattern.
 */
@OptIn(InternalResourceApi::class)
@ResourceContentHash(1994740290)
internal val Res.font.figtree_bold: FontResource by lazy {
      // The id "font:figtree_bold" differs from the map key "figtree_bold" only by its "font:"
      // prefix.
      FontResource("font:figtree_bold", setOf(
        ResourceItem(setOf(), "composeResources/com.garvatia.aino.generated.resources/font/figtree_bold.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
@ResourceContentHash(-1230013523)
internal val Res.font.figtree_medium: FontResource by lazy {
      FontResource("font:figtree_medium", setOf(
        ResourceItem(setOf(), "composeResources/com.garvatia.aino.generated.resources/font/figtree_medium.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
@ResourceContentHash(-1514862323)
internal val Res.font.figtree_regular: FontResource by lazy {
      FontResource("font:figtree_regular", setOf(
        ResourceItem(setOf(), "composeResources/com.garvatia.aino.generated.resources/font/figtree_regular.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
@ResourceContentHash(-1284403364)
internal val Res.font.figtree_semibold: FontResource by lazy {
      FontResource("font:figtree_semibold", setOf(
        ResourceItem(setOf(), "composeResources/com.garvatia.aino.generated.resources/font/figtree_semibold.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
@ResourceContentHash(-846590879)
internal val Res.font.ocra: FontResource by lazy {
      FontResource("font:ocra", setOf(
        ResourceItem(setOf(), "composeResources/com.garvatia.aino.generated.resources/font/ocra.ttf", -1, -1),
      ))
    }

/**
 * Each yekan_bakh_fa_num weight, like each figtree weight, is a separate file with its own
 * FontResource, and nothing here picks between weights.
 */
@OptIn(InternalResourceApi::class)
@ResourceContentHash(-1102773330)
internal val Res.font.yekan_bakh_fa_num_bold: FontResource by lazy {
      FontResource("font:yekan_bakh_fa_num_bold", setOf(
        ResourceItem(setOf(), "composeResources/com.garvatia.aino.generated.resources/font/yekan_bakh_fa_num_bold.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
@ResourceContentHash(1321947053)
internal val Res.font.yekan_bakh_fa_num_extra_bold: FontResource by lazy {
      FontResource("font:yekan_bakh_fa_num_extra_bold", setOf(
        ResourceItem(setOf(), "composeResources/com.garvatia.aino.generated.resources/font/yekan_bakh_fa_num_extra_bold.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
@ResourceContentHash(1158452577)
internal val Res.font.yekan_bakh_fa_num_regular: FontResource by lazy {
      FontResource("font:yekan_bakh_fa_num_regular", setOf(
        ResourceItem(setOf(), "composeResources/com.garvatia.aino.generated.resources/font/yekan_bakh_fa_num_regular.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
@ResourceContentHash(1164580632)
internal val Res.font.yekan_bakh_fa_num_semi_bold: FontResource by lazy {
      // This is the last of the nine fonts. A new font needs both a property here and a matching
      // put in the collector, or allFontResources will not list it.
      FontResource("font:yekan_bakh_fa_num_semi_bold", setOf(
        ResourceItem(setOf(), "composeResources/com.garvatia.aino.generated.resources/font/yekan_bakh_fa_num_semi_bold.ttf", -1, -1),
      ))
    }
