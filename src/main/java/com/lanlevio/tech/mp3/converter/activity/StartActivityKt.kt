/*
 * Holds a nullable SharedPrefs reference, assigned in StartActivity.onCreate.
 */
@file:JvmName("StartActivityKt")

package com.lanlevio.tech.mp3.converter.activity

import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs

var prefs: SharedPrefs? = null
