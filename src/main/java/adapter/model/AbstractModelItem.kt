package adapter.model

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IModelItem as ModelItem
import com.mikepenz.fastadapter.items.AbstractItem as AbstractAdapterItem

/**
 * The model is a var, so a bound item can be given a new model without building a new item.
 */
abstract class AbstractModelItem<Model, VH : RecyclerView.ViewHolder>(
	override var model: Model
) : AbstractAdapterItem<VH>(), ModelItem<Model, VH>
