// Stand-in for the IDE host's com.intellij.openapi.application.impl.ModalityStateEx, which openapi 7.0.3's
// ModalityState loads by name for NON_MODAL: the one modality state of a host without modal progress.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ModalityState;

public class ModalityStateEx extends ModalityState {
    public boolean dominates(ModalityState anotherState) {
        return false;
    }
}
