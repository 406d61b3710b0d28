/*
 * Wraps several product id requests in one serializable body, encoded as a JSON object under the
 * key "list".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductMultiIdRequest(val list: List<ProductIdRequest>)
