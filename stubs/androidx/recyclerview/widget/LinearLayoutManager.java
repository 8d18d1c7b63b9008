// Stand-in for androidx.recyclerview's LinearLayoutManager (Google's repository is not reachable here):
// the stand-in RecyclerView always lays its items out in a vertical list.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }
}
