package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: a module class handed to the II factory, which does not keep it.
public final class AI {
}
