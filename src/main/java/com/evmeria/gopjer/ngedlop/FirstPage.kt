/*
 * Declares the activity that SplashScreen opens; it adds nothing to AppCompatActivity.
 */
package com.evmeria.gopjer.ngedlop

import androidx.appcompat.app.AppCompatActivity

class FirstPage : AppCompatActivity()
