/*
 * Holds the reply to a server-info request and fills itself from its JSON. The top-level parseJson
 * reads version, command, errno and sites directly, and creates a Server, Service or Env only when
 * the matching key is present, so those getters return null otherwise. The inner classes are
 * non-static, and Server.parseJson writes the outer mServerID, falling back to the ID given to the
 * constructor. Each parseJson catches every exception and returns false, keeping whatever fields
 * were set before the failure. The top-level parse ignores the results of the nested ones.
 */
package com.zalvono.lib.relay;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ServerInfo is a data structure of Server_Info command response. It also parses the JSON to the data structure.
 */
public class ServerInfo {
	/**
	 * Sent as the "version" field of outgoing requests by ServerInfoTask.
	 */
	public static final int IMPLEMENT_VERSION = 1;

	private static final String STR_EMPTY = "";
	private static final String STR_NULL = "null";

	private static final String ID = "id";

	private static final String VERSION = "version";
	private static final String ERRNO = "errno";
	private static final String COMMAND = "command";
	private static final String SERVER = "server";
	private static final String SERVICE = "service";
	private static final String ENV = "env";
	private static final String RELAY_REGION = "relay_region";
	private static final String CONTROL_HOST = "control_host";
	private static final String SITES = "sites";

	private static final String SERVERID = "serverID";
	private static final String DDNS = "ddns";
	private static final String FQDN = "fqdn";
	private static final String GATEWAY = "gateway";
	private static final String INTERFACE = "interface";
	private static final String EXTERNAL = "external";
	private static final String UDP_PUNCH_PORT = "udp_punch_port";
	private static final String IPv6_TUNNEL = "ipv6_tunnel";
	private static final String IPv6_ADDR = "address";

	private static final String IP = "ip";
	private static final String MASK = "mask";
	private static final String NAME = "name";
	private static final String IPv6 = "ipv6";

	private static final String PORT = "port";
	private static final String EXT_PORT = "ext_port";
	private static final String RELAY_IP = "relay_ip";
	private static final String RELAY_PORT = "relay_port";

	public static final String GLOBAL_URL = "https://global.quickconnect.to/Serv.php";

	/***************************
	 *  Definition of a ServerInfo
	 ***************************/
	private int mVersion = 0;
	/**
	 * Kept when the reply has no errno key, so a missing code reads as unknown rather than as any
	 * specific code.
	 */
	private Errno mErrno = Errno.RELAY_ERR_UNKNOWN;
	private CommandName mCommand = CommandName.NOT_DEFINIED;
	// Set the serverID from the input if Response does not include it.
	private String mDefaultServerID = STR_EMPTY;
	/**
	 * Only Server.parseJson assigns this, so it stays empty when the reply has no "server" object,
	 * even if a default ID was given.
	 */
	private String mServerID = STR_EMPTY;

	private Server mServer = null;
	private Service mService = null;

	private Env mEnv = null;
	/**
	 * Returned directly by getSites, so callers holding the list see it cleared and refilled by
	 * later parses.
	 */
	private List<String> mSites = new ArrayList<String>();

	// Server Information
	public class Server {
		protected String mDDNS = STR_EMPTY;
		protected String mFQDN = STR_EMPTY;
		protected String mGateway = STR_EMPTY;
		protected String mExternalIP = STR_EMPTY;
		protected int mUdpPunchPort = 0;

		protected final List<Interface> mInterface = new LinkedList<Interface>();
		protected final List<Inet6Address> mIPv6TunnelList = new LinkedList<Inet6Address>();

		public List<Interface> getInterface() {
			return mInterface;
		}

		public String getExternalIP() {
			return mExternalIP;
		}

		public String getDDNS() {
			return mDDNS;
		}

		public String getFQDN() {
			return mFQDN;
		}

		public int getUdpPunchPort() {
			return mUdpPunchPort;
		}

		public List<Inet6Address> getIPv6TunnelList() {
			return mIPv6TunnelList;
		}

		public boolean parseJson(JSONObject json) {
			boolean isSucceed = true;
			try {
				if (json.has(SERVERID)) {
					mServerID = json.getString(SERVERID);
				} else {
					mServerID = mDefaultServerID;
				}

				if (json.has(DDNS)) {
					String ddns = json.getString(DDNS);
					// A literal "null" string in any letter case is ignored, so a reply of "NULL"
					// leaves the previous value, which is empty by default.
					if (!STR_NULL.equalsIgnoreCase(ddns)) {
						mDDNS = ddns;
					}
				}
				if (json.has(FQDN)) {
					String fqdn = json.getString(FQDN);
					if (!STR_NULL.equalsIgnoreCase(fqdn)) {
						mFQDN = fqdn;
					}
				}

				if (json.has(GATEWAY)) {
					mGateway = json.getString(GATEWAY);
				}

				// Clearing first makes a repeated call replace the list rather than append to it.
				mInterface.clear();
				if (json.has(INTERFACE)) {
					JSONArray array = json.getJSONArray(INTERFACE);
					for(int i=0; i<array.length(); i++){
						// Interface.parseJson's result is not checked, so an entry without an "ip"
						// key is still added, with empty fields.
						Interface interfaceInfo = new Interface();
						interfaceInfo.parseJson(array.getJSONObject(i));
						mInterface.add(interfaceInfo);
					}
				}

				if (json.has(EXTERNAL)) {
					JSONObject object = json.getJSONObject(EXTERNAL);
					if (object.has(IP)) {
						mExternalIP = object.getString(IP);
					}
				}

				if (json.has(UDP_PUNCH_PORT)) {
					mUdpPunchPort = json.getInt(UDP_PUNCH_PORT);
				}

				mIPv6TunnelList.clear();
				if (json.has(IPv6_TUNNEL)) {
					JSONArray array = json.getJSONArray(IPv6_TUNNEL);
					for(int i=0; i<array.length(); i++){
						// A tunnel entry lacking an "address" key throws here, outside the inner
						// try, which ends the whole parse and skips the remaining entries and
						// keys.
						String addr = array.getJSONObject(i).getString(IPv6_ADDR);
						try {
							// InetAddress.getByName may resolve a hostname over DNS. An IPv4
							// literal yields an Inet4Address, so the cast throws and only that
							// entry is skipped.
							Inet6Address ipv6Address = (Inet6Address) InetAddress.getByName(addr);
							mIPv6TunnelList.add(ipv6Address);
						} catch (Exception e) {
							// Shouldn't break the whole flow.
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				isSucceed = false;
			}
			return isSucceed;
		}
	}

	public class Interface {
		protected String mIP = STR_EMPTY;
		protected String mMask = STR_EMPTY;
		protected String mName = STR_EMPTY;
		protected final List<Inet6Address> mIPv6List = new LinkedList<Inet6Address>();

		public String getIP() {
			return mIP;
		}

		public List<Inet6Address> getIPv6List() {
			return mIPv6List;
		}

		public boolean parseJson(JSONObject json) {
			boolean isSucceed = true;
			try {
				// Mask, name and the IPv6 list are read only when an IP is present. Without it the
				// object keeps its empty defaults and still reports success.
				if (json.has(IP)) {
					mIP = json.getString(IP);

					if (json.has(MASK)) {
						mMask = json.getString(MASK);
					}

					if (json.has(NAME)) {
						mName = json.getString(NAME);
					}

					mIPv6List.clear();
					if (json.has(IPv6)) {
						JSONArray array = json.getJSONArray(IPv6);
						for(int i=0; i<array.length(); i++){
							// Same handling as the tunnel list: a missing "address" aborts the
							// parse, while an unresolvable or non-IPv6 address is logged and
							// skipped.
							String addr = array.getJSONObject(i).getString(IPv6_ADDR);
							try {
								Inet6Address ipv6Address = (Inet6Address) InetAddress.getByName(addr);
								mIPv6List.add(ipv6Address);
							} catch (Exception e) {
								// Shouldn't break the whole flow.
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				isSucceed = false;
			}
			return isSucceed;
		}
	}

	public class Service {
		protected String mID = STR_EMPTY;
		protected int mPort = 0;
		protected int mExtPort = 0;
		protected String mRelayIP = STR_EMPTY;
		protected int mRelayPort = 0;

		/**
		 * Needs both a non-empty IP and a positive port, so a relay_ip of "" or a relay_port of 0
		 * gives false.
		 */
		public boolean hasRelayInfo() {
			return mRelayIP.length() > 0 && mRelayPort > 0;
		}

		public String getRelayIP() {
			return mRelayIP;
		}

		public int getRelayPort() {
			return mRelayPort;
		}

		public int getPort() {
			return mPort;
		}

		public int getExternalPort() {
			return mExtPort;
		}

		public boolean parseJson(JSONObject json) {
			boolean isSucceed = true;
			try {
				if (json.has(ID)) {
					mID = json.getString(ID);
				}
				if (json.has(PORT)) {
					mPort = json.getInt(PORT);
				}
				if (json.has(EXT_PORT)) {
					mExtPort = json.getInt(EXT_PORT);
				}
				if (json.has(RELAY_IP)) {
					mRelayIP = json.getString(RELAY_IP);
				}
				if (json.has(RELAY_PORT)) {
					mRelayPort = json.getInt(RELAY_PORT);
				}
			} catch (Exception e) {
				isSucceed = false;
			}
			return isSucceed;
		}
	}

	public class Env {
		/**
		 * Unlike the other string fields, these default to null, so the getters return null when
		 * the key is absent.
		 */
		private String relayRegion;
		private String controlHost;

		public String getRelayRegion() {
			return relayRegion;
		}

		public String getControlHost() {
			return controlHost;
		}

		public boolean parseJson(JSONObject json) {
			boolean isSucceed = true;
			try {
				if (json.has(RELAY_REGION)) {
					this.relayRegion = json.getString(RELAY_REGION);
				}
				if (json.has(CONTROL_HOST)) {
					this.controlHost = json.getString(CONTROL_HOST);
				}
			} catch (Exception e) {
				isSucceed = false;
			}
			return isSucceed;
		}
	}

	/********************************
	 * Public API
	 ********************************/
	public ServerInfo(String serverID) {
	    mDefaultServerID = serverID;
    }

	public int getVersion() {
		return mVersion;
	}

	public Errno getErrno() {
		return mErrno;
	}

	public CommandName getCommand() {
		return mCommand;
	}
	
	public String getServerID() {
		return mServerID;
	}
	
	public Server getServer() {
		return  mServer;
	}

	public Service getService() {
		return mService;
	}

	public Env getEnv() {
		return mEnv;
	}

	public List<String> getSites() {
		return mSites;
	}

	/**
	 * Fields are read in a fixed order, and the first exception stops the rest. If "server" holds
	 * a non-object, getJSONObject throws, so service, env and sites keep their earlier values and
	 * false is returned. The nested parseJson results are discarded, so true here does not mean
	 * the nested objects parsed fully.
	 */
	public boolean parseJson(JSONObject json) {
		boolean isSucceed = true;
		try {
    		if (json.has(VERSION))
    			mVersion = json.getInt(VERSION);

    		// A command name that makes parseString throw IllegalArgumentException becomes
    		// NOT_DEFINIED instead of failing the parse.
    		if (json.has(COMMAND)) {
				try {
					mCommand = CommandName.parseString(json.getString(COMMAND));
				} catch (IllegalArgumentException e) {
					mCommand = CommandName.NOT_DEFINIED;
				}
			}

    		if (json.has(ERRNO))
    			mErrno = Errno.getById(json.getInt(ERRNO));

    		// A new Server is made only when the key is present, so a reply without "server"
    		// leaves any Server from an earlier parse in place.
    		if (json.has(SERVER)) {
                mServer = new Server();
    			mServer.parseJson(json.getJSONObject(SERVER));
    		}

    		if (json.has(SERVICE)) {
    			mService = new Service();
    			mService.parseJson(json.getJSONObject(SERVICE));
    		}

			if (json.has(ENV)) {
				mEnv = new Env();
				mEnv.parseJson(json.getJSONObject(ENV));
			}

			// Cleared before the key check, so a reply without "sites" empties the list.
			mSites.clear();
			if (json.has(SITES)) {
				JSONArray array = json.getJSONArray(SITES);
				for (int i = 0; i < array.length(); i++) {
					String site = array.getString(i);
					mSites.add(site);
				}
			}
        } catch (Exception e) {
            isSucceed = false;
        }
		return isSucceed;
	};
}
