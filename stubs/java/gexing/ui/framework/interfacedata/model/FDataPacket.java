// Stand-in for the maker's framework: a successful server reply {"code","message","data"}.
package gexing.ui.framework.interfacedata.model;

public class FDataPacket {
	public String JsonCode;
	public String JsonMessage;
	public String JsonData;
	private String packetData;

	public FDataPacket(String packetData, String code, String message, String data) {
		this.packetData = packetData;
		JsonCode = code;
		JsonMessage = message;
		JsonData = data;
	}

	public String getJsonData() {
		return JsonData;
	}

	public String getJsonCode() {
		return JsonCode;
	}

	public String getPacketData() {
		return packetData;
	}
}
