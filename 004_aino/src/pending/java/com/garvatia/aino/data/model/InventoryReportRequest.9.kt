package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * With no properties, this serializes to an empty JSON object.
 */
@Serializable
class InventoryReportRequest
