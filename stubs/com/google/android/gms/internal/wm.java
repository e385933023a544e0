package com.google.android.gms.internal;

/*
 * Stand-in for the Google Mobile Ads SDK's internal interface wm (not served): one step that
 * works on an input and an output buffer.
 */
interface wm {
  void a(byte[] input, byte[] output);
}
