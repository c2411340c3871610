// Stand-in for the maker's framework: one key/value parameter of an interface request.
package gexing.ui.framework.download;

public class FParameter {
	private String key;
	private String value;

	public FParameter(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
