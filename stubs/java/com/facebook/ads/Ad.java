// Stand-in for Audience Network Ad: any loaded ad.
package com.facebook.ads;

public interface Ad {
}
