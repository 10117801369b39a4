/*
 * Two-outcome callback; VisitorAdapter calls onConfirmed for VIP requests and onCancelled on
 * dismissal.
 */
package com.torsavex.addf.listener;

public interface ActionListener {
    void onConfirmed();
    void onCancelled();
}
