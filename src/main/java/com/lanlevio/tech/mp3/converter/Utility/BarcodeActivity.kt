/*
 * Declares an empty class with no members, constructor or behavior.
 */
package com.lanlevio.tech.mp3.converter.Utility

class BarcodeActivity
