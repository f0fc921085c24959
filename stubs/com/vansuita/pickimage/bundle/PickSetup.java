// Stand-in for PickImage's PickSetup (com.github.jrvansuita:PickImage, not served here): the picker
// dialog's title, cancel text and sources.
package com.vansuita.pickimage.bundle;

import com.vansuita.pickimage.enums.EPickType;

public class PickSetup {
    private String title, cancelText;
    private EPickType[] pickTypes = {EPickType.GALLERY, EPickType.CAMERA};

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickSetup setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    // Flip and button orientation arrange the real dialog's icon buttons; this plain list has none.
    public PickSetup setFlip(boolean flip) {
        return this;
    }

    public PickSetup setButtonOrientation(int orientation) {
        return this;
    }

    // The caller asks for the library's own dialog (false), which is the only one here.
    public PickSetup setSystemDialog(boolean systemDialog) {
        return this;
    }

    public PickSetup setPickTypes(EPickType... pickTypes) {
        this.pickTypes = pickTypes;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getCancelText() {
        return cancelText;
    }

    public EPickType[] getPickTypes() {
        return pickTypes;
    }
}
