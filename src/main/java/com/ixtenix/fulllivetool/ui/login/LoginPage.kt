/*
 * Lists the two pages the login dialog can show: main and QR scanning.
 */
package com.ixtenix.fulllivetool.ui.login

internal enum class LoginPage { Main, ScanQr }
