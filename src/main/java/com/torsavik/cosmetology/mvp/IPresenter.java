package com.torsavik.cosmetology.mvp;

/**
 * Presenter contract: a view is attached after the presenter is created and detached when the
 * view is destroyed.
 */
public interface IPresenter {

    void attachView(IView view);

    void detachView();

    IView getView();
}
