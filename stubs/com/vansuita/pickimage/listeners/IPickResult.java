// Stand-in for PickImage's IPickResult (com.github.jrvansuita:PickImage, not served here): what the
// hosting activity implements to get the picked image.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult result);
}
