package adapter.extension.registry

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IAdapterExtension as AdapterExtension
import com.mikepenz.fastadapter.IItem as AdapterItem
import com.mikepenz.fastadapter.FastAdapter

/**
 * Builds one kind of extension for a FastAdapter. ExtensionRegistry keys each factory by the class
 * that getExtensionClass returns.
 */
interface ExtensionFactory<T : AdapterExtension<out AdapterItem<out RecyclerView.ViewHolder>>> {
	/**
	 * May return null, and findExtension then returns null as well.
	 */
	fun create(fastAdapter: FastAdapter<out AdapterItem<out RecyclerView.ViewHolder>>): T?

	fun getExtensionClass(): Class<T>
}
