/*
 * One waterfall entry: a type code that AdLoader2 maps to a network and format (1 to 5), plus the
 * ad unit id.
 */
package com.valbelix.library.ads;

public class AdItem {
    public int type;
    public String adId;

    public AdItem(int type, String adId) {
        this.type = type;
        this.adId = adId;
    }

}
