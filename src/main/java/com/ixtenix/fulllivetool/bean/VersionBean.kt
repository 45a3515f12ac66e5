/*
 * Version info; version and force default to 0, text fields to null.
 */
package com.ixtenix.fulllivetool.bean

data class VersionBean(
    var version: Int = 0,
    var force: Int? = 0,
    var content: String? = null,
    var name: String? = null,
    var url: String? = null
)
