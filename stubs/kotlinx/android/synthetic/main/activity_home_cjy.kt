// Stand-in for the Kotlin Android Extensions synthetic view properties (the compiler plugin is gone
// from Kotlin 2): each property finds the view of that id in the layout activity_home_cjy.
package kotlinx.android.synthetic.main.activity_home_cjy

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.widget.NonSwipeableViewPager

/**
 * Looked up on every access, whereas the plugin cached each view.
 */
val Activity.viewPage: NonSwipeableViewPager get() = findViewById(R.id.viewPage)
val Activity.tableLayout: TabLayout get() = findViewById(R.id.tableLayout)
val Activity.barSetting: ImageView get() = findViewById(R.id.barSetting)
val Activity.tabBar: View get() = findViewById(R.id.tabBar)
val Activity.tabBarRoot: View get() = findViewById(R.id.tabBarRoot)
