/*
 * Registry factory for SelectExtension: it builds a new SelectExtension bound to the given adapter
 * and reports SelectExtension as its key class.
 */
package adapter.select

import androidx.recyclerview.widget.RecyclerView
import adapter.extension.registry.ExtensionFactory
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.select.SelectExtension

class SelectExtensionFactory : ExtensionFactory<SelectExtension<*>> {
	override fun create(fastAdapter: FastAdapter<out IItem<out RecyclerView.ViewHolder>>): SelectExtension<*>? {
		// Never returns null.
		return SelectExtension(fastAdapter)
	}

	override fun getExtensionClass(): Class<SelectExtension<*>> = SelectExtension::class.java
}
