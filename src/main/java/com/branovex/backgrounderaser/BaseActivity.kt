package com.branovex.backgrounderaser

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of every screen.
 */
open class BaseActivity : AppCompatActivity()
