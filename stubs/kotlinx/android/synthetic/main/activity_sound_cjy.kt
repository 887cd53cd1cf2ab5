// Stand-in for the Kotlin Android Extensions synthetic view properties (the compiler plugin is gone
// from Kotlin 2): each property finds the view of that id in the layout activity_sound_cjy.
package kotlinx.android.synthetic.main.activity_sound_cjy

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.custom.DecibelView

/**
 * Looked up on each access; the plugin cached each view.
 */
val Activity.bannerFrameLayout: FrameLayout get() = findViewById(R.id.bannerFrameLayout)
val Activity.frameLayout: FrameLayout get() = findViewById(R.id.frameLayout)
val Activity.dbTv: TextView get() = findViewById(R.id.dbTv)
val Activity.dbView3: DecibelView get() = findViewById(R.id.dbView3)
