package com.galmerel.mbscommon

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

abstract class BaseBindingActivity<B : ViewBinding> : BaseActivity() {
    abstract fun createBindingInflater(): (LayoutInflater) -> B
    abstract fun setupViews(savedInstanceState: Bundle?)
    final override val layoutId: Int = 0          // The content view comes from the binding

    private var _binding: B? = null

    protected val binding: B
        get() = _binding as B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = createBindingInflater()(layoutInflater)
        setContentView(requireNotNull(_binding).root)
        setupViews(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }
}
