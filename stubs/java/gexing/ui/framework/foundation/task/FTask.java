// Stand-in for the maker's framework: work run on the framework's pool.
package gexing.ui.framework.foundation.task;

public interface FTask {
	public void task();
}
