package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Stand-in for Play Games v1's GamesClient: setViewForPopups. There is no games service here to show popups,
// so the view is only kept.
public class GamesClient {
    private View popupView;

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        popupView = view;
        return Tasks.forResult(null);
    }
}
