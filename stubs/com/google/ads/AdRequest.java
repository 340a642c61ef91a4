/*
 * Stand-in for the ad service's request, which is not to be had here: it holds nothing.
 */
package com.google.ads;

public class AdRequest {
}
