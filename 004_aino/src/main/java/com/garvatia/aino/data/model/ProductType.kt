/*
 * Classifies each product as either a physical product or a service.
 */
package com.garvatia.aino.data.model

enum class ProductType {
    PRODUCT, SERVICE;
}
