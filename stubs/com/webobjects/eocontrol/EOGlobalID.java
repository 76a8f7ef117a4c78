// Stand-in for WebObjects' EOGlobalID: the identity of a record in an editing context.
package com.webobjects.eocontrol;

public class EOGlobalID {
}
