package com.bravaRa.view.imview;

/**
 * The pay screen as PayPresenter's view.
 */
public interface RyPayView {
}
