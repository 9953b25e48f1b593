/*
 * Starts work tied to a container View and returns it as a Task.
 */
package games.model;

import android.view.View;

import com.google.android.gms.tasks.Task;

public interface ViewTaskProvider {
    Task attachTask(View container);
}
