/*
 * Empty base type of AdParam; NativeAdView.addAdView takes this type.
 */
package com.brilavan.ad.common;

public class AdInfo {
}
