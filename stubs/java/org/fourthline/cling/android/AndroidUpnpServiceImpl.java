/*
 * Stand-in for the outside library org.fourthline.cling.android (AndroidUpnpServiceImpl), written
 * for this project. The UPnP stack is a host service: this plain Service searches nothing on its
 * own; it keeps the devices handed to it (addDevice) and gives them, through the binder returned
 * by onBind, to the screens that bind to it.
 */
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidUpnpServiceImpl extends Service {

    /** A device found on the LAN: its friendly name and its host (address or address:port). */
    public static class Device {
        private final String name;
        private final String host;

        public Device(String name, String host) {
            this.name = name;
            this.host = host;
        }

        public String getName() {
            return name;
        }

        public String getHost() {
            return host;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Told of each device added; called on the thread that adds it. */
    public interface DeviceListener {
        void deviceAdded(Device device);
    }

    public class UpnpBinder extends android.os.Binder {

        public AndroidUpnpServiceConfiguration getConfiguration() {
            return configuration;
        }

        /** A copy of the devices found so far. */
        public List<Device> getDevices() {
            return new ArrayList<Device>(devices);
        }

        public void addDevice(Device device) {
            devices.add(device);
            for (DeviceListener listener : listeners) {
                listener.deviceAdded(device);
            }
        }

        public void addListener(DeviceListener listener) {
            listeners.add(listener);
        }

        public void removeListener(DeviceListener listener) {
            listeners.remove(listener);
        }
    }

    protected AndroidUpnpServiceConfiguration configuration;
    protected final UpnpBinder binder = new UpnpBinder();
    private final List<Device> devices = new CopyOnWriteArrayList<Device>();
    private final List<DeviceListener> listeners = new CopyOnWriteArrayList<DeviceListener>();

    @Override
    public void onCreate() {
        super.onCreate();
        configuration = createConfiguration();
    }

    protected AndroidUpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        listeners.clear();
        devices.clear();
        super.onDestroy();
    }
}
