/*
 * Plain holder of four optional fields, each defaulting to null.
 */
package com.ixtenix.fulllivetool.bean

data class FunAuthItem(
    val intro: String? = null,
    val show: Int? = null,
    val alias: String? = null,
    val title: String? = null,
)
