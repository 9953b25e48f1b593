// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentRequestParameters, which no registry
// serves here: the parameters of a consent update, none of which the app sets.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public Builder() {
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
