package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: the task G10 provides to O00.
public class E10 {
}
