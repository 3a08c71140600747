/*
 * Shows category names in a RecyclerView and, on tap, opens the wallpaper list screen for that
 * category. viewHolder inflates a row binding, and convert fills in the name and wires the click
 * that packs the item into the launch extras.
 */
package com.briratra.cleanwallpaperapp.adapter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import com.briratra.cleanwallpaperapp.activity.ActivityWallpaperList2
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.base.BaseRVAdapter
import com.briratra.cleanwallpaperapp.base.BaseViewHolder
import com.briratra.cleanwallpaperapp.databinding.ItemCategoriesBinding
import com.briratra.cleanwallpaperapp.model.ModelCategories

class AdapterCategories : BaseRVAdapter<ModelCategories.Data, ItemCategoriesBinding>() {
    override fun viewHolder(parent: ViewGroup): BaseViewHolder<ItemCategoriesBinding> {
        // Inflated without attaching, since the RecyclerView adds the row itself.
        return ItemCategoriesBinding.inflate(LayoutInflater.from(parent.context), parent, false).run {
            BaseViewHolder(this)
        }
    }

    override fun convert(binding: ItemCategoriesBinding, item: ModelCategories.Data, position: Int) {
        val contxt = binding.root.context
        binding.categoriesName.text = item.name
        binding.root.setOnClickListener {
            val bundle = Bundle()
            // The whole item travels as a Serializable under "item", so ModelCategories.Data must
            // stay Serializable for this call to compile.
            bundle.putSerializable("item",item)
            // The list screen reads the kind to show from DATA.
            bundle.putString(ActivityWallpaperList2.DATA, item.name)
            // The toast uses the application context from App.instance, so it does not depend on
            // the row's context.
            Toast.makeText(App.instance.applicationContext, item.name, Toast.LENGTH_SHORT).show();
            val intent = Intent(contxt, ActivityWallpaperList2::class.java)
            intent.flags = 0
            intent.putExtras(bundle)
            contxt.startActivity(intent)


        }
    }

}
