/*
 * Stand-in for the ads SDK's AdRequest: carries nothing, since the stand-in ads load no content.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
