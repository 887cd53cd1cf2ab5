/*
 * Shows the agreement prompt as soon as the screen is built; accepting it opens the home screen
 * and finishes this one.
 */
package com.elmemex.base

import android.content.Intent
import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.activity.HomeActivity

/**
 * First-run screen: shows the agreement; accepting it opens the home screen.
 */
class AgreementActivity : BaseActivity() {

    companion object {
        const val key = "AGREEMENT_KEY"
    }

    override fun getLayoutId() = R.layout.activity_agreement

    override fun initView() {
        AgreementDialog.showDialog(this) {
            startActivity(Intent(this, HomeActivity::class.java))
            // Finishing here takes the agreement screen off the back stack, so pressing back on
            // the home screen does not return to it.
            finish()
        }
    }
}
