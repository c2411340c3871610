// Stand-in for the maker's framework: called on the pool thread after an FTask.
package gexing.ui.framework.foundation.callback;

public interface FCallback {
	public void call();
}
