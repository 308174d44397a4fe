package com.torsavik.cosmetology.mvp;

/**
 * Marker for the view side of MVP. BaseActivity implements it, so it declares no methods.
 */
public interface IView {
}
