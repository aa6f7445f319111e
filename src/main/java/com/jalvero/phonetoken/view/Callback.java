package com.jalvero.phonetoken.view;

public interface Callback {
    /**
     * Called once the user confirms. It takes no arguments and returns nothing, so any data
     * travels through the implementer.
     */
    public void onConfirm();
}
