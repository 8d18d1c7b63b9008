// Stand-in for androidx.recyclerview's DefaultItemAnimator (Google's repository is not reachable here):
// the stand-in RecyclerView shows changes without animation.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
