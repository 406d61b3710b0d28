package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Type-safe Ktor resource routes. Each nested resource keeps a link to its
 * parent, so its full path is built from the parent's path.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {

    /**
     * Default parent lets User() resolve to /api/v1/user.
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {
        
        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {
            
            @Serializable
            @Resource("backup")
            class Backup(val parent: Business = Business()) {
                
                /**
                 * With all defaults this resolves to /api/v1/user/business/backup/restore_backup;
                 * a different version must be passed through the whole parent chain.
                 */
                @Serializable
                @Resource("restore_backup")
                class RestoreBackup(val parent: Backup = Backup())
                
                @Serializable
                @Resource("user_backup")
                class UserBackup(val parent: Backup = Backup())
            }
            
            /**
             * Nested under Business rather than Backup, so its path is
             * /api/v1/user/business/business_data_archive_export_excel.
             */
            @Serializable
            @Resource("business_data_archive_export_excel")
            class BusinessDataArchiveExportExcel(val parent: Business = Business())
        }
    }
    
}
