package com.briratra.cleanwallpaperapp.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.briratra.cleanwallpaperapp.dialog.DialogProgress
import com.briratra.cleanwallpaperapp.network.MainViewModel
import java.lang.reflect.ParameterizedType

/**
 * Inflates the binding in onCreate and makes its root the content view. Without [inflate] the
 * binding class is the type argument the subclass gives, and its static inflate(LayoutInflater)
 * is called.
 */
abstract class BaseActivity<VB : ViewBinding>(
    private val inflate: ((LayoutInflater) -> VB)? = null
) : AppCompatActivity() {

    lateinit var binding: VB

    val viewModel: MainViewModel by lazy { ViewModelProvider(this).get(MainViewModel::class.java) }

    val loading: DialogProgress by lazy { DialogProgress(this) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate?.invoke(layoutInflater)
            ?: bindingClass(javaClass, BaseActivity::class.java)
                .getMethod("inflate", LayoutInflater::class.java)
                .invoke(null, layoutInflater) as VB
        setContentView(binding.root)
    }
}

/** The binding class that [cls] (or the superclass of it extending [base] directly) gives [base]. */
internal fun bindingClass(cls: Class<*>, base: Class<*>): Class<*> {
    var c: Class<*> = cls
    while (c.superclass != base) c = c.superclass
    return (c.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
}
