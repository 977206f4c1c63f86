package com.evvivan.ruc.ui;

/**
 * Lets a fragment ask its host to refresh the list shown by another fragment.
 */
public interface InterFragmentCommunicator {

    void refreshList();
}
