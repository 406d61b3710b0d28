/*
 * Lists currencies with the number of decimal places their amounts use, such as IRR 0 and KWD 3.
 */
package com.garvatia.aino.data.model

@Suppress("unused")
enum class Currency(val decimalPlace: Int) {
    IRR(0),
    IRT(0),
    IQD(3),
    AFN(2),
    USD(2),
    EUR(2),
    AED(2),
    TRY(2),
    OMR(3),
    QAR(2),
    KWD(3),
    RUB(2),
    CNY(2),
    GBP(2),
    JPY(0)
}
