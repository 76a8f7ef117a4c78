// Stand-in for WebObjects' NSTimestamp: a point in time.
package com.webobjects.foundation;

import java.util.Date;

public class NSTimestamp extends Date {

    public NSTimestamp(long millisecondes) {
        super(millisecondes);
    }
}
