/*
 * Supplies composables with resources that depend on the theme, the layout direction or a language
 * flag: font families, a background pattern, logo and gift painters, caret icons and per-bank
 * display details. Every function is @Composable because it reads composition state: the Compose
 * resource loaders, LocalColorScheme's isDark flag or LocalLayoutDirection. Callers that read
 * these therefore recompose when the theme or direction changes, and they get the matching
 * variant. The font getters switch between two resources on an en flag, and the logo getters
 * switch between dark and light drawables. The caret getters mirror left and right for
 * right-to-left layouts, and getBankDetails maps each BankName to an image, a localized name and a
 * three-color set.
 */
package com.garvatia.aino.platform

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.LayoutDirection

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.bold.CaretLeft
import com.adamglin.phosphoricons.bold.CaretRight
import com.adamglin.phosphoricons.fill.CaretLeft as FillCaretLeft
import com.adamglin.phosphoricons.fill.CaretRight as FillCaretRight
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.generated.resources.*
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.BankDetails
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource

import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.imageResource
import org.jetbrains.compose.resources.painterResource

/**
 * Wraps one Font in a new FontFamily on every call. With en false, which is the default, it uses
 * the first bold resource, and passing true selects the other one. A call site that omits the
 * argument always gets the non-en font.
 */
@Composable
fun getFontBold(en: Boolean = false): FontFamily {
    return FontFamily(
        Font(
            resource = if (en == false) {
                Res.font.yekan_bakh_fa_num_bold
            } else {
                Res.font.figtree_bold
            }
        )
    )
}

/**
 * Uses the same en switch and default as getFontBold, over the semi-bold pair of resources. A
 * caller that mixes weights must pass the same en value to each getter, or the text mixes faces
 * from the two pairs.
 */
@Composable
fun getFontSemiBold(en: Boolean = false): FontFamily {
    return FontFamily(
        Font(
            resource = if (en == false) {
                Res.font.yekan_bakh_fa_num_semi_bold
            } else {
                Res.font.figtree_semibold
            }
        )
    )
}

/**
 * Completes the three-weight set. With the default en = false, all three getters resolve to the
 * non-en resources.
 */
@Composable
fun getFontRegular(en: Boolean = false): FontFamily {
    return FontFamily(
        Font(
            resource = if (en == false) {
                Res.font.yekan_bakh_fa_num_regular
            } else {
                Res.font.figtree_regular
            }
        )
    )
}

/**
 * Takes no en flag, so the ocra resource is returned in every language setting. The other getters'
 * switch never affects text set in it.
 */
@Composable
fun getFontOcra(): FontFamily {
    return FontFamily(
        Font(
            resource = Res.font.ocra
        )
    )
}

/**
 * Returns a raster ImageBitmap through imageResource rather than a Painter, for callers that need
 * a bitmap. Reading LocalColorScheme.current here means a change to isDark recomposes the caller
 * and swaps the dark pattern for the light one.
 */
@Composable
fun getBackgroundPattern(): ImageBitmap {
    return imageResource(
        resource = if (LocalColorScheme.current.isDark) {
            Res.drawable.background_pattern_dark
        } else {
            Res.drawable.background_pattern_light
        }
    )
}

/**
 * Picks the dark or light artwork from LocalColorScheme's isDark, like the background pattern.
 * Both variants must be kept as a matched pair.
 */
@Composable
fun getBusinessLogo(): Painter {
    return if (LocalColorScheme.current.isDark) painterResource(Res.drawable.business_dark)
    else painterResource(Res.drawable.business_light)
}

// Property form of getBusinessLogo(), as the business screens read it.
@get:JvmName("businessLogoProperty")
val businessLogo: Painter
    @Composable get() = getBusinessLogo()

/**
 * Picks between product_dark and product_light on LocalColorScheme's isDark, using the same rule
 * as the business logo. Adding or renaming one of the two drawables needs the same change to the
 * other.
 */
@Composable
fun getProductLogo(): Painter {
    return if (LocalColorScheme.current.isDark) painterResource(Res.drawable.product_dark)
    else painterResource(Res.drawable.product_light)
}

/**
 * Picks between service_dark and service_light on isDark. If only one of the two drawables exists,
 * the other theme fails to resolve here.
 */
@Composable
fun getServiceLogo(): Painter {
    return if (LocalColorScheme.current.isDark) painterResource(Res.drawable.service_dark)
    else painterResource(Res.drawable.service_light)
}

// Property forms of getProductLogo()/getServiceLogo(), as the product screens read them.
@get:JvmName("productLogoProperty")
val productLogo: Painter
    /**
     * Renamed for the same reason as businessLogo, since its JVM getter name would otherwise equal
     * getProductLogo's.
     */
    @Composable get() = getProductLogo()

@get:JvmName("serviceLogoProperty")
val serviceLogo: Painter
    /**
     * Renamed to avoid a clash with getServiceLogo in the same way. Every read goes through the
     * composable getter and so follows the current isDark.
     */
    @Composable get() = getServiceLogo()

/**
 * Has no dark and light pair: a single gift drawable is returned in both themes, so it does not
 * react to LocalColorScheme.
 */
@Composable
fun getGift(): Painter {
    return painterResource(Res.drawable.gift)
}

/**
 * Returns a caret that points toward the layout's start edge. In an Rtl layout the start edge is
 * on the right, so it returns CaretRight, and in Ltr it returns CaretLeft. Any direction other
 * than Rtl is treated as left-to-right.
 */
@Composable
fun getPhosphorIconsBoldCaretStart(): ImageVector {
    return if (LocalLayoutDirection.current == LayoutDirection.Rtl) PhosphorIcons.Bold.CaretRight
    else PhosphorIcons.Bold.CaretLeft
}

/**
 * Mirrors getPhosphorIconsBoldCaretStart by swapping the two icons. With Rtl it returns CaretLeft,
 * which points at the end edge on the left, and with Ltr it returns CaretRight.
 */
@Composable
fun getPhosphorIconsBoldCaretEnd(): ImageVector {
    return if (LocalLayoutDirection.current == LayoutDirection.Rtl) PhosphorIcons.Bold.CaretLeft
    else PhosphorIcons.Bold.CaretRight
}

val phosphorIconsBoldCaretEnd: ImageVector
    /**
     * The JvmName on the getter keeps its JVM name distinct from getPhosphorIconsBoldCaretEnd.
     * Only this caret has a property form, so the start caret and both fill carets have to be
     * called as functions.
     */
    @Composable @JvmName("phosphorIconsBoldCaretEndValue") get() = getPhosphorIconsBoldCaretEnd()

/**
 * The fill icons are imported under the aliases FillCaretLeft and FillCaretRight because their
 * simple names match the bold imports. Here they are used as properties on PhosphorIcons.Fill,
 * following the same Rtl rule as the bold start caret.
 */
@Composable
fun getPhosphorIconsFillCaretStart(): ImageVector {
    return if (LocalLayoutDirection.current == LayoutDirection.Rtl) PhosphorIcons.Fill.FillCaretRight
    else PhosphorIcons.Fill.FillCaretLeft
}

/**
 * Uses the fill style with the same Rtl mirroring as getPhosphorIconsBoldCaretEnd. The bold and
 * fill getters must be changed together to keep direction handling consistent.
 */
@Composable
fun getPhosphorIconsFillCaretEnd(): ImageVector {
    return if (LocalLayoutDirection.current == LayoutDirection.Rtl) PhosphorIcons.Fill.FillCaretLeft
    else PhosphorIcons.Fill.FillCaretRight
}

/**
 * Each call builds a new BankDetails with a painter, a localized name from stringResource and
 * three colors. The three colors come from one palette family: the base color, its Container
 * variant and its on variant. Because the resources and CompositionLocals are read at call time,
 * the result follows the current theme and language.
 */
@Composable
fun getBankDetails(bank: BankName): BankDetails {
    // The when is used as the return value and has no else branch, so the compiler requires a
    // branch for every BankName constant. A new constant will not compile until a branch is added
    // here.
    return when (bank) {
        // CASH is given the same BankDetails shape as a bank and uses the oliveGreen family. Its
        // label comes from TextKey.bank_cash.
        BankName.CASH -> BankDetails(
            image = painterResource(Res.drawable.cash),
            name = stringResource(TextKey.bank_cash),
            color = LocalColorScheme.current.oliveGreen,
            backgroundColor = LocalColorScheme.current.oliveGreenContainer,
            boxBackgroundColor = LocalColorScheme.current.onOliveGreen
        )

        // WALLET's label key is TextKey.wallet rather than a bank_ key. It shares the navyBlue
        // family with many bank branches, so changing navyBlue in the scheme recolors all of them
        // together.
        BankName.WALLET -> BankDetails(
            image = painterResource(Res.drawable.wallet),
            name = stringResource(TextKey.wallet),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        // The orange family is used by exactly two branches, this one and BANK_KHAVARMIANE.
        BankName.BANK_ANSAR -> BankDetails(
            image = painterResource(Res.drawable.bank_ansar),
            name = stringResource(TextKey.bank_ansar),
            color = LocalColorScheme.current.orange,
            backgroundColor = LocalColorScheme.current.orangeContainer,
            boxBackgroundColor = LocalColorScheme.current.onOrange
        )

        // Uses the rosewood family, which maps color, backgroundColor and boxBackgroundColor to
        // rosewood, rosewoodContainer and onRosewood. Each branch keeps this base, Container and
        // on order.
        BankName.BANK_AYANDE -> BankDetails(
            image = painterResource(Res.drawable.bank_ayande),
            name = stringResource(TextKey.bank_ayande),
            color = LocalColorScheme.current.rosewood,
            backgroundColor = LocalColorScheme.current.rosewoodContainer,
            boxBackgroundColor = LocalColorScheme.current.onRosewood
        )

        BankName.BANK_BLUE -> BankDetails(
            image = painterResource(Res.drawable.bank_blue),
            name = stringResource(TextKey.bank_blue),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_DEY -> BankDetails(
            image = painterResource(Res.drawable.bank_dey),
            name = stringResource(TextKey.bank_dey),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        // This is one of three branches that read MaterialTheme.colorScheme instead of
        // LocalColorScheme, taking primary, primaryContainer and onPrimary. Its colors follow
        // whatever MaterialTheme provides rather than the isDark flag used elsewhere in this file.
        BankName.BANK_EGHTESADE_NOVIN -> BankDetails(
            image = painterResource(Res.drawable.bank_eghtesade_novin),
            name = stringResource(TextKey.bank_eghtesade_novin),
            color = MaterialTheme.colorScheme.primary,
            backgroundColor = MaterialTheme.colorScheme.primaryContainer,
            boxBackgroundColor = MaterialTheme.colorScheme.onPrimary
        )

        BankName.BANK_ETEBARE_TOSEE -> BankDetails(
            image = painterResource(Res.drawable.bank_etebare_tosee),
            name = stringResource(TextKey.bank_etebare_tosee),
            color = LocalColorScheme.current.rosewood,
            backgroundColor = LocalColorScheme.current.rosewoodContainer,
            boxBackgroundColor = LocalColorScheme.current.onRosewood
        )

        BankName.BANK_GARDESHGARI -> BankDetails(
            image = painterResource(Res.drawable.bank_gardeshgari),
            name = stringResource(TextKey.bank_gardeshgari),
            color = LocalColorScheme.current.rosewood,
            backgroundColor = LocalColorScheme.current.rosewoodContainer,
            boxBackgroundColor = LocalColorScheme.current.onRosewood
        )

        BankName.BANK_GHAVAMIN -> BankDetails(
            image = painterResource(Res.drawable.bank_ghavamin),
            name = stringResource(TextKey.bank_ghavamin),
            color = LocalColorScheme.current.oliveGreen,
            backgroundColor = LocalColorScheme.current.oliveGreenContainer,
            boxBackgroundColor = LocalColorScheme.current.onOliveGreen
        )

        BankName.BANK_HEKMAT -> BankDetails(
            image = painterResource(Res.drawable.bank_hekmat),
            name = stringResource(TextKey.bank_hekmat),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_IRAN_VENEZOELA -> BankDetails(
            image = painterResource(Res.drawable.bank_iran_venezoela),
            name = stringResource(TextKey.bank_iran_venezoela),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        // Uses the MaterialTheme primary triple, the same as BANK_OTHERS, so in lists this branch
        // is colored like the fallback entry.
        BankName.BANK_IRAN_ZAMIN -> BankDetails(
            image = painterResource(Res.drawable.bank_iran_zamin),
            name = stringResource(TextKey.bank_iran_zamin),
            color = MaterialTheme.colorScheme.primary,
            backgroundColor = MaterialTheme.colorScheme.primaryContainer,
            boxBackgroundColor = MaterialTheme.colorScheme.onPrimary
        )

        BankName.BANK_KARAFARIN -> BankDetails(
            image = painterResource(Res.drawable.bank_karafarin),
            name = stringResource(TextKey.bank_karafarin),
            color = LocalColorScheme.current.oliveGreen,
            backgroundColor = LocalColorScheme.current.oliveGreenContainer,
            boxBackgroundColor = LocalColorScheme.current.onOliveGreen
        )

        BankName.BANK_KESHAVARZI -> BankDetails(
            image = painterResource(Res.drawable.bank_keshavarzi),
            name = stringResource(TextKey.bank_keshavarzi),
            color = LocalColorScheme.current.oliveGreen,
            backgroundColor = LocalColorScheme.current.oliveGreenContainer,
            boxBackgroundColor = LocalColorScheme.current.onOliveGreen
        )

        // Shares the orange triple with BANK_ANSAR. Editing one of these branches' colors does not
        // change the other, because each branch lists its colors separately.
        BankName.BANK_KHAVARMIANE -> BankDetails(
            image = painterResource(Res.drawable.bank_khavarmiane),
            name = stringResource(TextKey.bank_khavarmiane),
            color = LocalColorScheme.current.orange,
            backgroundColor = LocalColorScheme.current.orangeContainer,
            boxBackgroundColor = LocalColorScheme.current.onOrange
        )

        BankName.BANK_KOSAR -> BankDetails(
            image = painterResource(Res.drawable.bank_kosar),
            name = stringResource(TextKey.bank_kosar),
            color = LocalColorScheme.current.rosewood,
            backgroundColor = LocalColorScheme.current.rosewoodContainer,
            boxBackgroundColor = LocalColorScheme.current.onRosewood
        )

        BankName.BANK_MASKAN -> BankDetails(
            image = painterResource(Res.drawable.bank_maskan),
            name = stringResource(TextKey.bank_maskan),
            color = LocalColorScheme.current.rosewood,
            backgroundColor = LocalColorScheme.current.rosewoodContainer,
            boxBackgroundColor = LocalColorScheme.current.onRosewood
        )

        BankName.BANK_MEHR -> BankDetails(
            image = painterResource(Res.drawable.bank_mehr),
            name = stringResource(TextKey.bank_mehr),
            color = LocalColorScheme.current.oliveGreen,
            backgroundColor = LocalColorScheme.current.oliveGreenContainer,
            boxBackgroundColor = LocalColorScheme.current.onOliveGreen
        )

        BankName.BANK_MEHRE_EGHTESAD -> BankDetails(
            image = painterResource(Res.drawable.bank_mehre_eghtesad),
            name = stringResource(TextKey.bank_mehre_eghtesad),
            color = LocalColorScheme.current.oliveGreen,
            backgroundColor = LocalColorScheme.current.oliveGreenContainer,
            boxBackgroundColor = LocalColorScheme.current.onOliveGreen
        )

        BankName.BANK_MELAT -> BankDetails(
            image = painterResource(Res.drawable.bank_melat),
            name = stringResource(TextKey.bank_melat),
            color = LocalColorScheme.current.rosewood,
            backgroundColor = LocalColorScheme.current.rosewoodContainer,
            boxBackgroundColor = LocalColorScheme.current.onRosewood
        )

        BankName.BANK_MELLI -> BankDetails(
            image = painterResource(Res.drawable.bank_melli),
            name = stringResource(TextKey.bank_melli),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_PARSIAN -> BankDetails(
            image = painterResource(Res.drawable.bank_parsian),
            name = stringResource(TextKey.bank_parsian),
            color = LocalColorScheme.current.rosewood,
            backgroundColor = LocalColorScheme.current.rosewoodContainer,
            boxBackgroundColor = LocalColorScheme.current.onRosewood
        )

        // This is the only branch that uses the goldenBrown family. Removing this branch would
        // leave goldenBrown, goldenBrownContainer and onGoldenBrown unread in this function.
        BankName.BANK_PASARGAD -> BankDetails(
            image = painterResource(Res.drawable.bank_pasargad),
            name = stringResource(TextKey.bank_pasargad),
            color = LocalColorScheme.current.goldenBrown,
            backgroundColor = LocalColorScheme.current.goldenBrownContainer,
            boxBackgroundColor = LocalColorScheme.current.onGoldenBrown
        )

        // Uses the oliveGreen family, which most branches share after navyBlue and rosewood.
        BankName.BANK_POST_BANK -> BankDetails(
            image = painterResource(Res.drawable.bank_post_bank),
            name = stringResource(TextKey.bank_post_bank),
            color = LocalColorScheme.current.oliveGreen,
            backgroundColor = LocalColorScheme.current.oliveGreenContainer,
            boxBackgroundColor = LocalColorScheme.current.onOliveGreen
        )

        BankName.BANK_REFAH -> BankDetails(
            image = painterResource(Res.drawable.bank_refah),
            name = stringResource(TextKey.bank_refah),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_RESALAT -> BankDetails(
            image = painterResource(Res.drawable.bank_resalat),
            name = stringResource(TextKey.bank_resalat),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_SADERAT -> BankDetails(
            image = painterResource(Res.drawable.bank_saderat),
            name = stringResource(TextKey.bank_saderat),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_SAMAN -> BankDetails(
            image = painterResource(Res.drawable.bank_saman),
            name = stringResource(TextKey.bank_saman),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_SANAT_MAADAN -> BankDetails(
            image = painterResource(Res.drawable.bank_sanat_maadan),
            name = stringResource(TextKey.bank_sanat_maadan),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_SARMAYE -> BankDetails(
            image = painterResource(Res.drawable.bank_sarmaye),
            name = stringResource(TextKey.bank_sarmaye),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_SEPAH -> BankDetails(
            image = painterResource(Res.drawable.bank_sepah),
            name = stringResource(TextKey.bank_sepah),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_SHAHR -> BankDetails(
            image = painterResource(Res.drawable.bank_shahr),
            name = stringResource(TextKey.bank_shahr),
            color = LocalColorScheme.current.rosewood,
            backgroundColor = LocalColorScheme.current.rosewoodContainer,
            boxBackgroundColor = LocalColorScheme.current.onRosewood
        )

        BankName.BANK_SINA -> BankDetails(
            image = painterResource(Res.drawable.bank_sina),
            name = stringResource(TextKey.bank_sina),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        BankName.BANK_TEJARAT -> BankDetails(
            image = painterResource(Res.drawable.bank_tejarat),
            name = stringResource(TextKey.bank_tejarat),
            color = LocalColorScheme.current.navyBlue,
            backgroundColor = LocalColorScheme.current.navyBlueContainer,
            boxBackgroundColor = LocalColorScheme.current.onNavyBlue
        )

        // The drawable and the TextKey use the same suffix as the enum constant. A renamed
        // constant needs both resource names changed to match.
        BankName.BANK_TOSEE_SADERAT -> BankDetails(
            image = painterResource(Res.drawable.bank_tosee_saderat),
            name = stringResource(TextKey.bank_tosee_saderat),
            color = LocalColorScheme.current.oliveGreen,
            backgroundColor = LocalColorScheme.current.oliveGreenContainer,
            boxBackgroundColor = LocalColorScheme.current.onOliveGreen
        )

        BankName.BANK_TOSEE_TAAVON -> BankDetails(
            image = painterResource(Res.drawable.bank_tosee_taavon),
            name = stringResource(TextKey.bank_tosee_taavon),
            color = LocalColorScheme.current.oliveGreen,
            backgroundColor = LocalColorScheme.current.oliveGreenContainer,
            boxBackgroundColor = LocalColorScheme.current.onOliveGreen
        )

        // The fallback entry uses the bank_other drawable with the generic TextKey.other label and
        // the MaterialTheme primary triple. Any bank without its own constant is shown with these
        // details.
        BankName.BANK_OTHERS -> BankDetails(
            image = painterResource(Res.drawable.bank_other),
            name = stringResource(TextKey.other),
            color = MaterialTheme.colorScheme.primary,
            backgroundColor = MaterialTheme.colorScheme.primaryContainer,
            boxBackgroundColor = MaterialTheme.colorScheme.onPrimary
        )

    }
}
