/*
 * Stand-in for the ad library's AdRequest (an ad service, not served and not rebuilt here): it only
 * holds the keywords that the settings screen gives it.
 */
package com.google.ads;

import java.util.Set;

public class AdRequest {

    Set<String> keywords;

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }
}
