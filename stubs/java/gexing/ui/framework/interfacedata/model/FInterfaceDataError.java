// Stand-in for the maker's framework: an error reply; ErrorMessage is the server's message.
package gexing.ui.framework.interfacedata.model;

public class FInterfaceDataError {
	public String ErrorMessage;
	public String HttpData;

	public FInterfaceDataError(String message, String httpData) {
		ErrorMessage = message;
		HttpData = httpData;
	}

	public String getInterfaceDataError() {
		return ErrorMessage;
	}
}
