package com.ixtenix.fulllivetool.utils

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The request/response envelope of the back end: AES/CBC/PKCS5Padding over UTF-8 JSON, Base64
 * without line breaks. Requests carry it as {"v": ...}; responses carry it in content.
 */
object AESCipher {
    private const val KEY = "fulllivetool2024"
    private const val IV = "0102030405060708"

    private fun cipher(mode: Int): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(KEY.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
    }

    @JvmStatic
    @Throws(Exception::class)
    fun aesEncryptString(content: String): String =
        Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(content.toByteArray()))

    @JvmStatic
    @Throws(Exception::class)
    fun aesDecryptString(content: String): String? =
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(content.trim())))
}
