// Stand-in for Tapjoy SDK (TJError): a placement request error.
package com.tapjoy;

public class TJError {
}
