/*
 * Adapter base for mixed rows: setViewType picks each position's type, onCreateViewHolder takes
 * that entry of the list viewHolder returns, and convert binds the item with the type passed
 * along.
 */
package com.briratra.cleanwallpaperapp.base

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Several view types: [viewHolder] lists one holder per type, indexed by the type. [context] is the RecyclerView's. */
abstract class BaseMultipleAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val data = ArrayList<T>()

    lateinit var context: Context

    abstract fun viewHolder(parent: ViewGroup): ArrayList<RecyclerView.ViewHolder>

    abstract fun convert(viewHolder: RecyclerView.ViewHolder, item: T, position: Int, viewType: Int)

    abstract fun setViewType(position: Int): Int

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun getItemViewType(position: Int) = setViewType(position)

    /**
     * viewHolder builds every holder on each call and only the one at index viewType is kept, so
     * setViewType must return a value from 0 to the list size minus one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = viewHolder(parent)[viewType]

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        convert(holder, data[position], position, getItemViewType(position))

    override fun getItemCount() = data.size

    fun setupData(list: List<T>) {
        // Copying first lets setupData(data) work; without it, clearing data would also empty the
        // list about to be added.
        val items = list.toList()
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }
}
