/*
 * Shows agreement text for an AgreementType. getIntent is the way to open it, and it stores the
 * type's name under TYPE_KEY.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R

class AgreementContentActivity : AppCompatActivity(R.layout.activity_agreement_content) {

    companion object {
        private const val TYPE_KEY = "type_key"

        /**
         * The enum goes in as its name, e.g. fuwu becomes the string "fuwu", so
         * AgreementType.valueOf can turn it back into the constant.
         */
        fun getIntent(context: Context, type: AgreementType): Intent =
            Intent(context, AgreementContentActivity::class.java).putExtra(TYPE_KEY, type.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fuwu is the only type, so the extra needs no switch yet.
        findViewById<TextView>(R.id.agreementText).setText(R.string.user_agreement)
    }
}
