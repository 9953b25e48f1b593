package com.google.android.gms.drive;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

// Stand-in for the Google Drive API's Drive class: only its app-folder scope, which cloud saves request.
public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope(Scopes.DRIVE_APPFOLDER);

    private Drive() {
    }
}
