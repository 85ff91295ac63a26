// Stands in for the plate-recognition SDK's CoreSetup: the camera screen's settings, passed in its Intent (the code sets none)
package com.kernal.plateid;

import java.io.Serializable;

public class CoreSetup implements Serializable {
    private static final long serialVersionUID = 1L;
}
