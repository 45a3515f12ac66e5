/*
 * Models a conversion outcome: an output path, a progress update with a message, or an error.
 */
package com.ixtenix.fulllivetool.utils

sealed class ConversionResult {
    data class Success(val outputPath: String) : ConversionResult()
    data class Progress(val progress: Int, val message: String) : ConversionResult()
    data class Error(val message: String) : ConversionResult()
}
