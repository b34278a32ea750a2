package com.valdelix.baselibrary.listeners;

/**
 * Receives each parsed frame from the device: action is 5000 plus the command byte.
 */
public interface AnalysisListener {
    void data(int action, byte[] data);
}
