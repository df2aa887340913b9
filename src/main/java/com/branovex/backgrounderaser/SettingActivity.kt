package com.branovex.backgrounderaser

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.branovex.backgrounderaser.utils.SharePreferenceUtils
import com.branovex.backgrounderaser.utils.Utility

/**
 * Language choice. The list follows the index order Utility.setLocale maps: en, pt, vi, ru, fr,
 * ar, es, in.
 */
class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val lvLanguage = findViewById<ListView>(R.id.lvLanguage)
        lvLanguage.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            resources.getStringArray(R.array.languages))
        lvLanguage.setItemChecked(SharePreferenceUtils.getLanguageIndex(this), true)
        lvLanguage.setOnItemClickListener { _, _, position, _ ->
            SharePreferenceUtils.saveLanguageIndex(this, position)
            // Without this the device language would replace the choice on every start.
            SharePreferenceUtils.setFirstRun(this, false)
            Utility.setLocale(this)
        }
    }
}
