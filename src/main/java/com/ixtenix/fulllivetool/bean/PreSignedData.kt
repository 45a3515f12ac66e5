/*
 * Holds one object name string, empty by default.
 */
package com.ixtenix.fulllivetool.bean

data class PreSignedData(var objectName: String = "")
