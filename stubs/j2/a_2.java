package j2;

// Stand-in for a play-services-ads internal: the ads SDK version info that ads' ll hands to each vl.
public class a_2 {
}
