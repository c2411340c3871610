// Stand-in for the maker's framework: answer of one interface request, called on the main thread.
package gexing.ui.framework.interfacedata;

import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

public interface FInterfaceCallBack {
	public void RequestTimedOut(long id) throws Exception;

	public void RequestSuccessful(FDataPacket packet) throws Exception;

	public void RequestError(FInterfaceDataError error) throws Exception;
}
