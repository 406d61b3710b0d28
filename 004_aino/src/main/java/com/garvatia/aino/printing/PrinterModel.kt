/*
 * Catalogues printer models as an enum that carries each model's head, DPI, paper and protocol
 * data, and derives from it the settings the printing code checks against. Nullable constructor
 * values for language and interfaces are resolved when the entry is built, falling back to the
 * model's PhomemoProtocol and then to generic defaults. printableWidth is the common rule behind
 * options(), which builds a model's default ThermalOptions, and behind validate(), which rejects
 * options that disagree with the model. validateHeight applies length limits in dots, and the
 * companion indexes entries by brand and by constant name.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.TextKey
import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

/**
 * Reusable interface sets for entries; wired is also the fallback when neither the entry nor its
 * Phomemo protocol names interfaces, and expressions such as wired + BLUETOOTH build new sets from
 * it.
 */
private val wired = setOf(PrinterInterface.USB, PrinterInterface.SERIAL, PrinterInterface.TCP)
private val mobile = setOf(PrinterInterface.USB, PrinterInterface.SERIAL, PrinterInterface.BLUETOOTH)
private val usbBluetooth = setOf(PrinterInterface.USB, PrinterInterface.BLUETOOTH)

/**
 * language and interfaces are plain constructor parameters that are resolved into non-null
 * properties below. minPaperMm and maxPaperMm default to defaultPaperMm, so a model accepts a
 * single paper width unless its entry widens the range. paper58Dots fixes the width used on 58 mm
 * paper.
 */
@Serializable
enum class PrinterModel(
    val brand: PrinterBrand,
    val displayName: String,
    val dpi: Int,
    val headDots: Int,
    val defaultPaperMm: Int,
    language: ThermalLanguage? = null,
    interfaces: Set<PrinterInterface>? = null,
    val hasCutter: Boolean = false,
    val minPaperMm: Int = defaultPaperMm,
    val maxPaperMm: Int = defaultPaperMm,
    val paper58Dots: Int? = null,
    val driverOnly: Boolean = false,
    val phomemo: PhomemoProtocol? = null,
) {
    // Positional order is brand, display name, dpi, headDots, defaultPaperMm; Phomemo entries
    // leave language and interfaces null, so both come from their protocol.
    PHOMEMO_M221(PrinterBrand.PHOMEMO, "M221", 203, 576, 75, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M_SERIES)),
    PHOMEMO_M110(PrinterBrand.PHOMEMO, "M110", 203, 384, 50, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M110)),
    PHOMEMO_M110S(PrinterBrand.PHOMEMO, "M110S", 203, 384, 50, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M110, true)),
    PHOMEMO_M120(PrinterBrand.PHOMEMO, "M120", 203, 384, 50, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M110)),
    PHOMEMO_M200(PrinterBrand.PHOMEMO, "M200", 203, 608, 75, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M_SERIES)),
    PHOMEMO_M220(PrinterBrand.PHOMEMO, "M220", 203, 576, 75, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M110, true)),
    PHOMEMO_M250(PrinterBrand.PHOMEMO, "M250", 203, 576, 75, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M_SERIES)),
    PHOMEMO_M260(PrinterBrand.PHOMEMO, "M260", 203, 576, 75, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M_SERIES)),
    PHOMEMO_M02(PrinterBrand.PHOMEMO, "M02", 203, 384, 53, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M02)),
    PHOMEMO_M02S(PrinterBrand.PHOMEMO, "M02S", 300, 624, 53, minPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.M02)),
    PHOMEMO_M02X(PrinterBrand.PHOMEMO, "M02X", 203, 384, 53, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M02X)),
    PHOMEMO_M02_PRO(PrinterBrand.PHOMEMO, "M02 Pro", 300, 624, 53, minPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.M02)),
    PHOMEMO_M03(PrinterBrand.PHOMEMO, "M03", 203, 432, 53, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M_SERIES)),
    PHOMEMO_T02(PrinterBrand.PHOMEMO, "T02 / T02E / Q02E / C02E", 203, 384, 53, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.M_SERIES)),
    PHOMEMO_M04S(PrinterBrand.PHOMEMO, "M04S", 300, 1232, 80, minPaperMm = 20, maxPaperMm = 110, phomemo = PhomemoProtocol(PhomemoFamily.M04)),
    PHOMEMO_M04AS(PrinterBrand.PHOMEMO, "M04AS", 300, 1232, 80, minPaperMm = 20, maxPaperMm = 110, phomemo = PhomemoProtocol(PhomemoFamily.M04)),
    PHOMEMO_D30(PrinterBrand.PHOMEMO, "D30", 203, 120, 12, minPaperMm = 12, maxPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.D_SERIES)),
    PHOMEMO_D30S(PrinterBrand.PHOMEMO, "D30S", 203, 120, 12, minPaperMm = 12, maxPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.D_SERIES)),
    PHOMEMO_D35(PrinterBrand.PHOMEMO, "D35", 203, 120, 12, minPaperMm = 12, maxPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.D_SERIES)),
    PHOMEMO_D50(PrinterBrand.PHOMEMO, "D50", 203, 120, 12, minPaperMm = 12, maxPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.D_SERIES)),
    PHOMEMO_D110(PrinterBrand.PHOMEMO, "D110", 203, 120, 12, minPaperMm = 12, maxPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.D_SERIES)),
    PHOMEMO_Q30(PrinterBrand.PHOMEMO, "Q30", 203, 120, 12, minPaperMm = 12, maxPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.D_SERIES)),
    PHOMEMO_Q30S(PrinterBrand.PHOMEMO, "Q30S", 203, 120, 12, minPaperMm = 12, maxPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.D_SERIES)),
    PHOMEMO_Q31(PrinterBrand.PHOMEMO, "Q31", 203, 120, 12, minPaperMm = 12, maxPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.D_SERIES)),
    PHOMEMO_Q32(PrinterBrand.PHOMEMO, "Q32", 203, 120, 12, minPaperMm = 12, maxPaperMm = 15, phomemo = PhomemoProtocol(PhomemoFamily.D_SERIES)),
    PHOMEMO_P12(PrinterBrand.PHOMEMO, "P12", 203, 96, 12, minPaperMm = 12, phomemo = PhomemoProtocol(PhomemoFamily.P12)),
    PHOMEMO_P12_PRO(PrinterBrand.PHOMEMO, "P12 Pro", 203, 96, 12, minPaperMm = 12, phomemo = PhomemoProtocol(PhomemoFamily.P12)),
    PHOMEMO_A30(PrinterBrand.PHOMEMO, "A30", 203, 120, 15, minPaperMm = 12, phomemo = PhomemoProtocol(PhomemoFamily.P12)),
    PHOMEMO_PM241(PrinterBrand.PHOMEMO, "PM-241", 203, 816, 104, minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.TSPL)),
    PHOMEMO_PM241_BT(PrinterBrand.PHOMEMO, "PM-241-BT", 203, 816, 104, interfaces = setOf(PrinterInterface.USB, PrinterInterface.SERIAL, PrinterInterface.BLUETOOTH), minPaperMm = 20, phomemo = PhomemoProtocol(PhomemoFamily.TSPL)),
    PHOMEMO_OTHER(PrinterBrand.PHOMEMO, "Other", 203, 576, 80, minPaperMm = 20, maxPaperMm = 150, driverOnly = true, phomemo = PhomemoProtocol(PhomemoFamily.DRIVER)),

    BIXOLON_SRP350III(PrinterBrand.BIXOLON, "SRP-350III", 180, 512, 80, hasCutter = true),
    BIXOLON_SRP352III(PrinterBrand.BIXOLON, "SRP-352III", 203, 576, 80, hasCutter = true),
    BIXOLON_SRP350V(PrinterBrand.BIXOLON, "SRP-350V", 180, 512, 80, hasCutter = true),
    BIXOLON_SRP352V(PrinterBrand.BIXOLON, "SRP-352V", 203, 576, 80, hasCutter = true),
    BIXOLON_SRP330II(PrinterBrand.BIXOLON, "SRP-330II", 180, 512, 80, hasCutter = true),
    BIXOLON_SRP332II(PrinterBrand.BIXOLON, "SRP-332II", 203, 576, 80, hasCutter = true),
    BIXOLON_SRP330III(PrinterBrand.BIXOLON, "SRP-330III", 180, 512, 80, hasCutter = true),
    BIXOLON_SRP332III(PrinterBrand.BIXOLON, "SRP-332III", 203, 576, 80, hasCutter = true),
    BIXOLON_SRPE300(PrinterBrand.BIXOLON, "SRP-E300", 180, 512, 80, hasCutter = true),
    BIXOLON_SRPE302(PrinterBrand.BIXOLON, "SRP-E302", 203, 576, 80, hasCutter = true),
    BIXOLON_DX220(PrinterBrand.BIXOLON, "SLP-DX220", 203, 432, 60, ThermalLanguage.ZPL, wired + PrinterInterface.BLUETOOTH, minPaperMm = 15),
    BIXOLON_DX223(PrinterBrand.BIXOLON, "SLP-DX223", 300, 672, 60, ThermalLanguage.ZPL, wired + PrinterInterface.BLUETOOTH, minPaperMm = 15),
    BIXOLON_TX400(PrinterBrand.BIXOLON, "SLP-TX400", 203, 864, 112, ThermalLanguage.ZPL, minPaperMm = 25),
    BIXOLON_TX403(PrinterBrand.BIXOLON, "SLP-TX403", 300, 1248, 112, ThermalLanguage.ZPL, minPaperMm = 25),
    BIXOLON_XD540D(PrinterBrand.BIXOLON, "XD5-40d", 203, 864, 112, ThermalLanguage.ZPL, wired + PrinterInterface.BLUETOOTH, minPaperMm = 15, maxPaperMm = 118),
    BIXOLON_XD543D(PrinterBrand.BIXOLON, "XD5-43d", 300, 1248, 112, ThermalLanguage.ZPL, wired + PrinterInterface.BLUETOOTH, minPaperMm = 15, maxPaperMm = 118),
    BIXOLON_XD540T(PrinterBrand.BIXOLON, "XD5-40t", 203, 864, 112, ThermalLanguage.ZPL, wired + PrinterInterface.BLUETOOTH, minPaperMm = 15, maxPaperMm = 118),
    BIXOLON_XD543T(PrinterBrand.BIXOLON, "XD5-43t", 300, 1248, 112, ThermalLanguage.ZPL, wired + PrinterInterface.BLUETOOTH, minPaperMm = 15, maxPaperMm = 118),
    BIXOLON_OTHER(PrinterBrand.BIXOLON, "Other", 203, 576, 80, driverOnly = true),

    RONGTA_RP80(PrinterBrand.RONGTA, "RP80", 203, 576, 80, interfaces = wired + PrinterInterface.BLUETOOTH, hasCutter = true, paper58Dots = 384),
    RONGTA_RP330(PrinterBrand.RONGTA, "RP330", 203, 576, 80, hasCutter = true, paper58Dots = 384),
    RONGTA_RP331(PrinterBrand.RONGTA, "RP331", 203, 576, 80, hasCutter = true, paper58Dots = 384),
    RONGTA_RP331A(PrinterBrand.RONGTA, "RP331A", 203, 576, 80, hasCutter = true, paper58Dots = 384),
    RONGTA_RP332(PrinterBrand.RONGTA, "RP332", 203, 576, 80, hasCutter = true, paper58Dots = 384),
    RONGTA_RP332A(PrinterBrand.RONGTA, "RP332A", 203, 576, 80, hasCutter = true, paper58Dots = 384),
    RONGTA_RP58A(PrinterBrand.RONGTA, "RP58A", 203, 384, 58, interfaces = usbBluetooth),
    RONGTA_RP58E(PrinterBrand.RONGTA, "RP58E", 203, 384, 58, interfaces = setOf(PrinterInterface.USB, PrinterInterface.SERIAL)),
    RONGTA_RPP02N(PrinterBrand.RONGTA, "RPP02N", 203, 384, 58, interfaces = mobile, minPaperMm = 56),
    RONGTA_RP420_104(PrinterBrand.RONGTA, "RP420 · 104 mm", 203, 832, 112, ThermalLanguage.TSPL, usbBluetooth, minPaperMm = 27),
    RONGTA_RP420_108(PrinterBrand.RONGTA, "RP420 · 108 mm", 203, 864, 112, ThermalLanguage.TSPL, usbBluetooth, minPaperMm = 38, maxPaperMm = 120),
    RONGTA_OTHER(PrinterBrand.RONGTA, "Other", 203, 576, 80, driverOnly = true),

    WOOSIM_R240(PrinterBrand.WOOSIM, "WSP-R240", 203, 384, 58, ThermalLanguage.ESC_POS_COLUMN, setOf(PrinterInterface.SERIAL, PrinterInterface.BLUETOOTH)),
    WOOSIM_R241(PrinterBrand.WOOSIM, "WSP-R241", 203, 384, 58, ThermalLanguage.ESC_POS_COLUMN, usbBluetooth),
    WOOSIM_R341(PrinterBrand.WOOSIM, "WSP-R341", 203, 576, 80, ThermalLanguage.ESC_POS_COLUMN, mobile),
    WOOSIM_I350(PrinterBrand.WOOSIM, "WSP-i350", 203, 576, 80, ThermalLanguage.ESC_POS_COLUMN, mobile + PrinterInterface.TCP),
    WOOSIM_I450(PrinterBrand.WOOSIM, "WSP-i450", 203, 832, 113, ThermalLanguage.ESC_POS_COLUMN, mobile + PrinterInterface.TCP),
    WOOSIM_OTHER(PrinterBrand.WOOSIM, "Other", 203, 576, 80, driverOnly = true),

    MUNBYN_ITPP047(PrinterBrand.MUNBYN, "ITPP047 · 203 DPI / 576 dots", 203, 576, 80, interfaces = wired + PrinterInterface.BLUETOOTH, hasCutter = true),
    MUNBYN_ITPP068(PrinterBrand.MUNBYN, "ITPP068 · 203 DPI / 576 dots", 203, 576, 80, hasCutter = true),
    MUNBYN_ITPP941(PrinterBrand.MUNBYN, "ITPP941 / ITPP941U · 203 DPI", 203, 864, 110, ThermalLanguage.TSPL, setOf(PrinterInterface.USB), minPaperMm = 40),
    MUNBYN_ITPP941B(PrinterBrand.MUNBYN, "ITPP941B · 203 DPI", 203, 864, 110, ThermalLanguage.TSPL, setOf(PrinterInterface.USB), minPaperMm = 40),
    MUNBYN_ITPP941AP(PrinterBrand.MUNBYN, "ITPP941AP / RW401AP · AirPrint", 203, 864, 110, driverOnly = true),
    MUNBYN_OTHER(PrinterBrand.MUNBYN, "Other", 203, 576, 80, driverOnly = true),

    ZEC_ZP300(PrinterBrand.ZEC, "ZP300"),
    ZEC_230UE(PrinterBrand.ZEC, "230UE"),
    ZEC_230US(PrinterBrand.ZEC, "230US"),
    ZEC_260EN(PrinterBrand.ZEC, "260EN"),
    ZEC_B200H(PrinterBrand.ZEC, "B200H"),
    ZEC_C200L(PrinterBrand.ZEC, "C200L"),
    ZEC_G200H(PrinterBrand.ZEC, "G200H"),
    ZEC_MINI(PrinterBrand.ZEC, "Mini"),
    ZEC_MINI_E(PrinterBrand.ZEC, "Mini E"),
    ZEC_N200H(PrinterBrand.ZEC, "N200H"),
    ZEC_N260K(PrinterBrand.ZEC, "N260K"),
    ZEC_N260L(PrinterBrand.ZEC, "N260L"),
    ZEC_Q260NK(PrinterBrand.ZEC, "Q260NK"),
    ZEC_T260E(PrinterBrand.ZEC, "T260E"),
    ZEC_W200H(PrinterBrand.ZEC, "W200H"),
    ZEC_ZP260(PrinterBrand.ZEC, "ZP260"),
    ZEC_ZP310(PrinterBrand.ZEC, "ZP310"),
    ZEC_ZP330(PrinterBrand.ZEC, "ZP330"),
    ZEC_ZP200(PrinterBrand.ZEC, "ZP200"),
    ZEC_ZP400E(PrinterBrand.ZEC, "ZP400E"),
    ZEC_ZP400H(PrinterBrand.ZEC, "ZP400H"),
    ZEC_OTHER(PrinterBrand.ZEC, "Other"),

    MEVA_TP_UN(PrinterBrand.MEVA, "TP-UN"),
    MEVA_TP_UNW(PrinterBrand.MEVA, "TP-UNW"),
    MEVA_TP_UN_PRO(PrinterBrand.MEVA, "TP-UN Pro"),
    MEVA_TP_UNW_PRO(PrinterBrand.MEVA, "TP-UNW Pro"),
    MEVA_TP_U1(PrinterBrand.MEVA, "TP-U1"),
    MEVA_TP_1000(PrinterBrand.MEVA, "TP-1000"),
    MEVA_TP_1000W(PrinterBrand.MEVA, "TP-1000W"),
    MEVA_TP_1200(PrinterBrand.MEVA, "TP-1200"),
    MEVA_TP_PREMIUM1(PrinterBrand.MEVA, "TP-Premium1"),
    MEVA_TP_PREMIUM2(PrinterBrand.MEVA, "TP-Premium2"),
    MEVA_MBP_1000(PrinterBrand.MEVA, "MBP-1000"),
    MEVA_MBP_1100(PrinterBrand.MEVA, "MBP-1100"),
    MEVA_MBP_1100P(PrinterBrand.MEVA, "MBP-1100P"),
    MEVA_MBP_P500(PrinterBrand.MEVA, "MBP-P500"),
    MEVA_MBP_4200(PrinterBrand.MEVA, "MBP-4200"),
    MEVA_MBP_4210(PrinterBrand.MEVA, "MBP-4210"),
    MEVA_MBP_4250(PrinterBrand.MEVA, "MBP-4250"),
    MEVA_MBP_4300(PrinterBrand.MEVA, "MBP-4300"),
    MEVA_MBP_4350(PrinterBrand.MEVA, "MBP-4350"),
    MEVA_OTHER(PrinterBrand.MEVA, "Other"),

    ATOM_S300(PrinterBrand.ATOM, "S300"),
    ATOM_S300I(PrinterBrand.ATOM, "S300i"),
    ATOM_A300(PrinterBrand.ATOM, "A300"),
    ATOM_A300I(PrinterBrand.ATOM, "A300i"),
    ATOM_Z80(PrinterBrand.ATOM, "Z80"),
    ATOM_Z90(PrinterBrand.ATOM, "Z90"),
    ATOM_ZX300(PrinterBrand.ATOM, "ZX300"),
    ATOM_1524(PrinterBrand.ATOM, "1524"),
    ATOM_OTHER(PrinterBrand.ATOM, "Other"),
    ;

    // Driver-only model without raw interfaces.
    constructor(brand: PrinterBrand, displayName: String) : this(
        brand, displayName, 203, 576, 80, interfaces = emptySet(), driverOnly = true,
    )

    // Explicit values win, then the Phomemo protocol's, then the generic defaults.
    val language: ThermalLanguage = language ?: phomemo?.language ?: ThermalLanguage.ESC_POS_RASTER

    // Resolved the same way as language; the two-argument constructor passes emptySet rather than
    // null, so those driver-only models end with no interfaces instead of falling back to wired.
    val interfaces: Set<PrinterInterface> = interfaces ?: phomemo?.interfaces ?: wired

    // A model without a Phomemo protocol compares null with true, so it counts as raw-capable
    // unless it is driver-only.
    val supportsRawQueue: Boolean
        get() = !driverOnly && phomemo?.bleOnly != true

    // True for the five Woosim entries with raw interfaces; WOOSIM_OTHER is driver-only and gets
    // false.
    val softwareFlowControlOnly: Boolean
        get() = brand == PrinterBrand.WOOSIM && !driverOnly

    val preferredInterface: PrinterInterface
        get() = when {
            // Decided by the resolved language, so it applies to any model whose protocol supplies
            // PHOMEMO.
            language == ThermalLanguage.PHOMEMO -> PrinterInterface.BLE
            // RONGTA_RPP02N is the only model outside Woosim that is sent to classic Bluetooth;
            // all remaining models default to USB.
            brand == PrinterBrand.WOOSIM || this == RONGTA_RPP02N -> PrinterInterface.BLUETOOTH
            else -> PrinterInterface.USB
        }

    // Every brand except GENERIC has exactly one entry named Other, listed last in its group. The
    // test compares the display name, so renaming that text changes the result.
    val isOther: Boolean get() = displayName == "Other"

    // False for models with no Phomemo protocol.
    val narrow: Boolean get() = phomemo?.narrow == true

    // A stored list computed once per entry: null means any width in minPaperMm..maxPaperMm is
    // allowed, and a list means only those widths. The cases are tried in order, so the M04 list
    // wins over the range case even though those models have min and max apart.
    val paperChoices: List<Int>? = when {
        driverOnly -> null
        phomemo?.family == PhomemoFamily.M04 -> listOf(53, 80, 110)
        // Keeps only the standard narrow widths that fall inside the model's range; a 12..15 mm
        // range gives [12, 14, 15].
        narrow -> listOf(12, 14, 15).filter { it <= maxPaperMm && minPaperMm <= it }
        // BIXOLON_DX220, which runs from 15 to 60 mm, lands here and gets null.
        minPaperMm != maxPaperMm -> null
        // RONGTA_RP330 gives [80, 58]: its default width plus the 58 mm width backed by
        // paper58Dots.
        paper58Dots != null -> listOf(defaultPaperMm, 58)
        else -> listOf(defaultPaperMm)
    }

    // Shortest label length in millimetres; only the two RP420 variants set more than 1 mm, and
    // validateHeight ignores this value for Phomemo models.
    val minHeightMm: Int
        get() = when (this) {
            RONGTA_RP420_104 -> 30
            RONGTA_RP420_108 -> 20
            else -> 1
        }

    // Longest print length in millimetres, or null for no limit.
    val maxHeightMm: Int?
        get() = when {
            // Phomemo models return here first, so none of them reach the labelPrinter case,
            // whatever their protocol's language.
            phomemo != null -> null
            this == MUNBYN_ITPP941 || this == MUNBYN_ITPP941B -> 300
            this == RONGTA_RP420_104 || this == RONGTA_RP420_108 -> 250
            this == BIXOLON_DX220 || this == BIXOLON_DX223 -> 2000
            // Covers the remaining ZPL or TSPL models, such as BIXOLON_TX400, where 1000 mm at 203
            // dpi is about 7992 dots.
            labelPrinter -> 1000
            else -> null
        }

    // Based on the resolved language, including a language supplied by a Phomemo protocol.
    val labelPrinter: Boolean
        get() = language == ThermalLanguage.ZPL || language == ThermalLanguage.TSPL

    // Head width in dots, unless the Phomemo protocol supplies its own value for this paper and
    // dpi; a null from the protocol also falls back to headDots.
    fun rasterWidth(paperMm: Int): Int =
        phomemo?.rasterWidth(headDots, paperMm, dpi) ?: headDots

    // Dot width usable on paperMm: the smaller of the raster width and the paper's physical width,
    // with a fixed override for 58 mm paper.
    fun printableWidth(paperMm: Int): Int {
        // The lambda runs only when the check fails, and it throws the localized exception itself,
        // so callers see that exception instead of IllegalArgumentException; validate and
        // validateHeight use the same pattern. RONGTA_RP330 accepts only 80 or 58, while
        // BIXOLON_DX220 accepts anything from 15 to 60.
        require(paperChoices?.contains(paperMm) ?: (paperMm in minPaperMm..maxPaperMm)) {
            throw LocalizedException(
                TextKey.unsupported_model_paper,
                emptyList(),
                "Unsupported paper width for this model",
            )
        }
        // RONGTA_RP330 on 58 mm returns 384, where the formula below would have given 464.
        if (paperMm == 58 && paper58Dots != null) return paper58Dots
        // Physical paper width in dots, rounded down to whole bytes.
        val physical = ((paperMm * dpi / 25.4).roundToInt() / 8) * 8
        // For BIXOLON_DX220 at 40 mm, 40 * 203 / 25.4 = 319.7, which rounds to 320 and stays below
        // its 432 head dots. At 60 mm the physical 480 exceeds the head, so 432 is returned.
        // BIXOLON_DX223 at 15 mm gives 177.2, which rounds to 177 and is floored to 176.
        return minOf(rasterWidth(paperMm), physical)
    }

    // Default settings at defaultPaperMm; language, dpi and width come from this model, so those
    // checks in validate hold for the result. M02-family Phomemo models get 8 feed dots and all
    // others get 32. The media is the protocol's first choice, or GAP when there is none.
    fun options(): ThermalOptions {
        val width = printableWidth(defaultPaperMm)
        return ThermalOptions(
            language = language,
            dpi = dpi,
            widthDots = width,
            paperWidthMm = defaultPaperMm,
            model = this,
            phomemoFeedDots = if (phomemo?.family == PhomemoFamily.M02) 8 else 32,
            phomemoMedia = phomemo?.mediaChoices?.first() ?: PhomemoMedia.GAP,
        )
    }

    // Checks run in a fixed order: language and dpi, then paper and width, then the cutter, then
    // the Phomemo protocol's own checks; the first failure throws.
    internal fun validate(options: ThermalOptions) {
        require(options.language == language && options.dpi == dpi) {
            throw LocalizedException(
                TextKey.printer_model_mismatch,
                emptyList(),
                "Printer model, protocol and DPI do not match",
            )
        }
        // Also rejects a paper width the model does not accept, before any width comparison.
        val modelWidth = printableWidth(options.paperWidthMm)
        // Phomemo models may print narrower than the model width, but others must match it
        // exactly; BIXOLON_DX220 on 60 mm needs exactly 432 dots.
        require(if (phomemo != null) options.widthDots <= modelWidth else options.widthDots == modelWidth) {
            throw LocalizedException(
                TextKey.model_width_mismatch,
                emptyList(),
                "Print width does not match this model and paper",
            )
        }
        // Cutting is allowed only on entries that set hasCutter.
        require(!options.cut || hasCutter) {
            throw LocalizedException(
                TextKey.auto_cut_unsupported,
                emptyList(),
                "This model profile does not support automatic cutting",
            )
        }
        // Skipped for models without a Phomemo protocol.
        phomemo?.validate(options)
    }

    // Checks an image height in dots against the model's length limits, which are given in
    // millimetres and converted at its dpi.
    internal fun validateHeight(dots: Int) {
        // Truncates rather than rounds. RONGTA_RP420_104 gives 30 * 203 / 25.4 = 239.76, so it
        // needs at least 239 dots. Most other non-Phomemo models need 7 dots at 203 dpi or 11 at
        // 300 dpi, and Phomemo models need just 1.
        val min = if (phomemo != null) 1 else (minHeightMm * dpi / 25.4).toInt()
        require(dots >= min) {
            throw LocalizedException(
                TextKey.label_too_short,
                emptyList(),
                "Image is shorter than this model's minimum label length",
            )
        }
        // Without an upper limit, validation ends here.
        val max = maxHeightMm ?: return
        val maxDots = (max * dpi / 25.4).roundToInt()
        // The limit is rounded and allows one extra dot: MUNBYN_ITPP941 at 300 mm and 203 dpi
        // gives 2397.6, which rounds to 2398, so up to 2399 dots pass.
        require(dots <= maxDots + 1) {
            throw LocalizedException(
                TextKey.print_too_long,
                emptyList(),
                "Image exceeds this model's maximum print length",
            )
        }
    }

    // The indexes are built once from entries when the companion initialises.
    companion object {
        /**
         * groupBy keeps declaration order within each brand.
         */
        private val byBrand = entries.groupBy { it.brand }
        private val byId = entries.associateBy { it.name }

        fun forBrand(brand: PrinterBrand): List<PrinterModel> =
            byBrand[brand].orEmpty()

        /**
         * First declared model of the brand, such as PHOMEMO_M221 or BIXOLON_SRP350III; null for
         * GENERIC, which has no models.
         */
        fun defaultFor(brand: PrinterBrand): PrinterModel? = forBrand(brand).firstOrNull()

        /**
         * Looks up by enum constant name, such as RONGTA_RP80, not by display name; unknown names
         * give null.
         */
        internal fun fromId(id: String): PrinterModel? = byId[id]
    }
}
