// Stand-in for the Kotlin Android Extensions synthetic view properties (the compiler plugin is gone
// from Kotlin 2): each property finds the view of that id in the layout fragment_home_new.
package kotlinx.android.synthetic.main.fragment_home_new

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.elmemex.weather.R
import com.elmemex.weather.wight.SimplePagerIndicator

/**
 * Uncached, and throws with no fragment view, where the plugin gave null.
 */
val Fragment.viewPage: ViewPager get() = requireView().findViewById(R.id.viewPage)
val Fragment.simplePagerIndicator: SimplePagerIndicator get() = requireView().findViewById(R.id.simplePagerIndicator)
val Fragment.add: View get() = requireView().findViewById(R.id.add)
