package com.torsavik.cosmetology.mvp;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends IView> implements IPresenter{
    /**
     * A weak reference keeps the presenter from holding the view in memory.
     */
    private WeakReference actReference;

    @Override
    public void attachView(IView view) {
        actReference = new WeakReference(view);
    }

    /**
     * Presenter 销毁
     */
    @Override
    public void detachView() {
        if (actReference != null) {
            actReference.clear();
            actReference = null;
        }
    }
    @Override
    public V getView(){
        // Returns null before attachView, after detachView, and once the view has been garbage
        // collected.
        return actReference == null ? null : (V) actReference.get();
    }
}
