/*
 * Plain stand-in for the com.google.ads banner library: an ad service is not rebuilt.
 */
package com.google.ads;

/**
 * Empty here; the library's AdRequest carries keywords and test settings.
 */
public class AdRequest {
}
