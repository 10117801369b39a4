// Stand-in for Tapjoy SDK (TJActionRequest): a purchase/reward request from placement content.
package com.tapjoy;

public interface TJActionRequest {
}
