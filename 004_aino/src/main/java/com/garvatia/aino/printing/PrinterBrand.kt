/*
 * Printer brands with display labels; GENERIC has an empty label and no models.
 */
package com.garvatia.aino.printing

enum class PrinterBrand(val displayName: String) {
    GENERIC(""),
    PHOMEMO("Phomemo"),
    BIXOLON("Bixolon"),
    RONGTA("Rongta"),
    WOOSIM("Woosim"),
    MUNBYN("MUNBYN"),
    ZEC("ZEC"),
    MEVA("Meva"),
    ATOM("Atom")
}
