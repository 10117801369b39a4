// Stand-in for Facebook Account Kit LoginType.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
