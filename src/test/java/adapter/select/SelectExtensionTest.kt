/*
 * Checks selection on a FastAdapter through its select extension: two items are added, the one at
 * position 1 is selected and then deselected, and the selected set is read back through each
 * item's model.
 */
package adapter.select

import adapter.model.AbstractModelItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectExtensionTest {

    /**
     * Minimal item for the adapter; its model is the name string, which the assertions compare.
     */
    class NameItem(name: String) : AbstractModelItem<String, RecyclerView.ViewHolder>(name) {
        override val type = 1
        override val layoutRes = android.R.layout.simple_list_item_1
        override fun getViewHolder(v: View) = object : RecyclerView.ViewHolder(v) {}
    }

    @Test
    fun selectsAndDeselectsItemsOfAFastAdapter() {
        val items = ItemAdapter<NameItem>()
        val fastAdapter = FastAdapter.with(items)
        items.add(NameItem("a"), NameItem("b"))

        // Position 1 is the second item added, "b".
        fastAdapter.selectExtension { isSelectable = true; select(1) }
        assertEquals(listOf("b"), fastAdapter.selectExtension.selectedItems.map { it.model })

        fastAdapter.selectExtension.deselect(1)
        assertTrue(fastAdapter.selectExtension.selectedItems.isEmpty())
    }
}
