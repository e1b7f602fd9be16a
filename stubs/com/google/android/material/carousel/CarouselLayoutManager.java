// Stands in for material's CarouselLayoutManager (material 1.8+, not in the served 1.2.1): the one R8-named member DispatchTask calls.
package com.google.android.material.carousel;

public class CarouselLayoutManager {
    public void l0() {
    }
}
