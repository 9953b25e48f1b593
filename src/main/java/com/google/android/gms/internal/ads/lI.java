/*
 * Each setter returns an lI so calls can be chained, and u yields an mI.
 */
package com.google.android.gms.internal.ads;

public interface lI extends hC {
    lI c(hI component);

    lI e(My component);

    lI l(mC component);

    lI n(DF component);

    mI u();
}
