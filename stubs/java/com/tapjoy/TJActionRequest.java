// Stand-in for Tapjoy's action request (not served): no offer ever asks for one here.
package com.tapjoy;

public interface TJActionRequest {
}
