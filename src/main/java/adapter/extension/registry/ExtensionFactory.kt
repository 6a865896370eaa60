/*
 * Builds one kind of adapter extension for a given FastAdapter and names that extension's class.
 */
package adapter.extension.registry

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IAdapterExtension
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter

interface ExtensionFactory<T : IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>> {
	/**
	 * Null means no extension was built.
	 */
	fun create(fastAdapter: FastAdapter<out IItem<out RecyclerView.ViewHolder>>): T?

	fun getExtensionClass(): Class<T>
}
