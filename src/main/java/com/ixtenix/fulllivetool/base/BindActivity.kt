/*
 * Base activity that builds a ViewBinding once in onCreate and uses its root as the content view,
 * exposing it to subclasses through the read-only binding property.
 */
package com.ixtenix.fulllivetool.base

import android.os.Bundle
import androidx.viewbinding.ViewBinding

abstract class BindActivity<T : ViewBinding> : BaseActivity() {
    /**
     * Set only in onCreate, so reading binding before super.onCreate of this class has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: T
    protected val binding
        get() = _binding

    /**
     * Called exactly once per onCreate, after super.onCreate and before setContentView, typically
     * returning an inflated binding for this activity's layout.
     */
    abstract fun getViewBinding() : T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = getViewBinding()
        setContentView(_binding.root)
    }
}
