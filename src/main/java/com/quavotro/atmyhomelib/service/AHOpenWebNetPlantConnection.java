/*
 * Manages a session with an OpenWebNet gateway over two asynchronous sockets to the same host and
 * port: a monitor socket that receives plant traffic and a command socket that sends frames.
 * startWithHostnameAndPassword connects the monitor first. The socket callbacks then step each
 * socket through a greeting ACK, its session frame and an optional seed password challenge,
 * tracked in monitorTag and commandTag. Once the monitor is identified, the command socket
 * connects and drains m_frameQueue one frame per ACK or NACK. Monitor frames go through
 * analyzeFrame, and status changes are broadcast as intents limited to this app's package.
 */
package com.quavotro.atmyhomelib.service;

import android.content.Context;
import android.content.Intent;

import com.bticino.openwebnet.OpenWebNetUtils;
import com.quavotro.atmyhomelib.model.AHRange;
import com.quavotro.atmyhomelib.other.AHAsyncSocket;
import com.quavotro.atmyhomelib.other.AHAsyncSocketDelegate;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Class that provides access to the OpenWebNet plant communication service.
 */
public class AHOpenWebNetPlantConnection extends Observable implements AHAsyncSocketDelegate {

    /** Static strings */
    public static final String kFramePrefix = "*";
    /**
     * Every frame ends with this marker; analyzeFrame and the seed parsing cut the payload at its
     * first occurrence.
     */
    public static final String kFrameSuffix = "##";
    public static final String kDataRequestMacAddress = "*#13**12##";
    public static final String kDataRequestModelType = "*#13**15##";
    public static final String kDataRequestSoftwareVersion = "*#13**16##";
    /**
     * Each socket writes its session frame right after the gateway's greeting ACK: the command
     * frame on the command socket, the monitor frame on the monitor socket.
     */
    public static final String kDataCommandFrame = "*99*0##";
    public static final String kDataMonitorFrame = "*99*1##";
    /**
     * During identification, any reply other than these two is treated as a password seed
     * challenge; on the command socket both also complete the frame at the head of the queue.
     */
    public static final String kDataAck = "*#*1##";
    public static final String kDataNack = "*#*0##";

    public static final int kReadMaximumTimeout = -1;
    public static final int kReadWaitDataTimeout = 15;
    public static final int kWriteTimeout = 15;

    /**
     * Default port, used when the hostname has no valid ":port" suffix.
     */
    public static final int kOpenWebNetPort = 20000;

    /**
     * Intent actions handled by AHOpenWebNetReceiver; STATUS_INTENT and COMPONENTS_INTENT are also
     * their extra keys, while the frame extra is stored under "frame".
     */
    public static final String STATUS_INTENT = "status";
    public static final String FRAME_INTENT = "message";
    public static final String COMPONENTS_INTENT = "components";

    /**
     * The reply a socket expects next; messageReceived switches on it for each socket, and
     * channelConnected resets it to MHSocketTagAck.
     */
    public enum MHSocketTag {
        MHSocketTagAck,
        MHSocketTagIdentification,
        MHSocketTagWaitForNewData,
        MHSocketTagWaitForResponse
    };

    public enum MHSocketChannel {
        MHSocketChannelCommand,
        MHSocketChannelMonitor
    };

    /**
     * Per-socket lifecycle; channelDisconnected reads the error variants to decide whether to
     * close the other socket or reconnect the command socket.
     */
    public enum MHSocketStatus {
        MHSocketStatusDisconnecting,
        MHSocketStatusDisconnectingWithError,
        MHSocketStatusDisconnectingWithFatalError,
        MHSocketStatusDisconnected,
        MHSocketStatusDisconnectedWithError,
        MHSocketStatusDisconnectedWithFatalError,
        MHSocketStatusConnecting,
        MHSocketStatusHandshaking,
        MHSocketStatusConnected,
        MHSocketStatusConnectedBusy
    };

    /**
     * Overall session status; only changes made through setStatus are broadcast.
     */
    public enum MHPlantStatus {
        MHPlantStatusConnecting,
        MHPlantStatusReconnecting,
        MHPlantStatusSyncing,
        MHPlantStatusConnected,
        MHPlantStatusDisconnecting,
        MHPlantStatusDisconnected,
        MHPlantStatusDisconnectedWithError,
        MHPlantStatusDisconnectedWithFatalError
    };

    public enum MHGatewayType {
        MHGatewayTypeUnknown,
        MHGatewayTypeMHServer,
        MHGatewayTypeMHServer2,
        MHGatewayTypeMH200,
        MHGatewayTypeMH200N,
        MHGatewayTypeF452,
        MHGatewayTypeF452V,
        MHGatewayTypeF453V,
        MHGatewayTypeH4684,
        MHGatewayTypeL4684,
        MHGatewayTypeL4686
    };

    /**
     * Filled from a "#13**16" reply in analyzeFrame and left at 0.0.0 until one parses.
     */
    public class MHGatewayVersion {
        int version, release, build;
    };

    private AHAsyncSocket m_monitorSocket;
    private AHAsyncSocket m_commandSocket;
    private MHPlantStatus m_status = MHPlantStatus.MHPlantStatusDisconnected;
    private MHSocketStatus m_monitorSocketStatus = MHSocketStatus.MHSocketStatusDisconnected;
    private MHSocketStatus m_commandSocketStatus = MHSocketStatus.MHSocketStatusDisconnected;
    private String m_hostname;
    private int m_port;
    private int timeout;
    private String m_password;
    private MHGatewayVersion m_gatewayVersion = new MHGatewayVersion();
    private MHGatewayType m_gatewayType = MHGatewayType.MHGatewayTypeUnknown;
    /**
     * Together with commandTag, drives the per-socket handshake state machine in messageReceived.
     */
    private MHSocketTag monitorTag;
    private MHSocketTag commandTag;
    /**
     * Frames waiting for the command socket; the head is the frame already written and awaiting
     * its ACK or NACK, and it is removed only when that reply arrives.
     */
    ArrayList<String> m_frameQueue = new ArrayList<String>();

    private Context mContext;

    /**
     * Starts with an unknown gateway type, version 0.0.0 and an empty queue; the context is kept
     * because every broadcast goes through it, so it must be non-null.
     */
    public AHOpenWebNetPlantConnection(Context c) {
        super();

        m_gatewayVersion.version = 0;
        m_gatewayVersion.release = 0;
        m_gatewayVersion.build = 0;
        m_gatewayType = MHGatewayType.MHGatewayTypeUnknown;
        m_frameQueue = new ArrayList<String>();

        mContext = c;
    }

    /**
     * Returns host string
     */
    public String getHost() {
        // Host without any ":port" suffix, or "" after stop().
        return m_hostname;
    }

    /**
     * Returns gateway type
     */
    public MHGatewayType getGatewayType() {
        // Stays Unknown until analyzeFrame parses a model type reply.
        return m_gatewayType;
    }

    /**
     * Starts connecting to a gateway without sending a Password
     * @param hostname IP address of the gateway to connect
     * @return value indicating whether the connection is being initiated successfully
     */
    public boolean startWithHostname(String hostname) {
        // A null password means a seed challenge from the gateway ends the handshake with a fatal
        // error.
        return startWithHostnameAndPassword(hostname, null);
    }

    /**
     * Starts connecting to a gateway
     * @param hostname IP address of the gateway to connect, optionally followed by ":port"
     * @param passwd Password of the OWN gateway in clear text
     * @return value indicating whether the connection is being initiated successfully
     */
    public boolean startWithHostnameAndPassword(String hostname, String passwd) {
        // Old sockets are closed before being replaced; once the fields point to new sockets,
        // callbacks from the old ones match neither identity check and are ignored.
        if (m_monitorSocket != null)
            m_monitorSocket.disconnect();
        if (m_commandSocket != null)
            m_commandSocket.disconnect();
        m_hostname = hostname;
        m_port = kOpenWebNetPort;

        // hostname must not be null, since it is split directly. "gw:20500" gives host "gw" and
        // port 20500; "gw:0" or "gw:abc" keeps port 20000; a string with two colons stays whole as
        // the host, with port 20000.
        String[] portComponents = m_hostname.split(":");
        if (portComponents != null && portComponents.length == 2) {
            m_hostname = portComponents[0];
            try {
                if (Integer.valueOf(portComponents[1]).intValue() > 0)
                    m_port = Integer.valueOf(portComponents[1]);
            } catch (NumberFormatException e) {
                m_port = kOpenWebNetPort;
            }
        }

        m_password = passwd;

        // Only the monitor socket connects now; the command socket is connected from
        // messageReceived once the monitor session is identified.
        setStatus(MHPlantStatus.MHPlantStatusConnecting);
        m_monitorSocketStatus = MHSocketStatus.MHSocketStatusConnecting;
        m_commandSocketStatus = MHSocketStatus.MHSocketStatusConnecting;

        this.initMonitor();
        this.initCommand();

        this.onSocketWillConnect(m_monitorSocket);

        // Always true; the outcome is reported only through later status changes.
        return true;
    }

    /**
     * Stops a connection initiated by startWithHostnameAndPassword:
     */
    public void stop() {
        // Acts only while a session is active or being set up; in any other status the call does
        // nothing.
        if (m_status == MHPlantStatus.MHPlantStatusConnected
                || m_status == MHPlantStatus.MHPlantStatusSyncing
                || m_status == MHPlantStatus.MHPlantStatusConnecting
                || m_status == MHPlantStatus.MHPlantStatusReconnecting)
        {
            m_hostname = "";
            setStatus(MHPlantStatus.MHPlantStatusDisconnecting);
            setMonitorSocketStatus(MHSocketStatus.MHSocketStatusDisconnecting);
            // Only the monitor is closed here; its channelDisconnected then closes the command
            // socket and, because the status is Disconnecting, reports Disconnected rather than
            // DisconnectedWithError.
            m_monitorSocket.disconnect();
        }
    }

    /**
     * Setter for m_monitorSocketStatus
     */
    public void setMonitorSocketStatus(MHSocketStatus status) {
        m_monitorSocketStatus = status;
    }

    /**
     * Setter for m_commandSocketStatus
     */
    public void setCommandSocketStatus(MHSocketStatus status) {
        m_commandSocketStatus = status;
    }

    /**
     * Marks the given socket as connecting and starts connecting it
     * @param socket Socket that will connect
     */
    public void onSocketWillConnect(AHAsyncSocket socket) {
        // Sockets are matched by identity, so any other socket is ignored.
        if (socket == m_monitorSocket) {
            this.setMonitorSocketStatus(MHSocketStatus.MHSocketStatusConnecting);
            m_monitorSocket.connect();
        } else if (socket == m_commandSocket) {
            this.setCommandSocketStatus(MHSocketStatus.MHSocketStatusConnecting);
            m_commandSocket.connect();
        }
    }

    /**
     * Sends an OWN frame (if connected).
     * @param frame The frame that must be sent. The frame must be in the form "*...*...*Who*What*Where*...*...##"
     */
    public void sendFrame(String frame) {
        // Frames are dropped without notice unless the monitor session is connected.
        if (m_monitorSocketStatus == MHSocketStatus.MHSocketStatusConnected)
        {
            // Queued even when it cannot be written now; a busy or still-handshaking command
            // socket sends it later from messageReceived, after the frames ahead of it are
            // answered.
            m_frameQueue.add(frame);

            // Written at once only when the command socket is idle; idle is set only after the
            // queue drains, so this frame becomes the head that the next ACK or NACK removes.
            if (m_commandSocketStatus == MHSocketStatus.MHSocketStatusConnected) {
                m_commandSocketStatus = MHSocketStatus.MHSocketStatusConnectedBusy;
                m_commandSocket.write(frame);
                commandTag = MHSocketTag.MHSocketTagWaitForResponse;
            }
        }
    }

    /**
     * Getter method of the status of the connection
     */
    public MHPlantStatus getStatus() {
        return m_status;
    }

    /**
     * creates a new monitor socket
     */
    public void initMonitor() {
        // Both sockets use the same host and port; the frame each sends after the greeting ACK
        // chooses its session type.
        m_monitorSocket = new AHAsyncSocket(m_hostname, m_port, 4000, this);
    }

    /**
     * creates a new command socket
     */
    public void initCommand() {
        m_commandSocket = new AHAsyncSocket(m_hostname, m_port, 4000, this);
    }

    /**
     * Sets status and broadcasts it if it changed
     * @param status New status of the service
     */
    public void setStatus(MHPlantStatus status) {
        // Broadcasts only on a real change, so repeated calls with the same status send nothing.
        if (m_status != status) {
            m_status = status;

            Intent i = new Intent(STATUS_INTENT);
            // setPackage limits delivery to receivers in this app's own package.
            i.setPackage(mContext.getPackageName());
            i.putExtra(STATUS_INTENT, new AHParcelableMessageStatus(1, status));
            mContext.sendBroadcast(i);
        }
    }

    /**
     * Parses the received frame: gateway information frames update the gateway type and version,
     * other frames are broadcast
     * @param frame the received frame
     * @param channel the channel the frame was received on
     */
    public boolean analyzeFrame(String frame, MHSocketChannel channel) {
        AHRange firstFrameRange = new AHRange();
        AHRange stopFrameRange = new AHRange();
        AHRange frameRange = new AHRange();

        // Command-channel data is never parsed; only monitor frames update gateway info or are
        // broadcast.
        if (channel == MHSocketChannel.MHSocketChannelCommand)
            return false;

        // The payload is the text between the first "*" and the first "##", so
        // "*1*1*12##*1*0*13##" yields only "1*1*12" and the second frame is ignored.
        firstFrameRange.position = frame.indexOf(kFramePrefix);
        firstFrameRange.length = kFramePrefix.length();
        if (firstFrameRange.position == -1)
            return false;

        stopFrameRange.position = frame.indexOf(kFrameSuffix);
        stopFrameRange.length = kFrameSuffix.length();
        if (stopFrameRange.position == -1)
            return false;

        frameRange.position = firstFrameRange.position + firstFrameRange.length;
        frameRange.length = stopFrameRange.position - firstFrameRange.position - firstFrameRange.length;

        String realFrame = frame.substring(frameRange.position, frameRange.position + frameRange.length);
        if (realFrame == null)
            return false;

        // For example, "1*1*12" splits into ["1", "1", "12"], which is the array the components
        // broadcast carries.
        String [] components = realFrame.split("\\*");
        if (components.length == 0) return false;

        if (components[0].compareTo("#13") == 0) {
            // Gateway info replies have an empty field after "#13"; collapsing the first "**"
            // removes it, so "#13**15*4" becomes ["#13", "15", "4"] and sets MH200, and
            // "#13**16*1*2*3" becomes five parts.
            components = realFrame.replaceFirst("\\*\\*", "*").split("\\*");
            // Other #13 replies, such as ones with a different component count, change nothing and
            // are not broadcast, yet the method still returns true.
            if (components.length == 3) {
                if (components[1].compareTo("15") == 0) {
                    if (components[2].compareTo("2") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeMHServer;
                    else if (components[2].compareTo("4") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeMH200;
                    else if (components[2].compareTo("6") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeF452;
                    else if (components[2].compareTo("7") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeF452V;
                    else if (components[2].compareTo("11") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeMHServer2;
                    else if (components[2].compareTo("12") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeF453V;
                    else if (components[2].compareTo("13") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeH4684;
                    else if (components[2].compareTo("23") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeL4684;
                    else if (components[2].compareTo("27") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeL4686;
                    else if (components[2].compareTo("44") == 0)
                        m_gatewayType = MHGatewayType.MHGatewayTypeMH200N;
                    else
                        m_gatewayType = MHGatewayType.MHGatewayTypeUnknown;
                }
            } else if (components.length == 5) {
                if (components[1].compareTo("16")== 0) {
                    String vs, rs, bs;

                    vs = components[2];
                    rs = components[3];
                    bs = components[4];

                    // Parsing stops at the first non-numeric part: with "1*2*x", version and
                    // release become 1 and 2 while build keeps its previous value.
                    try {
                        m_gatewayVersion.version = Integer.parseInt(vs);
                        m_gatewayVersion.release = Integer.parseInt(rs);
                        m_gatewayVersion.build = Integer.parseInt(bs);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else {
            // Non-#13 frames are broadcast twice: once as split components and once as the full
            // original frame, markers included.
            Intent i = new Intent(COMPONENTS_INTENT);
            i.setPackage(mContext.getPackageName());
            i.putExtra(COMPONENTS_INTENT, new AHParcelableMessageStringArray(11, components));
            mContext.sendBroadcast(i);

            i = new Intent(FRAME_INTENT);
            i.setPackage(mContext.getPackageName());
            i.putExtra("frame", new AHParcelableMessageString(12, frame));
            mContext.sendBroadcast(i);
        }

        // True means a frame was found and handled; false means command-channel data or a missing
        // "*" or "##" marker.
        return true;
    }

    /**
     * socket has received a frame
     * @param socket socket that has received a frame
     * @param data frame that was received
     */
    @Override
    public void messageReceived(AHAsyncSocket socket, String data) {
        // Each socket runs the same handshake: greeting ACK, then its session frame, then ACK
        // (optionally after a seed challenge), after which it carries data.
        if (socket == m_monitorSocket) {
            switch (monitorTag) {
            // The first message after connecting must be the gateway's ACK; anything else ends
            // this socket with a fatal error.
            case MHSocketTagAck:
                if (data.compareTo(kDataAck) == 0) {
                    setMonitorSocketStatus(MHSocketStatus.MHSocketStatusHandshaking);
                    socket.write(kDataMonitorFrame);
                    monitorTag = MHSocketTag.MHSocketTagIdentification;
                } else {
                    setMonitorSocketStatus(MHSocketStatus.MHSocketStatusDisconnectingWithFatalError);
                    socket.disconnect();
                }
                break;
            case MHSocketTagIdentification:
                if (data.compareTo(kDataAck) == 0) {
                    // The clear drops frames left from an earlier session, and the model type and
                    // software version requests go first so the command socket sends them as soon
                    // as it is identified.
                    m_frameQueue.clear();
                    m_frameQueue.add(kDataRequestModelType);
                    m_frameQueue.add(kDataRequestSoftwareVersion);

                    // The command socket connects only now, so it never handshakes before the
                    // monitor is ready.
                    this.onSocketWillConnect(m_commandSocket);

                    setMonitorSocketStatus(MHSocketStatus.MHSocketStatusConnected);
                    monitorTag = MHSocketTag.MHSocketTagWaitForNewData;
                } else if (data.compareTo(kDataNack) == 0) {
                    setMonitorSocketStatus(MHSocketStatus.MHSocketStatusDisconnectingWithFatalError);
                    socket.disconnect();
                } else {
                    // A seed challenge can only be answered with a numeric password; without one
                    // the session fails.
                    if (!isValidPassword(m_password)) {
                        setMonitorSocketStatus(MHSocketStatus.MHSocketStatusDisconnectingWithFatalError);
                        socket.disconnect();
                    } else {
                        // The gateway sent a "*#<seed>##" challenge: answer with the password derived from the seed
                        long seed = 0;
                        int pass = Integer.parseInt(m_password);
                        AHRange firstSeedRange = new AHRange();
                        AHRange stopSeedRange = new AHRange();
                        AHRange seedRange = new AHRange();

                        // For "*#123##", "*#" is at 0 and "##" at 5, so the seed is substring(2,
                        // 5), which is "123".
                        firstSeedRange.position = data.indexOf(kFramePrefix + "#");
                        firstSeedRange.length = 2;
                        stopSeedRange.position = data.indexOf("##");
                        stopSeedRange.length = 2;

                        if (firstSeedRange.position != -1 && stopSeedRange.position != -1) {
                            seedRange.position = firstSeedRange.position + firstSeedRange.length;
                            seedRange.length = stopSeedRange.position - firstSeedRange.position - firstSeedRange.length;

                            String seedString = data.substring(seedRange.position, seedRange.position + seedRange.length);
                            if (seedString != null)
                                seed = Long.parseLong(seedString);
                        }

                        // A seed of 0, including when the markers were not found, fails the
                        // session; otherwise the derived password is sent as "*#<psw>##", and the
                        // tag stays Identification so the gateway's next ACK or NACK decides the
                        // outcome.
                        if (seed > 0)
                        {
                            Long psw = OpenWebNetUtils.passwordFromSeed(seed, pass);
                            socket.write(String.format("*#%s##", psw.toString()));
                            monitorTag = MHSocketTag.MHSocketTagIdentification;
                        } else {
                            setMonitorSocketStatus(MHSocketStatus.MHSocketStatusDisconnectingWithFatalError);
                            socket.disconnect();
                        }
                    }
                }
                break;
            case MHSocketTagWaitForNewData:
                // Every monitor message after identification goes to analyzeFrame, and the tag
                // stays put.
                analyzeFrame(data, MHSocketChannel.MHSocketChannelMonitor);
                monitorTag = MHSocketTag.MHSocketTagWaitForNewData;
                break;
            default:
                break;
            }
        } else if (socket == m_commandSocket) {
            switch (commandTag) {
            case MHSocketTagAck:
                if (data.compareTo(kDataAck) == 0) {
                    setCommandSocketStatus(MHSocketStatus.MHSocketStatusHandshaking);
                    socket.write(kDataCommandFrame);
                    commandTag = MHSocketTag.MHSocketTagIdentification;
                } else {
                    setCommandSocketStatus(MHSocketStatus.MHSocketStatusDisconnectingWithFatalError);
                    socket.disconnect();
                }
                break;
            case MHSocketTagIdentification:
                if (data.compareTo(kDataAck) == 0) {
                    // After identification, queued frames (normally the two gateway info requests)
                    // are sent one at a time; with an empty queue the plant is reported Connected
                    // at once.
                    if (m_frameQueue.size() > 0) {
                        setCommandSocketStatus(MHSocketStatus.MHSocketStatusConnectedBusy);

                        String frame = m_frameQueue.get(0);
                        socket.write(frame);
                        commandTag = MHSocketTag.MHSocketTagWaitForResponse;
                    } else {
                        setCommandSocketStatus(MHSocketStatus.MHSocketStatusConnected);
                        setStatus(MHPlantStatus.MHPlantStatusConnected);
                    }
                } else if (data.compareTo(kDataNack) == 0) {
                    setCommandSocketStatus(MHSocketStatus.MHSocketStatusDisconnectingWithFatalError);
                    socket.disconnect();
                } else {
                    // Same seed-challenge answer as on the monitor socket, sent on the command
                    // socket.
                    if (!isValidPassword(m_password)) {
                        setCommandSocketStatus(MHSocketStatus.MHSocketStatusDisconnectingWithFatalError);
                        socket.disconnect();
                    } else {
                        // The gateway sent a "*#<seed>##" challenge: answer with the password derived from the seed
                        long seed = 0;

                        int pass = Integer.parseInt(m_password);
                        AHRange firstSeedRange = new AHRange();
                        AHRange stopSeedRange = new AHRange();
                        AHRange seedRange = new AHRange();

                        firstSeedRange.position = data.indexOf(kFramePrefix + "#");
                        firstSeedRange.length = 2;
                        stopSeedRange.position = data.indexOf("##");
                        stopSeedRange.length = 2;

                        if (firstSeedRange.position != -1 && stopSeedRange.position != -1) {
                            seedRange.position = firstSeedRange.position + firstSeedRange.length;
                            seedRange.length = stopSeedRange.position - firstSeedRange.position - firstSeedRange.length;

                            String seedString = data.substring(seedRange.position, seedRange.position + seedRange.length);
                            if (seedString != null)
                                seed = Long.parseLong(seedString);
                        }

                        if (seed > 0)
                        {
                            Long psw = OpenWebNetUtils.passwordFromSeed(seed, pass);
                            socket.write(String.format("*#%s##", psw.toString()));
                            commandTag = MHSocketTag.MHSocketTagIdentification;
                        } else {
                            setCommandSocketStatus(MHSocketStatus.MHSocketStatusDisconnectingWithFatalError);
                            socket.disconnect();
                        }
                    }
                }
                break;
            case MHSocketTagWaitForResponse:
                // ACK and NACK both complete the head frame, so a rejected frame is dropped and
                // the next one is sent; the plant becomes Connected only when the queue is empty.
                if (data.compareTo(kDataAck) == 0 || data.compareTo(kDataNack) == 0) {
                    if (m_frameQueue.size() > 0) {
                        m_frameQueue.remove(0);

                        if (m_frameQueue.size() > 0) {
                            setCommandSocketStatus(MHSocketStatus.MHSocketStatusConnectedBusy);

                            String frame = m_frameQueue.get(0);
                            socket.write(frame);
                            commandTag = MHSocketTag.MHSocketTagWaitForResponse;
                        } else {
                            setCommandSocketStatus(MHSocketStatus.MHSocketStatusConnected);
                            setStatus(MHPlantStatus.MHPlantStatusConnected);
                        }

                    }
                } else {
                    // analyzeFrame returns at once for the command channel, so other replies here
                    // leave the queue and tag unchanged until an ACK or NACK arrives.
                    analyzeFrame(data, MHSocketChannel.MHSocketChannelCommand);
                    commandTag = MHSocketTag.MHSocketTagWaitForResponse;
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void caughtException(AHAsyncSocket socket, String error) {
    }

    @Override
    public void channelDisconnected(AHAsyncSocket socket) {
        // Losing the monitor ends the whole session: the command socket is closed too, unless it
        // already ended with an error.
        if (socket == m_monitorSocket) {
            if (m_commandSocketStatus != MHSocketStatus.MHSocketStatusDisconnectedWithError &&
                    m_commandSocketStatus != MHSocketStatus.MHSocketStatusDisconnectedWithFatalError) {
                m_commandSocketStatus = MHSocketStatus.MHSocketStatusDisconnecting;
                m_commandSocket.disconnect();
            }
            if (m_monitorSocketStatus != MHSocketStatus.MHSocketStatusDisconnectedWithError &&
                    m_monitorSocketStatus != MHSocketStatus.MHSocketStatusDisconnectedWithFatalError) {
                m_monitorSocketStatus = MHSocketStatus.MHSocketStatusDisconnected;
            }
            // Only stop() sets Disconnecting, so a requested stop reports Disconnected and any
            // other loss reports DisconnectedWithError.
            if (m_status == MHPlantStatus.MHPlantStatusDisconnecting)
                setStatus(MHPlantStatus.MHPlantStatusDisconnected);
            else
                setStatus(MHPlantStatus.MHPlantStatusDisconnectedWithError);
        } else if (socket == m_commandSocket) {
            // A fatal handshake error on the command socket also closes the monitor, and the
            // monitor's own disconnect then reports the plant status.
            if (m_commandSocketStatus == MHSocketStatus.MHSocketStatusDisconnectedWithFatalError
                    || m_commandSocketStatus == MHSocketStatus.MHSocketStatusDisconnectingWithFatalError) {
                m_commandSocketStatus = MHSocketStatus.MHSocketStatusDisconnectedWithFatalError;
                if (m_monitorSocketStatus != MHSocketStatus.MHSocketStatusDisconnected &&
                        m_monitorSocketStatus != MHSocketStatus.MHSocketStatusDisconnectingWithError &&
                        m_monitorSocketStatus != MHSocketStatus.MHSocketStatusDisconnectedWithFatalError) {
                    m_monitorSocketStatus = MHSocketStatus.MHSocketStatusDisconnectedWithFatalError;
                    m_monitorSocket.disconnect();
                }
            } else if (m_commandSocketStatus == MHSocketStatus.MHSocketStatusDisconnectedWithError) {
                m_commandSocketStatus = MHSocketStatus.MHSocketStatusDisconnectedWithError;
                if (m_monitorSocketStatus != MHSocketStatus.MHSocketStatusDisconnected &&
                        m_monitorSocketStatus != MHSocketStatus.MHSocketStatusDisconnectingWithError &&
                        m_monitorSocketStatus != MHSocketStatus.MHSocketStatusDisconnectedWithFatalError) {
                    m_monitorSocketStatus = MHSocketStatus.MHSocketStatusDisconnectedWithError;
                    socket.disconnect();
                }
            } else if (m_commandSocketStatus == MHSocketStatus.MHSocketStatusConnected
                    || m_commandSocketStatus == MHSocketStatus.MHSocketStatusConnectedBusy) {
                // A command socket that drops while connected, idle or busy, is reconnected and
                // handshakes again; the queue is kept, so its head is resent after identification.
                this.onSocketWillConnect(m_commandSocket);
            } else {
                // Any other drop, such as one while connecting or closing, only marks the socket
                // Disconnected.
                m_commandSocketStatus = MHSocketStatus.MHSocketStatusDisconnected;
            }
        }
    }

    /**
     * Accepts only a non-empty string that Integer.parseInt can read, because the challenge answer
     * needs the password as an int.
     */
    private boolean isValidPassword(String password) {
        boolean result = false;

        if (password != null && password.length() != 0) {
            try {
                Integer.parseInt(password);
                result = true;
            } catch (Exception e) {

            }
        }

        return result;
    }

    @Override
    public void channelConnected(AHAsyncSocket socket) {
        if (socket == m_monitorSocket) {
            // Arms the handshake, so the first message on a newly connected socket is read as the
            // gateway's greeting ACK.
            monitorTag = MHSocketTag.MHSocketTagAck;
        } else if (socket == m_commandSocket) {
            commandTag = MHSocketTag.MHSocketTagAck;
        }
    }
}
