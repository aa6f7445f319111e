package com.jalvero.phonetoken.view;

public interface Callback {
    /**
     * Called when the progress circle's 30 s cycle ends. It takes no arguments and returns nothing, so any data
     * travels through the implementer.
     */
    public void onCycleEnd();
}
