/*
 * Closed set of twelve product tax categories, with OTHER as the catch-all entry.
 */
package com.garvatia.aino.data.model

enum class ProductTaxType {
    DRUGS,
    TOBACCO,
    MOBILE,
    HOME_APPLIANCES,
    VEHICLE_PARTS,
    PETROCHEMICALS,
    GOLD_AND_JEWELRY,
    TEXTILE_AND_CLOTHING,
    TOYS,
    LIVESTOCK_AND_MEAT,
    AGRICULTURAL_PRODUCTS,
    OTHER
}
