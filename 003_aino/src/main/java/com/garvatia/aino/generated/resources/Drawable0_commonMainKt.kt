/*
 * Declares one lazily built DrawableResource per image, reached as an extension property on
 * Res.drawable, and one function that puts every declared drawable into a caller's map by short
 * name. Each property's lazy block combines the MD prefix with a file name into a single
 * ResourceItem path, and wraps it with a "drawable:" id. No property reads another, so the
 * declarations can be reordered freely. The properties share no mutable state beyond their own
 * lazy caches. The collector at the end is the only place where all of them are listed together,
 * so a drawable added above stays out of the map until a put for it is added too.
 */
package com.garvatia.aino.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This prefix is joined to each relative path. For example, "${MD}drawable/wallet.xml" becomes
 * "composeResources/com.garvatia.aino.generated.resources/drawable/wallet.xml". Changing it moves
 * the lookup of every drawable in this file, so it must match where the files are packaged.
 */
private const val MD: String = "composeResources/com.garvatia.aino.generated.resources/"

/**
 * The delegate: use-site target attaches this annotation to the hidden field backing the lazy
 * delegate, not to the property or its getter. Every property below carries its own integer in the
 * same position. No code in this file reads those values, so editing the property body does not
 * update the number.
 */
@delegate:ResourceContentHash(2035285275)
internal val Res.drawable.background_pattern_dark: DrawableResource by lazy {
      // The id is "drawable:" followed by the property name, so it is unique only as long as the
      // property names are. A rename should change the property, the id, the file path and the
      // collector key together; this file does not check that they agree.
      DrawableResource("drawable:background_pattern_dark", setOf(
        ResourceItem(setOf(), "${MD}drawable/background_pattern_dark.png", -1, -1),
      ))
    }

/**
 * The light pattern is a separate resource with its own id, not a theme-qualified variant of the
 * dark one. Choosing between the _dark and _light entries therefore happens wherever they are
 * read, not inside these declarations.
 */
@delegate:ResourceContentHash(1016468639)
internal val Res.drawable.background_pattern_light: DrawableResource by lazy {
      DrawableResource("drawable:background_pattern_light", setOf(
        ResourceItem(setOf(), "${MD}drawable/background_pattern_light.png", -1, -1),
      ))
    }

/**
 * From here the paths end in .xml rather than .png. The extension is written out in the path, so
 * converting an image from one format to the other means editing this string; otherwise the lookup
 * points to a file that no longer exists.
 */
@delegate:ResourceContentHash(829267525)
internal val Res.drawable.bank_ansar: DrawableResource by lazy {
      DrawableResource("drawable:bank_ansar", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_ansar.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1094215970)
internal val Res.drawable.bank_ayande: DrawableResource by lazy {
      DrawableResource("drawable:bank_ayande", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_ayande.xml", -1, -1),
      ))
    }

/**
 * This entry follows the same id-and-path pattern as its neighbours even though its name does not
 * match theirs. Nothing in this file groups the bank_ entries, so any grouping by prefix has to be
 * done by whoever reads the map.
 */
@delegate:ResourceContentHash(77960432)
internal val Res.drawable.bank_blue: DrawableResource by lazy {
      DrawableResource("drawable:bank_blue", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_blue.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1511018529)
internal val Res.drawable.bank_dey: DrawableResource by lazy {
      DrawableResource("drawable:bank_dey", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_dey.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1392637566)
internal val Res.drawable.bank_eghtesade_novin: DrawableResource by lazy {
      DrawableResource("drawable:bank_eghtesade_novin", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_eghtesade_novin.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(2047181748)
internal val Res.drawable.bank_etebare_tosee: DrawableResource by lazy {
      DrawableResource("drawable:bank_etebare_tosee", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_etebare_tosee.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(2022117376)
internal val Res.drawable.bank_gardeshgari: DrawableResource by lazy {
      DrawableResource("drawable:bank_gardeshgari", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_gardeshgari.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1902123701)
internal val Res.drawable.bank_ghavamin: DrawableResource by lazy {
      DrawableResource("drawable:bank_ghavamin", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_ghavamin.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(978138010)
internal val Res.drawable.bank_hekmat: DrawableResource by lazy {
      DrawableResource("drawable:bank_hekmat", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_hekmat.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(653940528)
internal val Res.drawable.bank_iran_venezoela: DrawableResource by lazy {
      DrawableResource("drawable:bank_iran_venezoela", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_iran_venezoela.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(474626855)
internal val Res.drawable.bank_iran_zamin: DrawableResource by lazy {
      DrawableResource("drawable:bank_iran_zamin", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_iran_zamin.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(360109318)
internal val Res.drawable.bank_karafarin: DrawableResource by lazy {
      DrawableResource("drawable:bank_karafarin", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_karafarin.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-608863920)
internal val Res.drawable.bank_keshavarzi: DrawableResource by lazy {
      DrawableResource("drawable:bank_keshavarzi", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_keshavarzi.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1171106692)
internal val Res.drawable.bank_khavarmiane: DrawableResource by lazy {
      DrawableResource("drawable:bank_khavarmiane", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_khavarmiane.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(2068722414)
internal val Res.drawable.bank_kosar: DrawableResource by lazy {
      DrawableResource("drawable:bank_kosar", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_kosar.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(480175730)
internal val Res.drawable.bank_maskan: DrawableResource by lazy {
      DrawableResource("drawable:bank_maskan", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_maskan.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1596694139)
internal val Res.drawable.bank_mehr: DrawableResource by lazy {
      DrawableResource("drawable:bank_mehr", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_mehr.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1324426345)
internal val Res.drawable.bank_mehre_eghtesad: DrawableResource by lazy {
      DrawableResource("drawable:bank_mehre_eghtesad", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_mehre_eghtesad.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-515672023)
internal val Res.drawable.bank_melat: DrawableResource by lazy {
      DrawableResource("drawable:bank_melat", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_melat.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1899287190)
internal val Res.drawable.bank_melli: DrawableResource by lazy {
      DrawableResource("drawable:bank_melli", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_melli.xml", -1, -1),
      ))
    }

/**
 * This entry is declared exactly like the other bank_ properties. Nothing in this file gives it a
 * special role.
 */
@delegate:ResourceContentHash(-2050922964)
internal val Res.drawable.bank_other: DrawableResource by lazy {
      DrawableResource("drawable:bank_other", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_other.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1094397649)
internal val Res.drawable.bank_parsian: DrawableResource by lazy {
      DrawableResource("drawable:bank_parsian", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_parsian.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1047240220)
internal val Res.drawable.bank_pasargad: DrawableResource by lazy {
      DrawableResource("drawable:bank_pasargad", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_pasargad.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(761161330)
internal val Res.drawable.bank_post_bank: DrawableResource by lazy {
      DrawableResource("drawable:bank_post_bank", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_post_bank.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1794127344)
internal val Res.drawable.bank_refah: DrawableResource by lazy {
      DrawableResource("drawable:bank_refah", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_refah.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1955703038)
internal val Res.drawable.bank_resalat: DrawableResource by lazy {
      DrawableResource("drawable:bank_resalat", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_resalat.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-621889584)
internal val Res.drawable.bank_saderat: DrawableResource by lazy {
      DrawableResource("drawable:bank_saderat", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_saderat.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1892760154)
internal val Res.drawable.bank_saman: DrawableResource by lazy {
      DrawableResource("drawable:bank_saman", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_saman.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1576781221)
internal val Res.drawable.bank_sanat_maadan: DrawableResource by lazy {
      DrawableResource("drawable:bank_sanat_maadan", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_sanat_maadan.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1307483936)
internal val Res.drawable.bank_sarmaye: DrawableResource by lazy {
      DrawableResource("drawable:bank_sarmaye", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_sarmaye.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1761842990)
internal val Res.drawable.bank_sepah: DrawableResource by lazy {
      DrawableResource("drawable:bank_sepah", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_sepah.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(571692077)
internal val Res.drawable.bank_shahr: DrawableResource by lazy {
      DrawableResource("drawable:bank_shahr", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_shahr.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1578543577)
internal val Res.drawable.bank_sina: DrawableResource by lazy {
      DrawableResource("drawable:bank_sina", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_sina.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-269858199)
internal val Res.drawable.bank_tejarat: DrawableResource by lazy {
      DrawableResource("drawable:bank_tejarat", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_tejarat.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1694770797)
internal val Res.drawable.bank_tosee_saderat: DrawableResource by lazy {
      DrawableResource("drawable:bank_tosee_saderat", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_tosee_saderat.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-270284948)
internal val Res.drawable.bank_tosee_taavon: DrawableResource by lazy {
      DrawableResource("drawable:bank_tosee_taavon", setOf(
        ResourceItem(setOf(), "${MD}drawable/bank_tosee_taavon.xml", -1, -1),
      ))
    }

/**
 * The business, product and service images come as _dark/_light pairs of .png files, like the
 * background patterns. Each half of a pair keeps its own id, hash and lazy instance.
 */
@delegate:ResourceContentHash(-1899323943)
internal val Res.drawable.business_dark: DrawableResource by lazy {
      DrawableResource("drawable:business_dark", setOf(
        ResourceItem(setOf(), "${MD}drawable/business_dark.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-855452986)
internal val Res.drawable.business_light: DrawableResource by lazy {
      DrawableResource("drawable:business_light", setOf(
        ResourceItem(setOf(), "${MD}drawable/business_light.png", -1, -1),
      ))
    }

/**
 * This single-file resource has no _dark or _light partner, so the same image is returned whatever
 * the theme.
 */
@delegate:ResourceContentHash(-321365205)
internal val Res.drawable.cash: DrawableResource by lazy {
      DrawableResource("drawable:cash", setOf(
        ResourceItem(setOf(), "${MD}drawable/cash.xml", -1, -1),
      ))
    }

/**
 * This is a .png with no dark or light counterpart, so it is the only bitmap here that is not part
 * of a pair.
 */
@delegate:ResourceContentHash(1635178368)
internal val Res.drawable.gift: DrawableResource by lazy {
      DrawableResource("drawable:gift", setOf(
        ResourceItem(setOf(), "${MD}drawable/gift.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1674423630)
internal val Res.drawable.product_dark: DrawableResource by lazy {
      DrawableResource("drawable:product_dark", setOf(
        ResourceItem(setOf(), "${MD}drawable/product_dark.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(2057205630)
internal val Res.drawable.product_light: DrawableResource by lazy {
      DrawableResource("drawable:product_light", setOf(
        ResourceItem(setOf(), "${MD}drawable/product_light.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1269937709)
internal val Res.drawable.service_dark: DrawableResource by lazy {
      DrawableResource("drawable:service_dark", setOf(
        ResourceItem(setOf(), "${MD}drawable/service_dark.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(881322743)
internal val Res.drawable.service_light: DrawableResource by lazy {
      DrawableResource("drawable:service_light", setOf(
        ResourceItem(setOf(), "${MD}drawable/service_light.png", -1, -1),
      ))
    }

/**
 * This is the last property declared. Its path becomes
 * "composeResources/com.garvatia.aino.generated.resources/drawable/wallet.xml", the example given
 * in the MD comment.
 */
@delegate:ResourceContentHash(358347326)
internal val Res.drawable.wallet: DrawableResource by lazy {
      DrawableResource("drawable:wallet", setOf(
        ResourceItem(setOf(), "${MD}drawable/wallet.xml", -1, -1),
      ))
    }

/**
 * Calling this function requires opting in to InternalResourceApi. It writes 47 entries, one per
 * property above, each keyed by the property name without the "drawable:" prefix. It returns
 * nothing and only adds to the map it is given, without clearing it first. Since every value is
 * read through its property, one call initializes all 47 lazy delegates, including any that were
 * not yet used.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Reading Res.drawable.background_pattern_dark here runs its lazy block if nothing has read it
  // yet. The map then holds the same cached instance that later direct reads of the property
  // return.
  map.put("background_pattern_dark", Res.drawable.background_pattern_dark)
  map.put("background_pattern_light", Res.drawable.background_pattern_light)
  map.put("bank_ansar", Res.drawable.bank_ansar)
  map.put("bank_ayande", Res.drawable.bank_ayande)
  map.put("bank_blue", Res.drawable.bank_blue)
  map.put("bank_dey", Res.drawable.bank_dey)
  map.put("bank_eghtesade_novin", Res.drawable.bank_eghtesade_novin)
  map.put("bank_etebare_tosee", Res.drawable.bank_etebare_tosee)
  map.put("bank_gardeshgari", Res.drawable.bank_gardeshgari)
  map.put("bank_ghavamin", Res.drawable.bank_ghavamin)
  map.put("bank_hekmat", Res.drawable.bank_hekmat)
  map.put("bank_iran_venezoela", Res.drawable.bank_iran_venezoela)
  map.put("bank_iran_zamin", Res.drawable.bank_iran_zamin)
  map.put("bank_karafarin", Res.drawable.bank_karafarin)
  map.put("bank_keshavarzi", Res.drawable.bank_keshavarzi)
  map.put("bank_khavarmiane", Res.drawable.bank_khavarmiane)
  map.put("bank_kosar", Res.drawable.bank_kosar)
  map.put("bank_maskan", Res.drawable.bank_maskan)
  map.put("bank_mehr", Res.drawable.bank_mehr)
  map.put("bank_mehre_eghtesad", Res.drawable.bank_mehre_eghtesad)
  map.put("bank_melat", Res.drawable.bank_melat)
  map.put("bank_melli", Res.drawable.bank_melli)
  // The key is the bare name "bank_other", while the resource's own id is "drawable:bank_other".
  // Code that looks up this map must use the bare form.
  map.put("bank_other", Res.drawable.bank_other)
  map.put("bank_parsian", Res.drawable.bank_parsian)
  map.put("bank_pasargad", Res.drawable.bank_pasargad)
  map.put("bank_post_bank", Res.drawable.bank_post_bank)
  map.put("bank_refah", Res.drawable.bank_refah)
  map.put("bank_resalat", Res.drawable.bank_resalat)
  map.put("bank_saderat", Res.drawable.bank_saderat)
  map.put("bank_saman", Res.drawable.bank_saman)
  map.put("bank_sanat_maadan", Res.drawable.bank_sanat_maadan)
  map.put("bank_sarmaye", Res.drawable.bank_sarmaye)
  map.put("bank_sepah", Res.drawable.bank_sepah)
  map.put("bank_shahr", Res.drawable.bank_shahr)
  map.put("bank_sina", Res.drawable.bank_sina)
  map.put("bank_tejarat", Res.drawable.bank_tejarat)
  map.put("bank_tosee_saderat", Res.drawable.bank_tosee_saderat)
  map.put("bank_tosee_taavon", Res.drawable.bank_tosee_taavon)
  // The keys keep the _dark and _light suffixes, so a theme lookup through this map has to build
  // the full key, such as "business_dark".
  map.put("business_dark", Res.drawable.business_dark)
  map.put("business_light", Res.drawable.business_light)
  map.put("cash", Res.drawable.cash)
  map.put("gift", Res.drawable.gift)
  map.put("product_dark", Res.drawable.product_dark)
  map.put("product_light", Res.drawable.product_light)
  map.put("service_dark", Res.drawable.service_dark)
  map.put("service_light", Res.drawable.service_light)
  // MutableMap.put replaces the value of a key that already exists. If the same map is filled
  // again, or is shared with another collector that uses a key such as "wallet", the entry written
  // last wins and nothing reports the clash.
  map.put("wallet", Res.drawable.wallet)
}
