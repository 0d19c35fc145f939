package com.dorsalix.yishi;

/**
 * Binding resource ids used by data binding.
 */
public class BR {
    /**
     * _all, id 0, stands for all bindable properties in change notifications.
     */
    public static final int _all = 0;
}
