// Stand-in for PickImage's EPickType (com.github.jrvansuita:PickImage, not served here): the sources the
// picker offers.
package com.vansuita.pickimage.enums;

public enum EPickType {
    GALLERY, CAMERA
}
