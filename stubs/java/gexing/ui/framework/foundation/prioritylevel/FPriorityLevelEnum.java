// Stand-in for the maker's framework: queue priority of a pool task, highest first.
package gexing.ui.framework.foundation.prioritylevel;

public enum FPriorityLevelEnum {
	Highest, Normal, Low, Lowest
}
