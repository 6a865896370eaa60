package adapter.select

import androidx.recyclerview.widget.RecyclerView
import adapter.extension.registry.ExtensionFactory
import fastadapter.buildinfo.AdapterItem
import fastadapter.buildinfo.FastAdapter

class SelectExtensionFactory : ExtensionFactory<SelectExtension<*>> {
	/**
	 * Never returns null. Every call builds a new SelectExtension for the given adapter.
	 */
	override fun create(fastAdapter: FastAdapter<out AdapterItem<out RecyclerView.ViewHolder>>): SelectExtension<*>? {
		return SelectExtension(fastAdapter)
	}

	/**
	 * This class is the key that ExtensionRegistry stores the factory under.
	 */
	override fun getExtensionClass(): Class<SelectExtension<*>> = SelectExtension::class.java
}
