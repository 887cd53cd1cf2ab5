/*
 * Fills an about screen from the running package's own data rather than fixed text: the version
 * name, label and icon come from PackageManager, and a record-number label opens an external web
 * page when tapped.
 */
package com.elmemex.base

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity

class AboutActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about_base
    override fun isActionBar() = true
    override fun initView() {
        setTitleText(R.string.aboutUs)
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)

        findViewById<TextView>(R.id.version).text = packageInfo.versionName
        findViewById<TextView>(R.id.appName).text = applicationInfo.loadLabel(packageManager)
        findViewById<ImageView>(R.id.iv_icon).setImageDrawable(applicationInfo.loadIcon(packageManager))

        findViewById<TextView>(R.id.appBeiAn).apply {
            text = "粤ICP备19125317号-4A"
            setOnClickListener {
                val uri = Uri.parse("https://beian.miit.gov.cn/#/Integrated/recordQuery")
                // ACTION_VIEW with an https URI lets the system pick a browser to show the page.
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        }
    }
}
