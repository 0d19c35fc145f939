package com.dorsalix.yishi.base;

/**
 * 同 BaseWorkerFragment（素材页使用这个名字）。
 */
public abstract class BaseFragment extends BaseWorkerFragment {
}
