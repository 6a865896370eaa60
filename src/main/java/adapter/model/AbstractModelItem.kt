/*
 * Base list item that carries a mutable model value, combining AbstractItem with the IModelItem
 * contract.
 */
package adapter.model

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IModelItem
import com.mikepenz.fastadapter.items.AbstractItem

abstract class AbstractModelItem<Model, VH : RecyclerView.ViewHolder>(
	override var model: Model
) : AbstractItem<VH>(), IModelItem<Model, VH>
