// Stand-in for the positioning device's SDK (not served by any registry): see XnSupport.
package com.xinuo.support;

import com.xinuo.xnapi.common.model.Location;

public interface OnLocationChangedListener {
    void onLocationChanged(Location location);
}
