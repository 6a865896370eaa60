/*
 * Kotlin accessors that fetch or create an adapter's SelectExtension, either as a property or by
 * running a setup block on it.
 */
package adapter.select

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.select.SelectExtension

@Suppress("UNCHECKED_CAST")
inline val <Item : IItem<out RecyclerView.ViewHolder>> FastAdapter<Item>.selectExtension: SelectExtension<Item>
	get() {
		SelectExtension.toString() // loads the companion object before the extension is looked up
		// The !! throws if no extension comes back, and the cast to Item is unchecked.
		return getOrCreateExtension(SelectExtension::class.java)!! as SelectExtension<Item>
	}

inline fun <Item : IItem<out RecyclerView.ViewHolder>> FastAdapter<Item>.selectExtension(
	block: (SelectExtension<Item>).() -> Unit
) {
	selectExtension.apply(block)
}
