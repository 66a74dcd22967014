/*
 * Resolves a server name or URL for one service into a reachable address and reports the result
 * through the OnConnectionAction listener. Names that contain a dot or colon are reported
 * unchanged. Other names go through a directory lookup, then a parallel race of direct probes,
 * then a relay probe, and finally a tunnel request. The singleton shares mRunningTaskList,
 * mLastSuccessedQuery and the blReportMessage guard across all of these callbacks, so only the
 * first outcome of a lookup is reported. The reported address is stored in SharedPreferences, and
 * the getters read it back when their in-memory field is empty.
 */
package com.zalvono.lib.relay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.net.NetworkUtil;

import java.net.Inet6Address;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each getRealAddress call resets the per-lookup fields and starts a new chain of network tasks,
 * and every callback in that chain writes to the same instance fields.
 */
@SuppressLint("NewApi")
public class RelayManager {

	public static final String TAG = RelayManager.class.getSimpleName();

	/**
	 * SERVERID and EZID are the reply keys that the probe callbacks check against the expected
	 * server ID.
	 */
	public static final String SERVERID = "serverID";
	public static final String EZID = "ezid";
	public static final String COMMAND = "command";
	public static final String SERVICEID = "id";
	public static final String LOCATION = "location";
	public static final String PLATFORM = "platform";
	public static final String ID = "id";
	public static final String VERSION = "version";

	/**
	 * DIRECT_TIMEOUT is given to every direct probe and to the relay probe; RELAY_TIMEOUT is the
	 * connection timeout of the tunnel request.
	 */
	public static final int DIRECT_TIMEOUT = 5000;
	public static final int RELAY_TIMEOUT = 60000;

	/**
	 * setConnectedURL writes the last reported result under this preference file and these keys.
	 */
	private static final String PREFERENCE = "RelayPreferences";
	private static final String PREF_URL = "url";
	private static final String RREF_PROTOCOL = "protocol";
	private static final String PREF_SERVERID = "serverId";
	private static final String PREF_SERVICEID = "serviceId";
	private static final String PREF_CONNECTIVITY = "connectivity";
	private static final String PREF_RELAY_REGION = "relay_region";

	/**
	 * These are passed to HolePunchQueryTask only after setUseHolePunch(true).
	 */
	private static final int HOLE_PUNCH_TIMEOUT = 5000;
	private static final int HOLE_PUNCH_IDLE_TIMEOUT = -1;

	private static RelayManager instance;
	private OnConnectionAction mOnConnectionAction = null;

	public enum ServiceID {
		WEBDAV_HTTP,
		WEBDAVS_HTTPS,
		AUDIO_HTTP,
		AUDIO_HTTPS,
		PHOTO_HTTP,
		PHOTO_HTTPS,
		DSM,
		DSM_HTTPS,
		CLOUDSTATION,
		HTTPS;

		@Override
		public String toString() {
			// The lowercase form is what gets stored; for example AUDIO_HTTPS is stored as
			// "audio_https", and getServiceID uppercases it again for valueOf.
			return this.name().toLowerCase(Locale.ENGLISH);
		}
	}

	/**
	 * Records which route produced the reported address; each lookup starts at NOT_CONNECTED.
	 */
	public enum Connectivity {
		NOT_CONNECTED,
		FROM_IP_DDNS,
		FROM_QC_INTERNAL,
		FROM_QC_DDNS,
		FROM_QC_FQDN,
		FROM_QC_EXTERNAL,
		FROM_QC_EXTERNAL_PUNCH,
		FROM_QC_TUNNEL;

		@Override
		public String toString() {
			return this.name().toLowerCase(Locale.ENGLISH);
		}
	}

	/**
	 * failed and gotAddress are the two outcomes of a lookup; getQueryDSRequest is handed to every
	 * QueryTask through setOnConnectionAction.
	 */
	public interface OnConnectionAction {
		int failed(Errno errno);
		void gotAddress(String serverID, URL url, Connectivity connectivity);
		HttpPost getQueryDSRequest(String protocol, String ip, int port);
	}

	private URL mUrl;
	private String mProtocol;
	private ServiceID mServiceID = null;
	/**
	 * Sites taken from a directory reply that carried an error code; getServerInfo queries all of
	 * them.
	 */
	private List<String> mRelayServerList = null;
	/**
	 * Host used by requestTunnel: either the directory's control host or the first site that
	 * answered with success.
	 */
	private String mRelayServer;
	private String mServerID = "";
	private ServerInfo mServerInfo = null;
	/**
	 * Best probe so far. A LAN success always replaces it, while a WAN success is kept only when
	 * the field is still empty.
	 */
	private QueryTask mLastSuccessedQuery = null;
	private Connectivity mConnectivity;
	/**
	 * One-shot guard, cleared at the start of each lookup and set by the first failed or succeed
	 * report.
	 */
	private boolean blReportMessage = false;
	private String mRelayRegion;
	private boolean mUseHolePunch = false;
	private String mLocation = "";
	/**
	 * Becomes, for example, "Android 4.4" once the constructor appends the release string.
	 */
	private String mPlatform = "Android ";
	/**
	 * In-flight tasks of the current stage. Callbacks remove their own task and treat a size of
	 * zero as the end of the stage.
	 */
	private final ArrayList<NetworkTask<?, ?, ?>> mRunningTaskList;
	private Context mContext = null;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private RelayManager(Context context) {
		// Only the application context is kept. Because the instance is created once, only the
		// context from the first getInstance call is ever used.
		mContext = context.getApplicationContext();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The network country code is sent as the location with the tunnel request.
		mLocation = tm.getNetworkCountryIso();
		mPlatform += Build.VERSION.RELEASE;
		mRunningTaskList = new ArrayList<NetworkTask<?, ?, ?>>();

		// This permits network access on the calling thread. The catch lets construction continue
		// on platforms where the StrictMode classes cannot be loaded.
		try {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
			StrictMode.setThreadPolicy(policy);
		} catch (NoClassDefFoundError ex) {
		}
	}

	/**
	 * The first call creates the instance, and the context passed to later calls is ignored.
	 */
	public static RelayManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RelayManager.class) {
				if (instance == null) {
					instance = new RelayManager(context);
				}
			}
		}
		return instance;
	}

	public void setOnConnectionAction(OnConnectionAction action) {
		mOnConnectionAction = action;
	}

	public void setUseHolePunch(boolean useHolePunch) {
		mUseHolePunch = useHolePunch;
	}

	public void getRealAddress(String serverID, ServiceID serviceID) {
		switch (serviceID) {
		case WEBDAVS_HTTPS:
		case AUDIO_HTTPS:
		case PHOTO_HTTPS:
		case DSM_HTTPS:
		case HTTPS: {
			mProtocol = "https";
			break;
		}
		default: {
			mProtocol = "http";
			break;
		}
		}

		try {
			URL url = new URL(mProtocol + "://" + serverID);
			getRealAddress(url, serviceID);
		} catch (MalformedURLException e) {
			Log.e(TAG, "MalformedURLException:", e);
			failed(Errno.RELAY_ERR_UNKNOWN);
		}
	}

	public void getRealAddress(URL url, ServiceID serviceID) {
		mUrl = url;
		mProtocol = mUrl.getProtocol();
		mServerID = mUrl.getHost();
		mServiceID = serviceID;

		// Every per-lookup field is reset here so that state from an earlier lookup does not
		// affect this one.
		mConnectivity = Connectivity.NOT_CONNECTED;

		mRelayServerList = null;
		mRelayServer = null;
		mServerInfo = null;
		mLastSuccessedQuery = null;
		blReportMessage = false;

		if (isQuickConnectId(mServerID)) {
			getServerInfoFromGlobalSite();
		} else {
			// A host with a dot or colon is reported at once through the URL overload of succeed,
			// which neither checks nor sets blReportMessage.
			succeed(mUrl, Connectivity.FROM_IP_DDNS);
		}
	}

	/**
	 * A success reply supplies the control host and moves straight to the probes. An error reply
	 * supplies a site list for getServerInfo. A null reply, an empty list or an exception ends the
	 * lookup with RELAY_ERR_UNKNOWN.
	 */
	private void getServerInfoFromGlobalSite() {
		ServerInfoTask task = new ServerInfoTask(
				"https://global.quickconnect.to/Serv.php"
				, mServerID
				, mServiceID
				);
		task.setOnCompleteListener(new NetworkTask.OnCompleteListener<ServerInfo>() {
			@Override
			public void onComplete(ServerInfo serverInfo) {
				if (serverInfo != null) {
					if (serverInfo.getErrno() == Errno.RELAY_ERR_SUCCESS) {
						mRelayServer = serverInfo.getEnv().getControlHost();
						mServerInfo = serverInfo;
						doQueryDirectDS(mServerInfo);
					} else {
						mRelayServerList = serverInfo.getSites();
						if (mRelayServerList.size() == 0) {
							failed(Errno.RELAY_ERR_UNKNOWN);
						} else {
							getServerInfo();
						}
					}
				} else {
					failed(Errno.RELAY_ERR_UNKNOWN);
				}
			}
		});
		task.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
			@Override
			public void onException(Exception e) {
				failed(Errno.RELAY_ERR_UNKNOWN);
			}
		});

		// On newer releases executeOnExecutor runs the task on the shared pool instead of queuing
		// it behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Starts one ServerInfoTask per site, all at once. The first success records its site, aborts
	 * the rest and starts the probes. When the last task finishes and no site succeeded, the
	 * lookup reports RELAY_ERR_NOT_FOUND.
	 */
	private void getServerInfo() {
		for (String server : mRelayServerList) {
			final String _server = server;
			final String url = "https://" + _server + "/Serv.php";
			final ServerInfoTask task = new ServerInfoTask(url, mServerID, mServiceID);
			task.setOnCompleteListener(new NetworkTask.OnCompleteListener<ServerInfo>() {
				@Override
				public void onComplete(ServerInfo serverInfo) {
					if (serverInfo != null && serverInfo.getErrno() == Errno.RELAY_ERR_SUCCESS) {
						mRelayServer = _server;
						mServerInfo = serverInfo;
						abortRunningTask();
						doQueryDirectDS(mServerInfo);
					}
				}
			});
			task.setOnFinishListener(new NetworkTask.OnFinishListener() {
				@Override
				public void onFinish() {
					mRunningTaskList.remove(task);
					if (mRunningTaskList.size() == 0) {
						if (mRelayServer == null) {
							Log.e(TAG, "getServerInfo: null == mRelayServer");
							failed(Errno.RELAY_ERR_NOT_FOUND);
						} else if (mServerInfo == null) {
							Log.e(TAG, "getServerInfo: null == mServerInfo");
							failed(Errno.RELAY_ERR_UNKNOWN);
						}
					}
				}
			});
			mRunningTaskList.add(task);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}

	/**
	 * Records the relay region, queues every direct candidate, then starts them all. LAN results
	 * take priority over WAN ones, and if nothing succeeds the method falls back to the relay.
	 */
	private void doQueryDirectDS(final ServerInfo serverInfo) {
		if (null != serverInfo.getEnv()) {
			setRelayRegion(serverInfo.getEnv().getRelayRegion());
		}

		final boolean isLANConnected = NetworkUtil.isLANConnected(mContext);
		final String protocol = mProtocol;
		final ServerInfo.Server server = serverInfo.getServer();
		final ServerInfo.Service service = serverInfo.getService();
		// Counts LAN probes that are still running; once it reaches zero, a recorded WAN success
		// can be reported without waiting for the other probes.
		final Counter lanCounter = new Counter();

		if ((null == server) || (null == service)) {
			Log.e(TAG, "doQueryDirectDS: (null == server) || (null == service)");
			failed(Errno.RELAY_ERR_NOT_FOUND);
			return;
		}

		int port = service.getPort();
		List<ServerInfo.Interface> lanList = server.getInterface();

		// port 內網 1.2.3.4:5000
		if (true == isLANConnected) {
			// IPv4 interface addresses are probed only while the device is on a LAN, and each
			// probe is counted in lanCounter.
			for (ServerInfo.Interface net : lanList) {
				QueryTask task = new QueryTask(protocol, net.getIP(), port);
				task.setType(Connectivity.FROM_QC_INTERNAL);
				mRunningTaskList.add(task);

				lanCounter.enter();
			}
		}

		// DDNS 1.2.3.4:5000
		String ddns = server.getDDNS();
		if (!TextUtils.isEmpty(ddns)) {
			QueryTask task = new QueryTask(protocol, ddns, port);
			task.setType(Connectivity.FROM_QC_DDNS);
			mRunningTaskList.add(task);
		}

			// FQDN 1.2.3.4:5000
			if (!TextUtils.isEmpty(server.getFQDN())) {
				QueryTask task = new QueryTask(protocol, server.getFQDN(), port);
				task.setType(Connectivity.FROM_QC_FQDN);
				mRunningTaskList.add(task);
			}

		// port 外網 1.2.3.4:5000
		String external_ip = server.getExternalIP();
		int ext_port = service.getExternalPort();
		// An external port of 0 falls back to the service port; for example port 5000 with
		// external port 0 gives a WAN probe on 5000.
		if (ext_port == 0) {
			ext_port = port;
		}
		QueryTask wanTask = new QueryTask(protocol, external_ip, ext_port);
		wanTask.setType(Connectivity.FROM_QC_EXTERNAL);
		mRunningTaskList.add(wanTask);

		// IPv6 內網 [1::2::3]:5000
		for (ServerInfo.Interface net : lanList) {
			for (Inet6Address ipv6 : net.getIPv6List()) {
				// A literal IPv6 host must be wrapped in brackets to be valid in a URL.
				String address = String.format(Locale.ENGLISH, "[%s]", ipv6.getHostAddress());

				// Any-local, link-local and site-local addresses are probed only on a LAN and are
				// counted as LAN probes; other IPv6 addresses are typed external and are not
				// counted.
				boolean isLocal = ipv6.isAnyLocalAddress() || ipv6.isLinkLocalAddress() || ipv6.isSiteLocalAddress();
				if (isLocal && !isLANConnected) {
					continue;
				}

				// IPv6 probes use the service port, not the external port.
				QueryTask task2 = new QueryTask(protocol, address, service.getPort());
				task2.setType(isLocal ? Connectivity.FROM_QC_INTERNAL : Connectivity.FROM_QC_EXTERNAL);
				mRunningTaskList.add(task2);

				if (isLocal) {
					lanCounter.enter();
				}
			}
		}

		// IPv6 Tunnel 外網 [1:2::3]:5000
		for (Inet6Address ipv6 : server.getIPv6TunnelList()) {
			String address = String.format(Locale.ENGLISH, "[%s]", ipv6.getHostAddress());
			QueryTask task2 = new QueryTask(protocol, address, service.getPort());
			task2.setType(Connectivity.FROM_QC_EXTERNAL);
			mRunningTaskList.add(task2);
		}

		// punch
		if (mUseHolePunch) {
			HolePunchQueryTask task3 = new HolePunchQueryTask(protocol, serverInfo, mServiceID, HOLE_PUNCH_TIMEOUT, HOLE_PUNCH_IDLE_TIMEOUT);
			mRunningTaskList.add(task3);
		}

		// Every candidate is queued before any starts, so a probe that finishes early cannot find
		// an empty list while others are still to be added. Only PENDING tasks receive listeners
		// and are started.
		for (int i = 0; i < mRunningTaskList.size(); i++) {
			NetworkTask<?, ?, ?> networkTask = mRunningTaskList.get(i);
			if (networkTask instanceof QueryTask) {
				final QueryTask task = (QueryTask) networkTask;
				if (task.getStatus() == AsyncTask.Status.PENDING) {
					task.setTimeout(DIRECT_TIMEOUT);
					task.setOnConnectionAction(mOnConnectionAction);
					task.setOnCompleteListener(new NetworkTask.OnCompleteListener<JSONObject>() {
						@Override
						public void onComplete(JSONObject json) {
							// A reply passes when its serverID equals the expected ID, or when its
							// ezid equals the MD5 hex of that ID. A missing key, a mismatch or a
							// JSON error counts as a failure.
							boolean blSuccess = false;
							try {
								String serverID = serverInfo.getServerID();
								if (json.has(SERVERID)) {
									String serverid = json.getString(SERVERID);
									if (serverid.compareTo(serverID) == 0) {
										blSuccess = true;
									}
								} else if (json.has(EZID)) {
									String serverid = json.getString(EZID);
									if (serverid.compareTo(MD5(serverID)) == 0) {
										blSuccess = true;
									}
								}
							} catch (JSONException jsone) {
								Log.e(TAG, "doQueryDirectDS JSONException: ", jsone);
							}
							Log.d(TAG, String.format(Locale.ENGLISH, "%s test %s", task.getIP(), blSuccess ? "success" : "fail"));
							if (blSuccess) {
								// A LAN success wins at once and aborts the others. A WAN success
								// is kept only if it is the first success, and later ones are
								// ignored.
								if (Connectivity.FROM_QC_INTERNAL == task.getType()) {
									Log.d(TAG, String.format("%s:%d LAN successed.", task.getIP(), task.getPort()));
									mLastSuccessedQuery = task;
									abortRunningTask();
								} else {
									if (mLastSuccessedQuery == null) {
										Log.d(TAG, String.format("%s:%d the first WAN successed.", task.getIP(), task.getPort()));
										mLastSuccessedQuery = task;
									} else {
										Log.d(TAG, String.format("%s:%d ignored WAN successed.", task.getIP(), task.getPort()));
									}
								}
							} else {
								Log.d(TAG, String.format("%s:%d test failed.", task.getIP(), task.getPort()));
							}
						}
					});
					task.setOnFinishListener(new NetworkTask.OnFinishListener() {
						@Override
						public void onFinish() {
							// With a success recorded, the result is reported when the list is
							// empty or no LAN probe remains. For example, on a LAN with two
							// interfaces the counter starts at 2; if a WAN probe answers first it
							// is kept, and once both LAN probes finish it is reported even while
							// other WAN probes still run.
							mRunningTaskList.remove(task);
							if (Connectivity.FROM_QC_INTERNAL == task.getType()) {
								lanCounter.leave();
							}
							if (mLastSuccessedQuery != null) {
								if ((mRunningTaskList.size() == 0) || lanCounter.empty()) {
									Log.d(TAG, String.format("%s:%d choosed.", mLastSuccessedQuery.getIP(), mLastSuccessedQuery.getPort()));

									if (Connectivity.FROM_QC_EXTERNAL_PUNCH != mLastSuccessedQuery.getType()) {
										// HolePunch直連不用 SendStop
										// 其他連線方式都需要通知 stop
										PunchInfoManager.getInstance().stop(serverInfo.getServerID(), mServiceID);
									}

									succeed(mLastSuccessedQuery.getIP(), mLastSuccessedQuery.getPort(), mLastSuccessedQuery.getType());
								}
							} else {
								// When no probe succeeded and the last one has finished, the
								// method probes the relay if the service lists one, and otherwise
								// requests a tunnel.
								if (mRunningTaskList.size() == 0) {
									Log.d(TAG, "direct testing failed");
									if (service.hasRelayInfo()) {
										doQueryDSTunnel(serverInfo);
									} else {
										requestTunnel();
									}
								}
							}
						}
					});
					Log.d(TAG, String.format("sending: %s:%d", task.getIP(), task.getPort()));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						task.execute();
					}
				}
			}
		}
	}

	/**
	 * Produces two lowercase hex digits per digest byte; masking with 0xFF turns byte -1 into 255,
	 * which prints as "ff". If hashing throws, the method returns whatever was built so far, which
	 * is empty if it fails before the loop.
	 */
	private String MD5(String text) {
		StringBuilder hexString = new StringBuilder();
		try {
			final MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(text.getBytes("UTF-8"));
			final byte messageDigest[] = algorithm.digest();

			for (byte b : messageDigest) {
				hexString.append(String.format(Locale.ENGLISH, "%02x", 0xFF & b));
			}
		} catch (Exception e) {
		}
		return hexString.toString();
	}

	/**
	 * Probes the relay address given in the service. A missing relay, an exception or a mismatched
	 * reply falls through to requestTunnel.
	 */
	private void doQueryDSTunnel(final ServerInfo serverInfo) {
		final ServerInfo.Service service = serverInfo.getService();
		if ((service == null) || !service.hasRelayInfo()) {
			requestTunnel();
			return;
		}

		String tunnelIp = service.getRelayIP();
		int tunnelPort = service.getRelayPort();
		final QueryTask task = new QueryTask(mProtocol, tunnelIp, tunnelPort);
		task.setType(Connectivity.FROM_QC_TUNNEL);
		// Only the connection timeout is set here, and it uses the direct-probe value.
		task.getConnectionClient().setConnectionTimeout(DIRECT_TIMEOUT);
		task.setOnConnectionAction(mOnConnectionAction);
		task.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
			@Override
			public void onException(Exception e) {
				mRunningTaskList.remove(task);
				Log.e(TAG, "doQueryDSTunnel exception: ", e);
				requestTunnel();
			}
		});
		task.setOnCompleteListener(new NetworkTask.OnCompleteListener<JSONObject>() {
			@Override
			public void onComplete(JSONObject json) {
				mRunningTaskList.remove(task);
				boolean blSuccess = false;
				try {
					String serverID = serverInfo.getServerID();
					if (json.has(SERVERID)) {
						String serverid = json.getString(SERVERID);
						if (serverid.compareTo(serverID) == 0) {
							blSuccess = true;
						}
					} else if (json.has(EZID)) {
						String serverid = json.getString(EZID);
						if (serverid.compareTo(MD5(serverID)) == 0) {
							blSuccess = true;
						}
					}
				} catch (JSONException jsone) {
					Log.e(TAG, "doQueryDSTunnel JSONException: ", jsone);
				}
				if (blSuccess) {
					succeed(service.getRelayIP(), service.getRelayPort(), Connectivity.FROM_QC_TUNNEL);
				} else {
					requestTunnel();
				}
			}
		});
		mRunningTaskList.add(task);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Asks mRelayServer to open a tunnel for this server and service, sending the location and
	 * platform. An error code in the reply is passed to the listener unchanged.
	 */
	private void requestTunnel() {
		final TunnelRequestTask task = new TunnelRequestTask();
		task.setRelayServer(mRelayServer);
		task.setServerId(mServerID);
		task.setServiceId(mServiceID);
		task.setLocation(mLocation);
		task.setPlatform(mPlatform);
		task.getConnectionClient().setConnectionTimeout(RELAY_TIMEOUT);
		task.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
			@Override
			public void onException(Exception e) {
				mRunningTaskList.remove(task);
				Log.e(TAG, "requestTunnel: ", e);
				failed(Errno.RELAY_ERR_UNKNOWN);
			}
		});
		task.setOnCompleteListener(new NetworkTask.OnCompleteListener<ServerInfo>() {
			@Override
			public void onComplete(ServerInfo serverInfo) {
				mRunningTaskList.remove(task);
				// The success check and the relay address both come from the tunnel's answer.
				if (serverInfo == null) {
					Log.e(TAG, "requestTunnel: null == serverInfo");
					failed(Errno.RELAY_ERR_UNKNOWN);
				} else if (serverInfo.getErrno() == Errno.RELAY_ERR_SUCCESS) {
					ServerInfo.Service service = serverInfo.getService();
					if (service != null && service.hasRelayInfo()) {
						succeed(service.getRelayIP(), service.getRelayPort(), Connectivity.FROM_QC_TUNNEL);
					} else {
						Log.e(TAG, "requestTunnel: (null == service) || !service.hasRelayInfo()");
						failed(Errno.RELAY_ERR_UNKNOWN);
					}
				} else {
					Log.e(TAG, "requestTunnel: " + serverInfo.getErrno().name());
					failed(serverInfo.getErrno());
				}
			}
		});
		mRunningTaskList.add(task);
		task.execute();
	}

	/**
	 * setOnConnectionAction must be called before any lookup, because this method calls the
	 * listener directly.
	 */
	private void failed(Errno errno) {
		if (!blReportMessage) {
			blReportMessage = true;
			mOnConnectionAction.failed(errno);
		}
	}

	private void succeed(String ip, int port, Connectivity connectivity) {
		if (!blReportMessage) {
			blReportMessage = true;
			try {
				URL url = new URL(mProtocol + "://" + ip + ":" + port);
				succeed(url, connectivity);
			} catch (MalformedURLException e) {
			}
		}
	}

	/**
	 * Stores the result first, so the getters already return it by the time the listener runs.
	 */
	private void succeed(URL url, Connectivity connectivity) {
		Log.d(TAG, String.format("report %s (%s)", url.toString(), connectivity.toString()));
		setConnectedURL(url, connectivity);
		mOnConnectionAction.gotAddress(mServerID, url, connectivity);
	}

	/**
	 * Clearing the list makes every later finish check see a size of zero.
	 */
	private synchronized void abortRunningTask() {
		for (NetworkTask<?, ?, ?> task : mRunningTaskList) {
			task.abort();
		}
		mRunningTaskList.clear();
	}

	// A QuickConnect ID contains neither a dot nor a colon
	public static boolean isQuickConnectId(String serverId) {
		return ((serverId.indexOf('.') < 0) && (serverId.indexOf(':') < 0));
	}

	/**
	 * Reads the last stored URL without using the instance; a null context or an unparsable stored
	 * value returns null.
	 */
	public static URL getConnectedURL(Context context) {
		if (null != context) {
			SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
			try {
				return new URL(settings.getString(PREF_URL, null));
			} catch (MalformedURLException e) {
			}
		}
		return null;
	}

	/**
	 * Each key is written with its own editor and apply call.
	 */
	private void setConnectedURL(URL url, Connectivity connectivity) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		settings.edit().putString(PREF_URL, url.toExternalForm()).apply();
		settings.edit().putString(RREF_PROTOCOL, mProtocol).apply();
		settings.edit().putString(PREF_SERVERID, mServerID).apply();
		settings.edit().putString(PREF_SERVICEID, mServiceID.toString()).apply();
		mConnectivity = connectivity;
		settings.edit().putString(PREF_CONNECTIVITY, mConnectivity.toString()).apply();
	}

	public void abort() {
		abortRunningTask();
	}

	/**
	 * This and the getters below fall back to the stored value when the in-memory field is empty.
	 */
	public String getProtocol() {
		if (TextUtils.isEmpty(mProtocol)) {
			SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
			mProtocol = settings.getString(RREF_PROTOCOL, null);
		}
		return mProtocol;
	}

	public String getServerID() {
		// mServerID starts as "", so before any lookup the stored value is read; the result is
		// null if nothing was ever stored.
		if (TextUtils.isEmpty(mServerID)) {
			SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
			mServerID = settings.getString(PREF_SERVERID, null);
		}
		return mServerID;
	}

	public ServiceID getServiceID() {
		if (mServiceID == null) {
			SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
			String serviceId = settings.getString(PREF_SERVICEID, null);
			if (!TextUtils.isEmpty(serviceId)) {
				// The stored lowercase form is uppercased back into the enum name, so "dsm_https"
				// becomes DSM_HTTPS.
				mServiceID = ServiceID.valueOf(serviceId.toUpperCase(Locale.ENGLISH));
			}
		}
		return mServiceID;
	}

	public Connectivity getConnectivity() {
		if (null == mConnectivity) {
			SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
			String connectivity = settings.getString(PREF_CONNECTIVITY, null);
			if (!TextUtils.isEmpty(connectivity)) {
				mConnectivity = Connectivity.valueOf(connectivity.toUpperCase(Locale.ENGLISH));
			}
		}
		return mConnectivity;
	}

	/**
	 * The value is stored immediately, so getConnectivity returns it from a fresh instance as
	 * well.
	 */
	public void setConnectivity(Connectivity connectivity) {
		mConnectivity = connectivity;
		SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		settings.edit().putString(PREF_CONNECTIVITY, mConnectivity.toString()).apply();
	}

	public void resetConnectivity() {
		setConnectivity(Connectivity.NOT_CONNECTED);
	}

	public String getRelayRegion() {
		if (null == mRelayRegion) {
			SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
			mRelayRegion = settings.getString(PREF_RELAY_REGION, null);
		}
		return mRelayRegion;
	}

	/**
	 * doQueryDirectDS calls this with the region from the directory reply, and getExternalUrl
	 * reads the value back.
	 */
	public void setRelayRegion(String relayRegion) {
		mRelayRegion = relayRegion;
		SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		settings.edit().putString(PREF_RELAY_REGION, mRelayRegion).apply();
	}

	/**
	 * For hole-punch connections only, the URL is rewritten to the relay host. For example, server
	 * "myds", region "us" and file "/a?b" give host "myds.us.QuickConnect.to" with file
	 * "/direct/a?b". Any other connectivity, or an unparsable URL, returns the input unchanged.
	 */
	public String getExternalUrl(String urlString) {
		URL url;
		String externalUrl = urlString;
		try {
			url = new URL(urlString);
			Connectivity connectivity = getConnectivity();
			if (connectivity == Connectivity.FROM_QC_EXTERNAL_PUNCH) {
				String host = String.format(Locale.US, "%s.%s.QuickConnect.to", getServerID(), getRelayRegion());
				// This URL constructor takes no port or fragment, so the original port and any
				// "#..." part are dropped.
				URL extUrl = new URL(url.getProtocol(), host, "/direct" + url.getFile());
				externalUrl = extUrl.toExternalForm();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return externalUrl;
	}

	/**
	 * All three methods are synchronized on the instance, so enter and leave calls from different
	 * task callbacks are applied one at a time.
	 */
	public class Counter {
		private int mCounter = 0;

		public synchronized void enter() {
			mCounter++;
		}

		public synchronized void leave() {
			mCounter--;
		}

		public synchronized boolean empty() {
			return (0 == mCounter);
		}
	}
}
