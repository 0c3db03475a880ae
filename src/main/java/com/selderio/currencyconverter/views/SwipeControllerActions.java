package com.selderio.currencyconverter.views;

/**
 * What a tap on a row's swiped-out button does.
 */
public interface SwipeControllerActions {
    void onRightClicked(int position);
}
