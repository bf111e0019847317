/*
 * Stand-in for Facebook's Audience Network: ads are a service that is not rebuilt. No ad is ever
 * served: every load ends in a "no fill" error.
 */
package com.facebook.ads;

public interface Ad {
}
