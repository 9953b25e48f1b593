// Stand-in for Google's User Messaging Platform com.google.android.ump.FormError, which no registry serves here.
// The stand-in consent flow never fails, so no FormError is ever made; the app only receives null of this type.
package com.google.android.ump;

public class FormError {
    private FormError() {
    }
}
