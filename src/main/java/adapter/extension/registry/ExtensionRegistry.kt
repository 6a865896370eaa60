/*
 * Maps extension classes to the factories that build them, so an extension can be made for an
 * adapter by its class alone.
 */
package adapter.extension.registry

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IAdapterExtension
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter

object ExtensionRegistry {
	private val factories =
		LinkedHashMap<Class<out IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>>, ExtensionFactory<*>>()

	fun register(factory: ExtensionFactory<*>) {
		// A later factory for the same class replaces the earlier one.
		factories[factory.getExtensionClass()] = factory
	}

	fun findExtension(
		fastAdapter: FastAdapter<out IItem<out RecyclerView.ViewHolder>>,
		clazz: Class<out IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>>
	): IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>? {
		// Null if no factory is registered for clazz; otherwise the factory builds a new extension
		// on each call.
		return factories[clazz]?.create(fastAdapter)
	}

	inline fun <reified T : IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>> getExtension(
		fastAdapter: FastAdapter<out IItem<out RecyclerView.ViewHolder>>
	): IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>? {
		return findExtension(fastAdapter, T::class.java)
	}
}
