/*
 * Adapter base for one row layout: subclasses build holders in viewHolder and fill each row's
 * binding in convert, while data is replaced, extended or cleared through the three list methods.
 */
package com.briratra.cleanwallpaperapp.base

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** One view type; rows are bound through [convert]. [context] is the RecyclerView's. */
abstract class BaseRVAdapter<T, VB : ViewBinding> : RecyclerView.Adapter<BaseViewHolder<VB>>() {

    val data = ArrayList<T>()

    lateinit var context: Context

    abstract fun viewHolder(parent: ViewGroup): BaseViewHolder<VB>

    abstract fun convert(binding: VB, item: T, position: Int)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = viewHolder(parent)

    override fun onBindViewHolder(holder: BaseViewHolder<VB>, position: Int) =
        convert(holder.binding, data[position], position)

    override fun getItemCount() = data.size

    fun setupData(list: List<T>) {
        // Copying first lets setupData(data) work; without it, clearing data would also empty the
        // list about to be added.
        val items = list.toList()
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun addMoreData(list: List<T>) {
        val start = data.size
        data.addAll(list)
        // Only the new rows are announced: adding 10 rows to 20 existing ones notifies positions
        // 20 to 29.
        notifyItemRangeInserted(start, list.size)
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }
}
